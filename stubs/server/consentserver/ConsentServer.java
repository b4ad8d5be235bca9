// Stand-in for the consent servers (dynamic privacy message, IAB TCF data, consent board pages), for
// runs and tests on this machine: an HTTP server on 127.0.0.1 that answers from its data file
// (stubs/server/data/consent.json) and keeps each segment's message versions.
package consentserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ConsentServer implements AutoCloseable {

    private final HttpServer server;
    private final JsonObject data;
    private final Gson gson = new Gson();
    /** Published message versions per segment, oldest first; the last one is current. */
    private final Map<String, List<JsonObject>> versions = new HashMap<>();
    /** Requests still to be answered with 503, per path. */
    private final Map<String, Integer> outages = new HashMap<>();
    /** Every request received (path and query), in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    /** Starts on a free port of 127.0.0.1 with the data file in dataDir. */
    public ConsentServer(Path dataDir) throws IOException {
        data = gson.fromJson(new String(Files.readAllBytes(dataDir.resolve("consent.json")), StandardCharsets.UTF_8), JsonObject.class);
        for (String segment : data.getAsJsonObject("segments").keySet()) {
            List<JsonObject> list = new ArrayList<>();
            list.add(data.getAsJsonObject("segments").getAsJsonObject(segment).getAsJsonObject("message"));
            versions.put(segment, list);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/dynamic-message", this::dynamicMessage);
        server.createContext("/consent-data", this::consentData);
        server.createContext("/board/", this::board);
        server.start();
    }

    public ConsentServer() throws IOException {
        this(Paths.get("stubs/server/data"));
    }

    /** The base URL the consent settings are pointed at, ending in '/'. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Publishes a new message version of the segment, dated now; returns its number. */
    public synchronized int publish(String segment) {
        List<JsonObject> list = versions.get(segment);
        JsonObject next = list.get(list.size() - 1).deepCopy();
        next.addProperty("version", next.get("version").getAsInt() + 1);
        next.addProperty("timestamp", System.currentTimeMillis() / 1000);
        list.add(next);
        return next.get("version").getAsInt();
    }

    /** The segment's current message version. */
    public synchronized int currentVersion(String segment) {
        List<JsonObject> list = versions.get(segment);
        return list.get(list.size() - 1).get("version").getAsInt();
    }

    /** Answers the next count requests to path (e.g. "/consent-data") with 503. */
    public synchronized void failNext(String path, int count) {
        outages.put(path, count);
    }

    private synchronized boolean down(String path) {
        int left = outages.getOrDefault(path, 0);
        outages.put(path, Math.max(0, left - 1));
        return left > 0;
    }

    /** GET /dynamic-message?segment&version&package&platform&lang: the segment's current message. */
    private void dynamicMessage(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        if (down("/dynamic-message")) {
            send(exchange, 503, "application/json", "{\"status\":\"error\",\"code\":503}");
            return;
        }
        String segment = query.get("segment");
        JsonArray languages = data.getAsJsonArray("languages");
        if (!versions.containsKey(segment) || !"android".equals(query.get("platform"))
                || query.getOrDefault("package", "").isEmpty() || query.getOrDefault("version", "").isEmpty()
                || !languages.contains(gson.toJsonTree(query.get("lang")))) {
            send(exchange, 400, "application/json", "{\"status\":\"error\",\"code\":400}");
            return;
        }
        JsonObject message;
        synchronized (this) {
            List<JsonObject> list = versions.get(segment);
            message = list.get(list.size() - 1);
        }
        JsonObject body = new JsonObject();
        body.addProperty("msgVersion", message.get("version").getAsInt());
        body.addProperty("msgUrl", baseUrl() + "board/dynamic?segment=" + segment + "&version="
                + message.get("version").getAsInt() + "&lang=" + query.get("lang"));
        body.addProperty("msgTimestamp", message.get("timestamp").getAsLong());
        body.add("keywords", message.get("keywords"));
        send(exchange, 200, "application/json", gson.toJson(envelope(body)));
    }

    /** GET /consent-data?segment: the segment's IABTCF_* values with and without ads-partners consent. */
    private void consentData(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        if (down("/consent-data")) {
            send(exchange, 503, "application/json", "{\"status\":\"error\",\"code\":503}");
            return;
        }
        JsonObject segment = data.getAsJsonObject("segments").getAsJsonObject(query.getOrDefault("segment", ""));
        if (segment == null) {
            send(exchange, 404, "application/json", "{\"status\":\"error\",\"code\":404}");
            return;
        }
        send(exchange, 200, "application/json", gson.toJson(envelope(segment.getAsJsonObject("tcf"))));
    }

    /**
     * GET /board/{splash|privacy-policy|privacy-policy-action}?color&s_..&brand&segment: the board page,
     * a checkbox per consent in the query, ticked when its value is 1; GET /board/dynamic?segment&version:
     * the page of a published message version.
     */
    private void board(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        if (down("/board")) {
            send(exchange, 503, "text/html", "<html><body>503</body></html>");
            return;
        }
        String name = exchange.getRequestURI().getPath().substring("/board/".length());
        StringBuilder page = new StringBuilder("<html><body>");
        if (name.equals("dynamic")) {
            List<JsonObject> list = versions.get(query.getOrDefault("segment", ""));
            JsonObject message = null;
            for (int i = 0; list != null && i < list.size(); i++) {
                if (list.get(i).get("version").getAsString().equals(query.get("version"))) {
                    message = list.get(i);
                }
            }
            if (message == null) {
                send(exchange, 404, "text/html", "<html><body>404</body></html>");
                return;
            }
            page.append("<h1>").append(message.getAsJsonObject("keywords").get("companyName").getAsString())
                    .append("</h1><p>version ").append(message.get("version").getAsInt()).append("</p>");
        } else {
            JsonObject boards = data.getAsJsonObject("boards");
            if (!boards.has(name)) {
                send(exchange, 404, "text/html", "<html><body>404</body></html>");
                return;
            }
            String color = query.getOrDefault("color", "");
            if (!color.matches("[0-9a-fA-F]{6}") || !data.getAsJsonObject("segments").has(query.getOrDefault("brand", ""))
                    || !query.containsKey("segment")) {
                send(exchange, 400, "text/html", "<html><body>400</body></html>");
                return;
            }
            page.append("<h1 style=\"color:#").append(color).append("\">").append(boards.get(name).getAsString()).append("</h1>");
            for (Map.Entry<String, String> entry : query.entrySet()) {
                if (entry.getKey().startsWith("s_")) {
                    page.append("<input type=\"checkbox\" name=\"").append(entry.getKey()).append('"')
                            .append("1".equals(entry.getValue()) ? " checked" : "")
                            .append(" onchange=\"MobileAppConnector.changeCheckbox(this.name, this.checked)\">");
                }
            }
            if (name.equals("privacy-policy-action")) {
                page.append("<a onclick=\"MobileAppConnector.remindMeLater()\">later</a>");
            }
        }
        page.append("<a onclick=\"MobileAppConnector.close()\">x</a></body></html>");
        send(exchange, 200, "text/html", page.toString());
    }

    private static JsonObject envelope(JsonObject body) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("status", "ok");
        envelope.addProperty("code", 200);
        envelope.add("data", body);
        return envelope;
    }

    private Map<String, String> query(HttpExchange exchange) {
        String raw = exchange.getRequestURI().getRawQuery();
        requests.add(exchange.getRequestURI().getPath() + (raw == null ? "" : "?" + raw));
        Map<String, String> query = new LinkedHashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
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
