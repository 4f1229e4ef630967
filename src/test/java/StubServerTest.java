import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class StubServerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void servesFilesAndStoresWhatItIsSent() throws Exception {
        Path root = tmp.getRoot().toPath();
        Path version = root.resolve("client/2022/DATA_ID_PLACEHOLDER/latest/version");
        Files.createDirectories(version.getParent());
        Files.writeString(version, "12");
        HttpServer server = StubServer.start(root, 0);
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            HttpClient client = HttpClient.newHttpClient();
            HttpResponse<String> got = client.send(HttpRequest.newBuilder(URI.create(base
                    + "client/2022/DATA_ID_PLACEHOLDER/latest/version")).build(), HttpResponse.BodyHandlers.ofString());
            assertEquals(200, got.statusCode());
            assertEquals("12", got.body());
            assertEquals(404, client.send(HttpRequest.newBuilder(URI.create(base + "client/2022/schedule.zip")).build(),
                    HttpResponse.BodyHandlers.discarding()).statusCode());

            HttpResponse<Void> posted = client.send(HttpRequest.newBuilder(URI.create(base + "alerts/android/register.php"))
                    .POST(HttpRequest.BodyPublishers.ofString("token=abc")).build(), HttpResponse.BodyHandlers.discarding());
            assertEquals(204, posted.statusCode());
            try (Stream<Path> stored = Files.list(root.resolve("_received/alerts/android/register.php"))) {
                List<Path> bodies = stored.collect(Collectors.toList());
                assertEquals(1, bodies.size());
                assertEquals("token=abc", Files.readString(bodies.get(0)));
            }
        } finally {
            server.stop(0);
        }
    }
}
