/*
 * Stand-in for the event web service, which can't be had here: a small working server on this
 * machine for the paths of com.selbera.core.constants.Proxy. It checks the two-step handshake,
 * looks events up in events.properties, keeps posted messages and avatars, and serves the files
 * and pages that its answers name.
 * Start it from the project folder: java stubs/server/EventServer.java [port]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.UUID;

public class EventServer {

    public static final String SECRET_KEY = "local-event-secret";

    /** Messages posted so far: their fields, and "photo" for the saved photo's path. */
    public final List<Map<String, String>> messages = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final File uploads;

    private final File root;
    private final Properties events = new Properties();
    private final Map<String, String> requestTokens = Collections.synchronizedMap(new HashMap<String, String>());
    private final Map<String, String> sessions = Collections.synchronizedMap(new HashMap<String, String>());
    private final HttpServer server;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port, new File("stubs/server"));
        System.out.println("Event server on http://localhost:" + port + "/");
    }

    public static EventServer start(int port, File root) throws IOException {
        return new EventServer(port, root);
    }

    private EventServer(int port, File root) throws IOException {
        this.root = root;
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(new File(root, "events.properties")), StandardCharsets.UTF_8)) {
            events.load(in);
        }
        uploads = Files.createTempDirectory("event-uploads").toFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/ws/")) {
                answer(exchange, 200, "application/json; charset=utf-8", service(exchange, path.substring(4)).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/live")) {
                serveFile(exchange, new File(root, "pages/live.html"));
            } else {
                serveFile(exchange, new File(root, path.substring(1)));
            }
        } catch (RuntimeException e) {
            answer(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String service(HttpExchange exchange, String name) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        Map<String, String> form = new HashMap<String, String>();
        Map<String, byte[]> files = new HashMap<String, byte[]>();
        if ("POST".equals(exchange.getRequestMethod())) {
            parseMultipart(exchange, form, files);
        }

        if (name.equals("gettoken")) {
            String userId = query.getOrDefault("userid", "");
            if (userId.isEmpty() || !md5(userId + SECRET_KEY).equals(query.get("secret"))) {
                return failure("Access denied", "The request could not be authenticated.");
            }
            String token = UUID.randomUUID().toString();
            String timestamp = String.valueOf(System.currentTimeMillis());
            requestTokens.put(token, timestamp);
            return "{\"success\":true,\"requesttoken\":" + quote(token) + ",\"timestamp\":" + quote(timestamp) + "}";
        }
        if (name.equals("connect")) {
            String requestToken = null;
            synchronized (requestTokens) {
                for (Map.Entry<String, String> issued : requestTokens.entrySet()) {
                    if (md5(issued.getKey() + SECRET_KEY + issued.getValue()).equals(form.get("secret"))
                            && issued.getValue().equals(form.get("timestamp"))) {
                        requestToken = issued.getKey();
                    }
                }
                if (requestToken == null) {
                    return failure("Access denied", "The request could not be authenticated.");
                }
                requestTokens.remove(requestToken);
            }
            String code = form.getOrDefault("password", "").trim();
            if (code.isEmpty()) {
                return failure("Code missing", "Please type the event's code.");
            }
            if (events.getProperty(code + ".ev_name") == null) {
                return failure("Unknown event", "No event has the code \"" + code + "\".");
            }
            String token = UUID.randomUUID().toString();
            sessions.put(token, code);
            StringBuilder event = new StringBuilder();
            for (String key : new TreeSet<String>(events.stringPropertyNames())) {
                if (key.startsWith(code + ".ev_")) {
                    event.append(event.length() == 0 ? "" : ",").append(quote(key.substring(code.length() + 1)))
                            .append(":").append(quote(events.getProperty(key)));
                }
            }
            return "{\"success\":true,\"token\":" + quote(token) + ",\"event\":{" + event + "}}";
        }

        String code = sessions.get(exchange.getRequestHeaders().getFirst("X-Auth-Token"));
        if (code == null) {
            return failure("Session expired", "Please join the event again.");
        }
        switch (name) {
            case "avatars": {
                StringBuilder list = new StringBuilder();
                String[] names = new File(root, "files/avatars").list();
                Arrays.sort(names);
                for (String avatar : names) {
                    list.append(list.length() == 0 ? "" : ",").append(quote("files/avatars/" + avatar));
                }
                return "{\"success\":true,\"avatars\":[" + list + "]}";
            }
            case "message": {
                Map<String, String> message = new HashMap<String, String>(form);
                message.put("event", code);
                if (files.containsKey("photo")) {
                    message.put("photo", save(files.get("photo")).getPath());
                } else if (form.getOrDefault("pseudo", "").isEmpty() || form.getOrDefault("message", "").isEmpty()) {
                    return failure("Message incomplete", "A pseudo and a message are required.");
                }
                messages.add(message);
                return "{\"success\":true}";
            }
            case "avatar": {
                if (!files.containsKey("avatar")) {
                    return failure("Avatar missing", "No image was sent.");
                }
                return "{\"success\":true,\"url\":" + quote("files/uploads/" + save(files.get("avatar")).getName()) + "}";
            }
            case "anim":
                return "{\"success\":true,\"url\":" + quote("pages/live.html?event=" + code) + "}";
            case "timeline":
                return "{\"success\":true,\"url\":" + quote("pages/timeline.html?event=" + code) + "}";
            case "admin":
                if (!events.getProperty(code + ".admin_code").equals(form.get("admincode"))) {
                    return failure("Wrong admin code", "This admin code is not valid for the event.");
                }
                return "{\"success\":true}";
            default:
                return failure("Unknown service", name);
        }
    }

    private File save(byte[] data) throws IOException {
        File file = new File(uploads, UUID.randomUUID() + ".jpg");
        Files.write(file.toPath(), data);
        return file;
    }

    private void serveFile(HttpExchange exchange, File file) throws IOException {
        if (exchange.getRequestURI().getPath().startsWith("/files/uploads/")) {
            file = new File(uploads, file.getName());
        }
        if (!file.isFile()) {
            answer(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = file.getName().endsWith(".html") ? "text/html; charset=utf-8"
                : file.getName().endsWith(".png") ? "image/png" : "image/jpeg";
        answer(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String failure(String title, String message) {
        return "{\"success\":false,\"Detail\":[{\"error\":" + quote(title) + ",\"Message\":" + quote(message) + "}]}";
    }

    private static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> values = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int at = pair.indexOf('=');
                if (at > 0) {
                    values.put(URLDecoder.decode(pair.substring(0, at), "UTF-8"), URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
                }
            }
        }
        return values;
    }

    /** Splits a multipart/form-data body into its text fields and its file parts. */
    private static void parseMultipart(HttpExchange exchange, Map<String, String> form, Map<String, byte[]> files) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            return;
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersStart = start + boundary.length + 2;
            int next = indexOf(body, boundary, headersStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            String name = headers.replaceAll("(?s).*?; name=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=")) {
                files.put(name, content);
            } else {
                form.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = from; i <= data.length - part.length; i++) {
            int j = 0;
            while (j < part.length && data[i + j] == part[j]) {
                j++;
            }
            if (j == part.length) {
                return i;
            }
        }
        return -1;
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }
}
