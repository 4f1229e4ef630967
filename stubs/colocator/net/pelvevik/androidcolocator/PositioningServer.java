// Stand-in for the proximity service's positioning server, which can't be had: a websocket server on 127.0.0.1 over TLS
// (the service always uses wss), its certificate put in the JVM's default trust store, which the service's TLS uses.
// A run calls start(), gives CoLocator.start the address "127.0.0.1:<getPort()>/socket" and calls acceptConnection()
// for each connection to let in; the server sends settings on open, keeps the client messages in received and answers
// a location request with reply (when set).
package net.pelvevik.androidcolocator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import net.pelvevik.androidcolocator.messaging.ClientMessagingProtocol.ClientMessage;
import net.pelvevik.androidcolocator.messaging.ClientMessagingProtocol.ServerMessage;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.ByteString;

public class PositioningServer {

    private final MockWebServer server = new MockWebServer();
    public final BlockingQueue<ClientMessage> received = new LinkedBlockingQueue<>();
    public final BlockingQueue<WebSocket> opened = new LinkedBlockingQueue<>();
    private final List<WebSocket> sockets = new CopyOnWriteArrayList<>();
    public ServerMessage settings = ServerMessage.getDefaultInstance();
    public ServerMessage reply;

    /** One certificate for all runs: the TLS provider keeps the default trust store it first loads. */
    private static HeldCertificate certificate;

    public void start() throws Exception {
        if (certificate == null) {
            certificate = new HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").build();
            // The service's TLS context uses the default trust store
            KeyStore trustStore = KeyStore.getInstance("PKCS12");
            trustStore.load(null, null);
            trustStore.setCertificateEntry("server", certificate.certificate());
            File trustFile = File.createTempFile("colocator", ".p12");
            trustFile.deleteOnExit();
            try (FileOutputStream out = new FileOutputStream(trustFile)) {
                trustStore.store(out, "secret".toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", trustFile.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "secret");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
        server.start(0);
    }

    public int getPort() {
        return server.getPort();
    }

    /** The connections asked for so far. */
    public int getRequestCount() {
        return server.getRequestCount();
    }

    /** The server side: sends the settings on open, records client messages, answers location requests. */
    public void acceptConnection() {
        server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                webSocket.send(ByteString.of(settings.toByteArray()));
                opened.add(webSocket);
                sockets.add(webSocket);
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                try {
                    ClientMessage message = ClientMessage.parseFrom(bytes.toByteArray());
                    received.add(message);
                    if (message.hasLocationRequest() && reply != null) {
                        webSocket.send(ByteString.of(reply.toByteArray()));
                    }
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        }));
    }

    public void shutdown() throws IOException {
        for (WebSocket socket : sockets) {
            socket.close(1001, null);
        }
        server.shutdown();
    }
}
