// Stand-in for the vendor's content and API hosts (not to be had): serves a folder of files on 127.0.0.1.
// Start: java stubs/server/StubServer.java <root folder> [port, default 8080]
// GET /<path> answers the file <root>/<path> (a folder, e.g. a path ending in "/", answers its file "index"), else 404.
// Any other method stores the request body as <root>/_received/<path>/<timestamp>.body and answers the file
// <root>/<path> when present, else 204.
// The ordering backend's POST /ordering/client-2022/orders/ (no file given) answers the recorded order's number (the
// count of orders recorded there), status "active" and time (ms).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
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
        if (!exchange.getRequestMethod().equals("GET")) {
            Path dir = base.resolve("_received").resolve(path).normalize();
            Files.createDirectories(dir);
            try (InputStream in = exchange.getRequestBody()) {
                Files.copy(in, dir.resolve(Instant.now() + ".body"));
            }
            if (!Files.isRegularFile(file) && path.equals("ordering/client-2022/orders/")) {
                long number;
                try (Stream<Path> orders = Files.list(dir)) {
                    number = orders.count();
                }
                byte[] body = String.format("{\"orderNumber\":\"%d\",\"status\":\"active\",\"timestamp\":%d}", number,
                        System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8);
                System.out.println("POST /" + path + " -> order " + number);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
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
}
