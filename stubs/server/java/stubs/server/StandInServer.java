/*
 * Stand-in for the app's servers (web APIs, static XML, ads, login, push, logs, SDK back ends).
 * A small working HTTP server on 127.0.0.1 for tests and runs under Robolectric: it loads a small
 * data set at start (stubs/server/data/standin/data.json) and computes each reply from the request
 * and from what was posted to it. Not the real service.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

/** Starts with {@link #start()} (returns the base URL, ending in "/"), ends with {@link #stop()}. */
public final class StandInServer {

    /** One request as the server saw it. */
    public static final class Req {
        public String method;
        public String path;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final Map<String, List<String>> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public byte[] body = new byte[0];
        /** The status of the reply the server gave. */
        public int status;

        public String p(String name) {
            List<String> v = params.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        public String p(String name, String def) {
            String v = p(name);
            return v == null || v.isEmpty() ? def : v;
        }

        public int i(String name, int def) {
            try {
                return Integer.parseInt(p(name).trim());
            } catch (RuntimeException e) {
                return def;
            }
        }

        public String header(String name) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) {
                    return e.getValue();
                }
            }
            return null;
        }

        /** The body as JSON (gunzipped when it is gzip), or an empty object. */
        public JsonObject json() {
            try {
                byte[] b = body;
                if (b.length > 1 && (b[0] & 0xff) == 0x1f && (b[1] & 0xff) == 0x8b) {
                    b = readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(b)));
                }
                JsonElement e = JsonParser.parseString(new String(b, StandardCharsets.UTF_8));
                return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (Exception e) {
                return new JsonObject();
            }
        }
    }

    /** A reply. */
    public static final class Res {
        public int status = 200;
        public String type = "application/xml; charset=UTF-8";
        public byte[] body = new byte[0];
        public final Map<String, String> headers = new LinkedHashMap<>();

        public static Res xml(Object text) {
            Res r = new Res();
            r.body = String.valueOf(text).getBytes(StandardCharsets.UTF_8);
            return r;
        }

        public static Res json(Object value) {
            Res r = new Res();
            r.type = "application/json; charset=UTF-8";
            r.body = (value instanceof String ? (String) value : GSON.toJson(value)).getBytes(StandardCharsets.UTF_8);
            return r;
        }

        public static Res redirect(String location) {
            Res r = new Res();
            r.status = 302;
            r.type = "text/plain";
            r.headers.put("Location", location);
            return r;
        }

        public Res status(int code) {
            status = code;
            return this;
        }
    }

    /** Ends a request early with the given reply (a refused token, a bad request). */
    static final class Refused extends Exception {
        final Res res;

        Refused(Res res) {
            this.res = res;
        }
    }

    interface Handler {
        Res handle(Req req) throws Exception;
    }

    static final Gson GSON = new Gson();

    private HttpServer server;
    private ExecutorService executor;
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final Map<String, Handler> prefixRoutes = new LinkedHashMap<>();
    /** The data set, loaded at start; the APIs add what is posted to it. */
    final JsonObject data;
    /** Every request served, newest last (what the app sent). */
    public final List<Req> requests = new CopyOnWriteArrayList<>();
    /** access token -> member id, issued on login. */
    final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** access token -> expiry (ms). */
    final Map<String, Long> tokenExpiry = new ConcurrentHashMap<>();
    /** Posted pictures (a review's photo, a cassette's images) by the name the replies give them. */
    final Map<String, byte[]> pictures = new ConcurrentHashMap<>();
    String baseUrl;
    SdkApis sdk;
    private static StandInServer shared;

    /**
     * One server for the whole test run, started on first use: code that keeps its base URL in a
     * static (a Retrofit singleton, say) keeps reaching it. What is posted to it stays between tests.
     */
    public static synchronized StandInServer shared() {
        if (shared == null) {
            shared = new StandInServer();
            shared.start();
        }
        return shared;
    }

    public StandInServer() {
        try (InputStream in = StandInServer.class.getResourceAsStream("/standin/data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("stand-in data set missing", e);
        }
        new KankouApis(this).register();
        new AuthApis(this).register();
        new SdkApis(this).register();
        prefix("/img/", req -> {
            Res r = new Res();
            r.type = "image/png";
            // A posted picture (any size of a cassette image: name_S, name_M...), else the placeholder.
            r.body = pictures.get(req.path.replaceAll("^/img/|(_[0-9A-Z]+)?\\.png$", ""));
            if (r.body == null) {
                try (InputStream in = StandInServer.class.getResourceAsStream("/standin/placeholder.png")) {
                    r.body = readAll(in);
                }
            }
            return r;
        });
    }

    void route(String path, Handler h) {
        routes.put(path, h);
    }

    void prefix(String path, Handler h) {
        prefixRoutes.put(path, h);
    }

    /** Starts on 127.0.0.1 on a free port; returns the base URL, e.g. http://127.0.0.1:40123/. */
    public String start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return baseUrl;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public String baseUrl() {
        return baseUrl;
    }

    /** host:port, for settings that take an authority. */
    public String authority() {
        return baseUrl.substring("http://".length(), baseUrl.length() - 1);
    }

    /** An image URL this server serves (the picture posted under that name, else the plain placeholder). */
    String img(String name) {
        return baseUrl + "img/" + name + ".png";
    }

    /** The data set with what has been posted so far (reviews, plans, comments, users...). */
    public JsonObject data() {
        return data;
    }

    /** Push registrations by device id, as posted. */
    public Map<String, JsonObject> pushDevices() {
        return sdk.devices;
    }

    /** RID behaviour log batches, as posted. */
    public List<JsonObject> ridLogs() {
        return sdk.ridLogs;
    }

    /** SDS crash reports, then feedback, as posted (form fields). */
    public List<Map<String, List<String>>> sdsReports() {
        return sdk.reports;
    }

    public List<Map<String, List<String>>> sdsFeedback() {
        return sdk.feedback;
    }

    /** The geo-area SDK's user input and event logs, as posted. */
    public List<JsonObject> sdkLogs() {
        return sdk.sdkLogs;
    }

    /** Signs a member in as the login pages and token API would; returns the access token. */
    public String login(String loginId, String password) {
        for (JsonObject u : KankouApis.list(data, "users")) {
            if (KankouApis.str(u, "loginId").equals(loginId) && KankouApis.str(u, "password").equals(password)) {
                return issueToken(KankouApis.str(u, "memberId"));
            }
        }
        return null;
    }

    /** Ends every token issued so far: the next authorized call gets expired_token. */
    public void expireTokens() {
        for (String t : tokenExpiry.keySet()) {
            tokenExpiry.put(t, 0L);
        }
    }

    /** The member that the token belongs to, or null when it is unknown or expired. */
    String member(String token) {
        if (token == null || !tokens.containsKey(token) || tokenExpiry.get(token) < System.currentTimeMillis()) {
            return null;
        }
        return tokens.get(token);
    }

    /** "invalid_token", "expired_token" or null when the token is good. */
    String tokenError(String token) {
        if (token == null || !tokens.containsKey(token)) {
            return "invalid_token";
        }
        return tokenExpiry.get(token) < System.currentTimeMillis() ? "expired_token" : null;
    }

    String issueToken(String memberId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, memberId);
        tokenExpiry.put(token, System.currentTimeMillis() + 3600_000L);
        return token;
    }

    private void serve(HttpExchange ex) throws IOException {
        Res res;
        try {
            Req req = parse(ex);
            requests.add(req);
            Handler h = routes.get(req.path);
            if (h == null) {
                for (Map.Entry<String, Handler> e : prefixRoutes.entrySet()) {
                    if (req.path.startsWith(e.getKey())) {
                        h = e.getValue();
                        break;
                    }
                }
            }
            if (h == null) {
                System.err.println("stand-in server: no API at " + req.method + " " + req.path);
            }
            try {
                res = h == null ? Res.xml("<Error>not found: " + req.path + "</Error>").status(404) : h.handle(req);
            } catch (Refused r) {
                res = r.res;
            }
            req.status = res.status;
        } catch (Exception e) {
            e.printStackTrace();
            res = Res.xml("<Error>" + e + "</Error>").status(500);
        }
        ex.getResponseHeaders().set("Content-Type", res.type);
        for (Map.Entry<String, String> e : res.headers.entrySet()) {
            ex.getResponseHeaders().set(e.getKey(), e.getValue());
        }
        boolean noBody = "HEAD".equals(ex.getRequestMethod()) || res.status == 204;
        ex.sendResponseHeaders(res.status, noBody ? -1 : res.body.length == 0 ? -1 : res.body.length);
        if (!noBody && res.body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(res.body);
            }
        }
        ex.close();
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req req = new Req();
        req.method = ex.getRequestMethod();
        req.path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
        ex.getRequestHeaders().forEach((k, v) -> req.headers.put(k, v.get(0)));
        parseForm(ex.getRequestURI().getRawQuery(), req.params);
        req.body = readAll(ex.getRequestBody());
        String type = req.header("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(req.body, StandardCharsets.UTF_8), req.params);
        } else if (type != null && type.startsWith("multipart/")) {
            parseMultipart(req, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        }
        return req;
    }

    static void parseForm(String s, Map<String, List<String>> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static void parseMultipart(Req req, String boundary) {
        byte[] b = req.body;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') {
                break;
            }
            int headersEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(b, delim, start);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(b, start, headersEnd - start, StandardCharsets.UTF_8);
            int end = next - 2; // the CRLF before the delimiter
            byte[] content = java.util.Arrays.copyOfRange(b, headersEnd + 4, Math.max(headersEnd + 4, end));
            String name = headers.replaceAll("(?s).*?name=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=") || headers.contains("application/octet-stream") || headers.contains("image/")) {
                req.files.put(name, content);
            } else {
                req.params.computeIfAbsent(name, x -> new ArrayList<>()).add(new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] b, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= b.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (b[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
