// Stand-in for the vendor's content and API hosts (not to be had): serves a folder of files on 127.0.0.1.
// Start: java stubs/server/StubServer.java <root folder> [port, default 8080]
// GET /<path> answers the file <root>/<path> (a folder, e.g. a path ending in "/", answers its file "index"), else 404.
// Any other method stores the request body as <root>/_received/<path>/<timestamp>.body and answers the file
// <root>/<path> when present, else 204.
// The account server's favourites (a POST to .../favorites/update/ or .../favorites/list/) are kept: an update's
// form field "data", the changes [{"id":..,"type":..,"action":"add"|"remove"}], is applied to the favourites kept in
// <root>/<...>/favorites/kept; both answer them, [{"id":..,"type":..}], with the header Gc-Reference-Date (seconds).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
        if (!exchange.getRequestMethod().equals("GET")) {
            Path dir = base.resolve("_received").resolve(path).normalize();
            Files.createDirectories(dir);
            Path received = dir.resolve(Instant.now() + ".body");
            try (InputStream in = exchange.getRequestBody()) {
                Files.copy(in, received);
            }
            if (path.matches(".*favorites/(update|list)/?")) {
                answerFavorites(base.resolve(path.replaceFirst("favorites/(update|list)/?$", "favorites/kept")).normalize(),
                        Files.readString(received), exchange);
                return;
            }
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
