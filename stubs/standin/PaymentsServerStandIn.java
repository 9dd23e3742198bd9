// Stand-in for the payments/licence server (PaymentsApi.BASE_URL): it refuses every request with
// 403 and a JSON {"message": ...}, so no licence or demo is ever granted by it.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class PaymentsServerStandIn {
    public static final String MESSAGE = "Refused by the payments stand-in";

    private final HttpServer server;

    /** Listens on 127.0.0.1:port (0 = any free port). */
    public PaymentsServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ex -> {
            try (InputStream in = ex.getRequestBody()) {
                while (in.read() != -1) { }
            }
            byte[] body = ("{\"message\":\"" + MESSAGE + "\"}").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "application/json");
            ex.sendResponseHeaders(403, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** Base URL with trailing slash, e.g. http://127.0.0.1:1234/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }
}
