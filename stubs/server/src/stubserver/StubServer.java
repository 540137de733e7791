/*
 * Stand-in for the app's web back end (the ".../demo/" and ".../front/" HTTP interfaces named in cfg.xml).
 * A plain file server on the JDK's com.sun.net.httpserver: the request path "demo/QueryTag.action" is answered
 * with the file dataDir/demo/QueryTag.action ("<dir>/index" for a path ending in "/" or naming a folder),
 * 404 when missing; a file "<reply file>.status" holding a number sets the HTTP status. Each request's method,
 * path and fields (query, urlencoded or multipart body) are recorded and printed.
 * Run: java stubserver.StubServer PORT DATA_DIR
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;

public class StubServer {

    /** One recorded request. */
    public static class Request {
        public final String method, path;
        public final Map<String, String> fields;
        public final Map<String, String> headers;
        /** The body as UTF-8 text (a JSON body is recorded only here). */
        public final String body;

        Request(String method, String path, Map<String, String> fields, Map<String, String> headers, String body) {
            this.method = method; this.path = path; this.fields = fields; this.headers = headers; this.body = body;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final File dataDir;
    private final List<Request> requests = new ArrayList<>();

    private StubServer(HttpServer server, ExecutorService executor, File dataDir) {
        this.server = server; this.executor = executor; this.dataDir = dataDir;
    }

    /** Binds 127.0.0.1:port (the JDK's server channel sets SO_REUSEADDR on this platform) and starts serving. */
    public static StubServer start(int port, File dataDir) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        StubServer stub = new StubServer(http, pool, dataDir);
        http.createContext("/", stub::handle);
        http.setExecutor(pool);
        http.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** The latest request whose path ends with pathSuffix, or null. */
    public synchronized Request last(String pathSuffix) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).path.endsWith(pathSuffix)) return requests.get(i);
        }
        return null;
    }

    public synchronized void clear() {
        requests.clear();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        byte[] body = ex.getRequestBody().readAllBytes();
        Map<String, String> fields = new LinkedHashMap<>();
        Map<String, String> headers = new LinkedHashMap<>();
        ex.getRequestHeaders().forEach((k, v) -> headers.put(k, v.get(0)));
        parseForm(ex.getRequestURI().getRawQuery(), fields);
        String type = headers.getOrDefault("Content-type", "");
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(new String(body, StandardCharsets.ISO_8859_1), type, fields);
        } else if (type.isEmpty() || type.contains("urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), fields);
        }
        Request req = new Request(ex.getRequestMethod(), path, fields, headers, new String(body, StandardCharsets.UTF_8));
        synchronized (this) { requests.add(req); }
        System.out.println("StubServer: " + req.method + " " + path + " " + fields);

        File file = new File(dataDir, path);
        if (path.isEmpty() || path.endsWith("/") || file.isDirectory()) file = new File(file, "index");
        File statusFile = new File(file.getPath() + ".status");
        byte[] reply = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        int status = statusFile.isFile() ? Integer.parseInt(Files.readString(statusFile.toPath()).trim())
                : reply == null ? 404 : 200;
        if (reply == null) reply = new byte[0];
        String ct = URLConnection.guessContentTypeFromName(file.getName());
        ex.getResponseHeaders().set("Content-Type",
                ct == null || ct.startsWith("text") ? "text/plain; charset=UTF-8" : ct);
        Matcher range = Pattern.compile("bytes=(\\d+)-").matcher(headers.getOrDefault("Range", ""));
        int from = 0;
        if (status == 200 && range.lookingAt() && Integer.parseInt(range.group(1)) < reply.length) {
            from = Integer.parseInt(range.group(1));
            status = 206;
            ex.getResponseHeaders().set("Content-Range",
                    "bytes " + from + "-" + (reply.length - 1) + "/" + reply.length);
        }
        ex.sendResponseHeaders(status, reply.length - from == 0 ? -1 : reply.length - from);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply, from, reply.length - from);
        }
    }

    private static void parseForm(String s, Map<String, String> fields) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** body is the raw bytes as ISO-8859-1 text; text parts are re-decoded as UTF-8. */
    private static void parseMultipart(String body, String type, Map<String, String> fields) {
        String boundary = type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String[] parts = body.split(Pattern.quote("--" + boundary));
        for (int i = 1; i < parts.length; i++) {
            String part = parts[i];
            int split = part.indexOf("\r\n\r\n");
            if (part.startsWith("--") || split < 0) continue;
            String head = utf8(part.substring(0, split));
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(head);
            Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            fields.put(name.group(1), filename.find() ? "<file:" + filename.group(1) + ">" : utf8(value));
        }
    }

    private static String utf8(String latin1) {
        return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("StubServer on 127.0.0.1:" + args[0] + " serving " + args[1]);
    }
}
