// Stand-in for the mail and auth server, for runs and tests on this machine: an HTTP server on
// 127.0.0.1 that answers from its data files (stubs/server/data). POST /config hands the app's
// config to a known client; every URL in the config points back at this server. POST /auth checks a
// login (accounts.json, the PKCE challenge against the verifier cookie, a captcha after repeated
// failures) and redirects to the mailbox or to the login form with an error code; the captcha script
// and image make a question and keep its answer; /auth/refresh logs in again by the session cookie.
package mailserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class MailServer implements AutoCloseable {

    private final HttpServer server;
    private final JsonObject data;
    private final Gson gson = new Gson();
    private final JsonObject accounts;
    /** Captcha id -> the answer it asks for; an answer is used once. */
    private final Map<String, String> captchas = new ConcurrentHashMap<>();
    /** Login -> failed logins in a row. */
    private final Map<String, Integer> failures = new ConcurrentHashMap<>();
    /** Refresh token (cookie "arn") -> login. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** Starts on a free port of 127.0.0.1 with the data files in dataDir. */
    public MailServer(Path dataDir) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String config = new String(Files.readAllBytes(dataDir.resolve("config.json")), StandardCharsets.UTF_8);
        // the mailbox has a host of its own: the same server, named localhost
        config = config.replace("{mailboxBase}", "http://localhost:" + server.getAddress().getPort());
        data = gson.fromJson(config.replace("{base}", baseUrl().replaceAll("/$", "")), JsonObject.class);
        accounts = gson.fromJson(new String(Files.readAllBytes(dataDir.resolve("accounts.json")), StandardCharsets.UTF_8), JsonObject.class);
        server.createContext("/config", this::config);
        server.createContext("/generate_204", new ConnectivityHandler());
        server.createContext("/auth", this::auth);
        server.createContext("/auth/refresh", this::refresh);
        server.createContext("/captcha/getEnigmaJS", this::captchaScript);
        server.createContext("/captcha/image", this::captchaImage);
        server.createContext("/addattach", new UploadHandler(this));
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

    /** The login form: a known client, the redirect of the config, the PKCE pair, then the account. */
    private void auth(HttpExchange exchange) throws IOException {
        if (!"/auth".equals(exchange.getRequestURI().getPath()) || !"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 404, "{\"error\":\"not_found\"}");
            return;
        }
        Map<String, String> form = query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String verifier = cookies(exchange).get("inpl_ch_vf");
        JsonObject config = data.getAsJsonObject("config");
        if (!data.getAsJsonObject("clients").has(form.getOrDefault("client_id", ""))
                || !config.get("redirectUrl").getAsString().equals(form.get("redirect_uri"))
                || verifier == null || !challenge(verifier).equals(form.get("code_challenge"))) {
            redirect(exchange, baseUrl() + "auth-error?code=400&error=invalid_request");
            return;
        }
        String login = form.getOrDefault("login", "").toLowerCase();
        int failed = failures.getOrDefault(login, 0);
        String answer = captchas.remove(form.getOrDefault("captcha_id", ""));
        String code = null;
        if (failed >= accounts.get("captchaAfterFailures").getAsInt()
                && (answer == null || !answer.equalsIgnoreCase(form.getOrDefault("captcha_answer", "")))) {
            code = "10";
        } else if (passwordOf(login) == null || !passwordOf(login).equals(form.get("password"))) {
            code = failed == 0 ? "11" : "12";
            failures.put(login, failed + 1);
        }
        if (code != null) {
            redirect(exchange, config.get("loginFormUrl").getAsString() + "?b=" + code);
            return;
        }
        failures.remove(login);
        String token = UUID.randomUUID().toString();
        sessions.put(token, login);
        redirect(exchange, form.get("redirect_uri"), "arn=" + token + "; Path=/", "acn=" + UUID.randomUUID() + "; Path=/");
    }

    /** The saved-token login: the session cookie of an earlier login, for a known client. */
    private void refresh(HttpExchange exchange) throws IOException {
        Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
        String token = cookies(exchange).get("arn");
        if (!data.getAsJsonObject("clients").has(params.getOrDefault("clientId", ""))) {
            redirect(exchange, baseUrl() + "auth-error?code=400&error=invalid_client");
        } else if (token == null || !sessions.containsKey(token)) {
            redirect(exchange, baseUrl() + "auth-error?code=401&error=invalid_grant");
        } else {
            redirect(exchange, data.getAsJsonObject("config").get("redirectUrl").getAsString());
        }
    }

    /** JSONP: callback({uid, url, type, question}); the image at url shows the text to type. */
    private void captchaScript(HttpExchange exchange) throws IOException {
        Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
        String letters = "abcdefghjkmnpqrstuvwxyz23456789";
        StringBuilder answer = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            answer.append(letters.charAt(random.nextInt(letters.length())));
        }
        String uid = UUID.randomUUID().toString();
        captchas.put(uid, answer.toString());
        JsonObject captcha = new JsonObject();
        captcha.addProperty("uid", uid);
        captcha.addProperty("url", baseUrl() + "captcha/image?uid=" + uid);
        captcha.addProperty("type", params.getOrDefault("type", "1"));
        captcha.addProperty("question", "Przepisz znaki z obrazka");
        send(exchange, 200, params.getOrDefault("callback", "callback") + "(" + gson.toJson(captcha) + ");");
    }

    private void captchaImage(HttpExchange exchange) throws IOException {
        String answer = captchas.get(query(exchange.getRequestURI().getRawQuery()).getOrDefault("uid", ""));
        if (answer == null) {
            send(exchange, 404, "{\"error\":\"unknown captcha\"}");
            return;
        }
        BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 40);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 24));
        g.drawString(answer, 14, 29);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }

    /** Whether a session token (cookie "arn") was handed out by /auth. */
    public boolean hasSession(String token) {
        return token != null && sessions.containsKey(token);
    }

    /** What the picture of a captcha shows: a test reads it as the user would read the image. */
    public String captchaText(String uid) {
        return captchas.get(uid);
    }

    private String passwordOf(String login) {
        for (JsonElement account : accounts.getAsJsonArray("accounts")) {
            if (account.getAsJsonObject().get("login").getAsString().equals(login)) {
                return account.getAsJsonObject().get("password").getAsString();
            }
        }
        return null;
    }

    /** The PKCE S256 challenge of a verifier: SHA-256, Base64 URL-safe without padding. */
    private static String challenge(String verifier) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(String query) {
        Map<String, String> values = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static Map<String, String> cookies(HttpExchange exchange) {
        Map<String, String> values = new HashMap<>();
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String cookie : header.split(";")) {
                int eq = cookie.indexOf('=');
                if (eq > 0) {
                    values.put(cookie.substring(0, eq).trim(), cookie.substring(eq + 1).trim());
                }
            }
        }
        return values;
    }

    private static void redirect(HttpExchange exchange, String location, String... cookies) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        for (String cookie : cookies) {
            exchange.getResponseHeaders().add("Set-Cookie", cookie);
        }
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json", json);
    }

    static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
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
