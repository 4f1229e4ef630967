// Stand-in for the vendor's content and API hosts (not to be had): serves a folder of files on 127.0.0.1.
// Start: java stubs/server/StubServer.java <root folder> [port, default 8080]
// GET /<path> answers the file <root>/<path> (a folder, e.g. a path ending in "/", answers its file "index"), else 404.
// Any other method stores the request body as <root>/_received/<path>/<timestamp>.body and answers the file
// <root>/<path> when present, else 204.
// The ticketing server's magic-link sign-in and tickets keep their state under <root>/_showclix: members/<e-mail>
// (given, or made by POST /showclix/client-2022/magic-link/create), links/<token>, sessions/<token>, and the e-mails
// sent, mail/<e-mail>/<timestamp>.txt (the sign-in link). GET .../magic-link/member?email= answers 200 for a member,
// else 404; POST .../create (JSON e-mail) registers the member and POST .../send mails a member its link
// (.../magic-link/login?token=); GET .../magic-link/verify?token= takes a link's token once and answers the account
// with a new access token; GET /showclix/client-2022/tickets with "Authorization: Bearer <access token>" answers the
// member's tickets, tickets/<e-mail> (none: no tickets), else 401.
// The ordering backend's POST /ordering/client-2022/orders/ (no file given) answers the recorded order's number (the
// count of orders recorded there), status "active" and time (ms).
// The account server's favourites (a POST to .../favorites/update/ or .../favorites/list/) are kept: an update's
// form field "data", the changes [{"id":..,"type":..,"action":"add"|"remove"}], is applied to the favourites kept in
// <root>/<...>/favorites/kept; both answer them, [{"id":..,"type":..}], with the header Gc-Reference-Date (seconds).
// The segmentation SDK's POST /v2.0/events?debug= answers each event of the batch as stored (code 201, a new id and the
// time); POST /v2.0/identify answers the user of its aliases (the user that one of them was identified with before,
// kept under <root>/_identify, else the user_id sent) and PUT /v2.0/users/<id>/properties answers that user id; its other
// calls (config, script, lookalike models, errors, metrics) are the files given and bodies kept.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class StubServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("serving " + Paths.get(args[0]).toAbsolutePath() + " on http://127.0.0.1:"
                + server.getAddress().getPort() + "/");
    }

    public static HttpServer start(Path root, int port) throws IOException {
        Path base = root.toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(base, exchange);
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void handle(Path base, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        Path file = base.resolve(path).normalize();
        if (!file.startsWith(base)) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        if (Files.isDirectory(file)) {
            file = file.resolve("index");
        }
        Path body = null;
        if (!exchange.getRequestMethod().equals("GET")) {
            Path dir = base.resolve("_received").resolve(path).normalize();
            Files.createDirectories(dir);
            body = dir.resolve(Instant.now() + ".body");
            try (InputStream in = exchange.getRequestBody()) {
                Files.copy(in, body);
            }
            if (path.matches(".*favorites/(update|list)/?")) {
                answerFavorites(base.resolve(path.replaceFirst("favorites/(update|list)/?$", "favorites/kept")).normalize(),
                        Files.readString(body), exchange);
                return;
            }
            if (!Files.isRegularFile(file) && path.equals("ordering/client-2022/orders/")) {
                long number;
                try (Stream<Path> orders = Files.list(dir)) {
                    number = orders.count();
                }
                byte[] answer = String.format("{\"orderNumber\":\"%d\",\"status\":\"active\",\"timestamp\":%d}", number,
                        System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8);
                System.out.println("POST /" + path + " -> order " + number);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, answer.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
                return;
            }
        }
        if (body != null && path.equals("v2.0/events")) {
            respond(exchange, path, 200, storedEvents(Files.readString(body)));
            return;
        }
        if (body != null && path.equals("v2.0/identify")) {
            respond(exchange, path, 200, "{\"user_id\":\"" + identify(base.resolve("_identify"), Files.readString(body)) + "\"}");
            return;
        }
        Matcher properties = Pattern.compile("v2\\.0/users/([^/]+)/properties").matcher(path);
        if (body != null && !Files.isRegularFile(file) && properties.matches()) {
            respond(exchange, path, 200, "{\"user_id\":\"" + properties.group(1) + "\"}");
            return;
        }
        if (path.startsWith("showclix/client-2022/") && showclix(base.resolve("_showclix"), exchange, path, body)) {
            return;
        }
        int status = Files.isRegularFile(file) ? 200 : exchange.getRequestMethod().equals("GET") ? 404 : 204;
        System.out.println(exchange.getRequestMethod() + " /" + path + " -> " + status);
        if (status != 200) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        String type = Files.probeContentType(file);
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        exchange.sendResponseHeaders(200, Files.size(file));
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file, out);
        }
    }

    private static final String MAGIC_LINK = "showclix/client-2022/magic-link/";

    /** The ticketing server's calls; false for a path it doesn't answer. */
    private static boolean showclix(Path data, HttpExchange exchange, String path, Path body) throws IOException {
        String method = exchange.getRequestMethod();
        String query = exchange.getRequestURI().getQuery();
        if (method.equals("GET") && path.equals(MAGIC_LINK + "member")) {
            Path member = file(data, "members", param(query, "email"));
            respond(exchange, path, member != null && Files.isRegularFile(member) ? 200 : 404, null);
        } else if (method.equals("POST") && (path.equals(MAGIC_LINK + "create") || path.equals(MAGIC_LINK + "send"))) {
            Path member = file(data, "members", param(Files.readString(body), "email"));
            if (member == null || path.endsWith("send") && !Files.isRegularFile(member)) {
                respond(exchange, path, member == null ? 400 : 404, null);
                return true;
            }
            String email = member.getFileName().toString();
            if (path.endsWith("create")) {
                Files.createDirectories(member.getParent());
                Files.writeString(member, "{\"email\":\"" + email + "\"}");
            }
            String token = UUID.randomUUID().toString();
            Files.createDirectories(data.resolve("links"));
            Files.writeString(data.resolve("links").resolve(token), email);
            Path mail = data.resolve("mail").resolve(email);
            Files.createDirectories(mail);
            Files.writeString(mail.resolve(Instant.now() + ".txt"), "To: " + email + "\n\nhttp://"
                    + exchange.getRequestHeaders().getFirst("Host") + "/" + MAGIC_LINK + "login?token=" + token + "\n");
            respond(exchange, path, 200, "{\"email\":\"" + email + "\",\"attributes\":{}}");
        } else if (method.equals("GET") && path.equals(MAGIC_LINK + "verify")) {
            Path link = file(data, "links", param(query, "token"));
            if (link == null || !Files.isRegularFile(link)) {
                respond(exchange, path, 404, null);
                return true;
            }
            String email = Files.readString(link);
            Files.delete(link);
            String accessToken = UUID.randomUUID().toString();
            Files.createDirectories(data.resolve("sessions"));
            Files.writeString(data.resolve("sessions").resolve(accessToken), email);
            respond(exchange, path, 200, "{\"email\":\"" + email + "\",\"attributes\":{\"validation_token\":\""
                    + accessToken + "\"}}");
        } else if (method.equals("GET") && path.matches("showclix/client-2022/tickets/?")) {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            Path session = authorization == null ? null : file(data, "sessions", authorization.replaceFirst("^Bearer ", ""));
            if (session == null || !Files.isRegularFile(session)) {
                respond(exchange, path, 401, null);
                return true;
            }
            Path tickets = data.resolve("tickets").resolve(Files.readString(session));
            respond(exchange, path, 200, Files.isRegularFile(tickets) ? Files.readString(tickets) : "{\"tickets\":[]}");
        } else {
            return false;
        }
        return true;
    }

    /** One answer per event (object) of the SDK's JSON batch: stored with a new id at the current time. */
    private static String storedEvents(String batch) {
        String time = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC).format(Instant.now());
        StringBuilder answer = new StringBuilder("[");
        int depth = 0;
        boolean inString = false;
        for (int i = 0; i < batch.length(); i++) {
            char c = batch.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' || c == '[') {
                if (c == '{' && depth == 1) {
                    answer.append(answer.length() > 1 ? "," : "").append("{\"code\":201,\"event\":{\"id\":\"")
                            .append(UUID.randomUUID()).append("\",\"time\":\"").append(time).append("\"}}");
                }
                depth++;
            } else if (c == '}' || c == ']') {
                depth--;
            }
        }
        return answer.append("]").toString();
    }

    /**
     * The user of the identify request's aliases: the one that an alias was identified with before, else the user id
     * sent. Each alias is kept as <aliases>/<tag:identity> holding its user.
     */
    private static String identify(Path aliases, String request) throws IOException {
        Files.createDirectories(aliases);
        String sent = param(request, "user_id");
        String user = sent;
        Matcher objects = OBJECT.matcher(request);
        Set<Path> files = new LinkedHashSet<>();
        while (objects.find()) {
            Path alias = aliases.resolve(URLEncoder.encode(param(objects.group(), "tag") + ":" + param(objects.group(), "identity"),
                    StandardCharsets.UTF_8));
            if (user.equals(sent) && Files.isRegularFile(alias)) {
                user = Files.readString(alias);
            }
            files.add(alias);
        }
        for (Path alias : files) {
            Files.writeString(alias, user);
        }
        return user;
    }

    /** The file of this name (an e-mail in lower case, or a token) in the folder, or null for no name or a path. */
    private static Path file(Path data, String folder, String name) {
        if (name == null || name.isBlank() || name.contains("/") || name.contains("\\") || name.startsWith(".")) {
            return null;
        }
        return data.resolve(folder).resolve(name.trim().toLowerCase());
    }

    /** A value of a query (decoded by the server) or of a flat JSON object. */
    private static String param(String text, String name) {
        if (text == null) {
            return null;
        }
        Matcher matcher = Pattern.compile("(?:^|&)" + name + "=([^&]*)|\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"")
                .matcher(text);
        if (!matcher.find()) {
            return null;
        }
        return matcher.group(1) != null ? matcher.group(1) : matcher.group(2).replaceAll("\\\\(.)", "$1");
    }

    private static void respond(HttpExchange exchange, String path, int status, String json) throws IOException {
        System.out.println(exchange.getRequestMethod() + " /" + path + " -> " + status);
        if (json == null) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static final Pattern OBJECT = Pattern.compile("\\{[^{}]*\\}");

    private static String field(String object, String name) {
        Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*\"?([-\\w]+)").matcher(object);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static void answerFavorites(Path kept, String form, HttpExchange exchange) throws IOException {
        Set<String> favorites = new LinkedHashSet<>();
        if (Files.isRegularFile(kept)) {
            Matcher objects = OBJECT.matcher(Files.readString(kept));
            while (objects.find()) {
                favorites.add("{\"id\":" + field(objects.group(), "id") + ",\"type\":" + field(objects.group(), "type") + "}");
            }
        }
        for (String pair : form.split("&")) {
            if (pair.startsWith("data=")) {
                Matcher changes = OBJECT.matcher(URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8));
                while (changes.find()) {
                    String favorite = "{\"id\":" + field(changes.group(), "id") + ",\"type\":" + field(changes.group(), "type") + "}";
                    if ("remove".equals(field(changes.group(), "action"))) {
                        favorites.remove(favorite);
                    } else {
                        favorites.add(favorite);
                    }
                }
            }
        }
        byte[] answer = ("[" + String.join(",", favorites) + "]").getBytes(StandardCharsets.UTF_8);
        Files.createDirectories(kept.getParent());
        Files.write(kept, answer);
        System.out.println("POST favorites -> " + new String(answer, StandardCharsets.UTF_8));
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.getResponseHeaders().set("Gc-Reference-Date", String.valueOf(Instant.now().getEpochSecond()));
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
