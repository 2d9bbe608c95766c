// Stand-in for the content server that the app's JSON download URLs point at: a static file server on loopback over stubs/content/.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Serves the files under stubs/content/ (relative to the working directory) at
 * http://127.0.0.1:&lt;port&gt;/&lt;path under stubs/content&gt;. Any other path answers 404.
 * The port comes from the system property content.server.port, 8765 if unset.
 *
 * Tests and the start command call {@code ContentServer.start()} and {@code ContentServer.stop()}.
 */
public final class ContentServer {
    public static final String PORT_PROPERTY = "content.server.port";
    public static final int DEFAULT_PORT = 8765;
    private static final Path ROOT = Paths.get("stubs", "content");

    private static HttpServer server;

    private ContentServer() {
    }

    public static int port() {
        return Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT);
    }

    /** The URL the served files live under, ending with "/". */
    public static String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** Starts the server unless it is already running. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port()), 0);
        server.createContext("/", ContentServer::serve);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Path file = ROOT.resolve(exchange.getRequestURI().getPath().substring(1));
        if (!Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String type = Files.probeContentType(file);
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        exchange.sendResponseHeaders(200, Files.size(file));
        try (OutputStream body = exchange.getResponseBody()) {
            Files.copy(file, body);
        }
    }
}
