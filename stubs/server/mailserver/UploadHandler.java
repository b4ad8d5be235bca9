// Stand-in for the mail server's attachment upload (the config's upload host):
// POST /addattach,markmsg,<msgId>,attId,<attId>,uid,<uid> with a multipart "file" part and the
// session cookie of a login; it stores the file and answers with value="<url-encoded JSON>" whose
// data.files[0] is the attachment entry, as AttachmentUploadTask parses it.
package mailserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class UploadHandler implements HttpHandler {

    private static final String HTML = "text/html; charset=utf-8";
    private static final Pattern PATH = Pattern.compile("/addattach,markmsg,([^,/]+),attId,(\\d+),uid,([^,/]+)");

    private final MailServer server;
    /** Uploaded files, one folder per message. */
    private final Path dir;

    UploadHandler(MailServer server) throws IOException {
        this.server = server;
        this.dir = Files.createTempDirectory("mailserver-uploads");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Matcher path = PATH.matcher(exchange.getRequestURI().getPath());
        if (!"POST".equals(exchange.getRequestMethod()) || !path.matches()) {
            MailServer.send(exchange, 404, HTML, "not found");
            return;
        }
        if (cookies(exchange, "arn").stream().noneMatch(server::hasSession)) {
            MailServer.send(exchange, 401, HTML, "no session");
            return;
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        byte[] body = exchange.getRequestBody().readAllBytes();
        Part file = at < 0 ? null : filePart(body, type.substring(at + 9).replace("\"", ""));
        if (file == null) {
            MailServer.send(exchange, 400, HTML, "no file");
            return;
        }
        Path folder = Files.createDirectories(dir.resolve(path.group(1)));
        Files.write(folder.resolve(Path.of(file.name).getFileName()), file.content);
        JsonObject entry = new JsonObject();
        entry.addProperty("id", path.group(2));
        entry.addProperty("name", file.name);
        entry.addProperty("size", file.content.length);
        entry.addProperty("mimetype", file.type);
        JsonArray files = new JsonArray();
        files.add(entry);
        JsonObject data = new JsonObject();
        data.add("files", files);
        JsonObject result = new JsonObject();
        result.add("data", data);
        MailServer.send(exchange, 200, HTML, "<html><body><input type=\"hidden\" id=\"upload\" value=\""
                + URLEncoder.encode(result.toString(), StandardCharsets.UTF_8) + "\"></body></html>");
    }

    private static final class Part {
        String name;
        String type = "application/octet-stream";
        byte[] content;
    }

    /** The multipart part named "file" that carries a file name, or null. */
    private static Part filePart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, delimiter, headersStart);
            if (headersEnd < 0 || next < 0) {
                return null;
            }
            List<String> headers = Arrays.asList(
                    new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8).split("\r\n"));
            Part part = new Part();
            boolean isFile = false;
            for (String header : headers) {
                String lower = header.toLowerCase();
                if (lower.startsWith("content-disposition:") && header.contains(" name=\"file\"")) {
                    Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(header);
                    isFile = name.find();
                    part.name = isFile ? name.group(1) : null;
                } else if (lower.startsWith("content-type:")) {
                    part.type = header.substring(13).trim();
                }
            }
            if (isFile) {
                // the content ends before the CRLF that precedes the next delimiter
                part.content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
                return part;
            }
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** The values of the request's cookies of that name (cookies of several paths may share it). */
    private static List<String> cookies(HttpExchange exchange, String name) {
        List<String> values = new ArrayList<>();
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String cookie : header.split(";")) {
                int eq = cookie.indexOf('=');
                if (eq > 0 && cookie.substring(0, eq).trim().equals(name)) {
                    values.add(cookie.substring(eq + 1).trim());
                }
            }
        }
        return values;
    }
}
