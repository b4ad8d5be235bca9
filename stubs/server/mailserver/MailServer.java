// Stand-in for the mail and auth server, for runs and tests on this machine: an HTTP server on
// 127.0.0.1 that answers from its data files (stubs/server/data). POST /config hands the app's
// config to a known client; every URL in the config points back at this server.
package mailserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class MailServer implements AutoCloseable {

    private final HttpServer server;
    private final JsonObject data;
    private final Gson gson = new Gson();

    /** Starts on a free port of 127.0.0.1 with the data files in dataDir. */
    public MailServer(Path dataDir) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String config = new String(Files.readAllBytes(dataDir.resolve("config.json")), StandardCharsets.UTF_8);
        data = gson.fromJson(config.replace("{base}", baseUrl().replaceAll("/$", "")), JsonObject.class);
        server.createContext("/config", this::config);
        server.start();
    }

    public MailServer() throws IOException {
        this(Paths.get("stubs/server/data"));
    }

    /** The base URL the app is pointed at, ending in '/'. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void config(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "{\"error\":\"method\"}");
            return;
        }
        JsonObject body = gson.fromJson(
                new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
        JsonObject clients = data.getAsJsonObject("clients");
        String id = body != null && body.has("client_id") ? body.get("client_id").getAsString() : "";
        String secret = body != null && body.has("client_secret") ? body.get("client_secret").getAsString() : "";
        if (!clients.has(id) || !clients.get(id).getAsString().equals(secret)) {
            send(exchange, 401, "{\"error\":\"invalid_client\"}");
            return;
        }
        send(exchange, 200, gson.toJson(data.getAsJsonObject("config")));
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
