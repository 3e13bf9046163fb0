// Backend stand-in: the merchant app's server on 127.0.0.1, over the JDK's HTTP server and Gson.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * Serves every endpoint the app calls from the records of a {@link Store}. Start with {@link #start(int)}
 * (0 = a free port); the data file is the system property {@code stubserver.data}, else
 * {@code stubs/server/data.json} under the working directory.
 */
public final class BackendServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** Called with the new order (OrderCard shape) each time the customer side places one. */
    public static volatile Consumer<JsonObject> onNewOrder;

    /** The server's records; lock on it to read them while the server runs. */
    public final Store store;
    private final HttpServer http;
    private final ExecutorService pool;
    private final Api api;

    private BackendServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
        this.api = new Api(store);
        this.pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    public static BackendServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        Path file = Paths.get(System.getProperty("stubserver.data", "stubs/server/data.json"));
        Store store;
        try {
            store = Store.load(file, url);
        } catch (IOException | RuntimeException e) {
            http.stop(0);
            throw e instanceof IOException ? (IOException) e : new IOException("cannot load " + file + ": " + e, e);
        }
        BackendServer s = new BackendServer(http, store);
        http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer s = start(port);
        s.attach(PushServer.start(PUSH_PORT));
        System.out.println(s.url());
    }

    /** The port the app's push client connects to (fixed in the app). */
    public static final int PUSH_PORT = 9000;

    private volatile PushServer push;

    /**
     * Joins the push end: each customer order is pushed as message 100 (104 for a dine-in order)
     * to the aliases of its restaurant's logins, POST stub/push sends any message type, and POST
     * stub/expire drops the tokens of a loginId (its next call gets 4002).
     */
    public void attach(PushServer push) {
        this.push = push;
        onNewOrder = order -> push(order.get("restaurantId").getAsString(),
                "newOrder" + order.get("orderTransactionId").getAsString() + "_" + System.currentTimeMillis(),
                "scan_tastech".equals(order.get("orderType").getAsString()) ? 104 : 100, "New order",
                "New order " + order.get("orderSn").getAsString());
    }

    /** Pushes a message to every alias that logins of restaurantId bind; the count of deliveries. */
    public int push(String restaurantId, String msgId, int messageType, String title, String content) {
        java.util.Set<String> aliases = new java.util.HashSet<>();
        synchronized (store) {
            for (JsonObject a : store.list("accounts", a -> restaurantId.equals(a.get("restaurantId").getAsString()))) {
                aliases.add(a.get("jpushAlias").getAsString());
            }
        }
        int n = 0;
        for (String alias : aliases) {
            if (push != null && push.push(alias, msgId, messageType, title, content)) n++;
        }
        return n;
    }

    // ---------- requests ----------

    /** One request: query, JSON body, form fields and uploaded files, and the caller's account. */
    static final class Req {
        String method, path, token;
        final Map<String, String> query = new LinkedHashMap<>();
        final Map<String, String> form = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        JsonElement body = JsonNull.INSTANCE;
        JsonObject account;

        /** A parameter from the query, the JSON body or the form; null when absent. */
        String p(String k) {
            if (query.containsKey(k)) return query.get(k);
            if (body.isJsonObject() && body.getAsJsonObject().has(k)) {
                JsonElement e = body.getAsJsonObject().get(k);
                if (e.isJsonNull()) return null;
                return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            return form.get(k);
        }

        String p(String k, String dflt) {
            String v = p(k);
            return v == null ? dflt : v;
        }

        int i(String k, int dflt) {
            try {
                String v = p(k);
                return v == null || v.isBlank() ? dflt : (int) Double.parseDouble(v.trim());
            } catch (NumberFormatException e) {
                return dflt;
            }
        }

        JsonObject obj() {
            return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        }

        /** A parameter that carries JSON text (GET params such as categoryInfo), parsed. */
        JsonElement json(String k) {
            String v = p(k);
            if (v == null || v.isBlank()) throw new ApiError("Missing parameter " + k);
            try {
                return JsonParser.parseString(v);
            } catch (RuntimeException e) {
                throw new ApiError("Bad JSON in " + k);
            }
        }

        /** The caller's restaurant: the restaurantId parameter, else the account's. */
        String rid() {
            String v = p("restaurantId");
            if (v == null || v.isBlank()) v = account == null ? "" : Store.s(account, "restaurantId");
            return v;
        }
    }

    /** A failure answered with the error envelope. */
    static final class ApiError extends RuntimeException {
        final String code;

        ApiError(String message) {
            this("0", message);
        }

        ApiError(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = parse(ex);
            if ("GET".equals(r.method) && r.path.startsWith("files/")) {
                byte[] f = store.files.get(r.path.substring(6));
                if (f == null) send(ex, 404, envelope("0", "No such file", JsonNull.INSTANCE));
                else sendBytes(ex, 200, contentType(r.path), f);
                return;
            }
            JsonObject reply;
            JsonObject placed = null;
            synchronized (store) {
                if (r.path.equals("stub/push")) {
                    int type = r.i("messageType", 100);
                    String msgId = r.p("msgId", "msg" + type + "_" + System.currentTimeMillis());
                    reply = ok(new com.google.gson.JsonPrimitive(push(r.p("restaurantId", ""), msgId, type,
                            r.p("title", ""), r.p("content", ""))));
                } else if (r.path.equals("stub/expire")) {
                    String login = r.p("loginId", "");
                    int before = store.tokens.size();
                    store.tokens.values().removeIf(acc -> login.equals(Store.s(acc, "loginId")));
                    reply = ok(new com.google.gson.JsonPrimitive(before - store.tokens.size()));
                } else if (r.path.equals("stub/order")) {
                    try {
                        placed = api.placeOrder(r.obj());
                        reply = ok(Store.out(placed));
                    } catch (ApiError e) {
                        reply = envelope(e.code, e.getMessage(), JsonNull.INSTANCE);
                    }
                } else reply = dispatch(r);
            }
            Consumer<JsonObject> hook = onNewOrder;
            if (placed != null && hook != null) hook.accept(Store.out(placed).getAsJsonObject());
            send(ex, reply == null ? 404 : 200, reply == null ? envelope("0", "No such endpoint: " + r.path, JsonNull.INSTANCE) : reply);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, envelope("0", "Server error: " + e, JsonNull.INSTANCE));
        } finally {
            ex.close();
        }
    }

    private JsonObject dispatch(Req r) {
        try {
            Api.Handler h = api.routes.get(r.path);
            if (h == null) return null;
            if (!Api.PUBLIC.contains(r.path)) {
                r.account = r.token == null ? null : store.tokens.get(r.token);
                if (r.account == null) return envelope("4002", "Access Denied", null);
            }
            return ok(Store.out(h.handle(r)));
        } catch (ApiError e) {
            return envelope(e.code, e.getMessage(), JsonNull.INSTANCE);
        }
    }

    static JsonObject ok(JsonElement data) {
        return envelope("1", "success", data);
    }

    /** {code, message, data}; a null data leaves the key out (the 4002 answer). */
    static JsonObject envelope(String code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        if (data != null) o.add("data", data);
        return o;
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase();
        String p = ex.getRequestURI().getRawPath();
        while (p.startsWith("/")) p = p.substring(1);
        r.path = URLDecoder.decode(p.replaceAll("/{2,}", "/"), StandardCharsets.UTF_8);
        decodeForm(ex.getRequestURI().getRawQuery(), r.query);
        byte[] raw = ex.getRequestBody().readAllBytes();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        ct = ct == null ? "" : ct.toLowerCase();
        if (ct.startsWith("multipart/form-data")) {
            multipart(raw, ex.getRequestHeaders().getFirst("Content-Type"), r);
        } else if (ct.startsWith("application/x-www-form-urlencoded")) {
            decodeForm(new String(raw, StandardCharsets.UTF_8), r.form);
        } else if (raw.length > 0) {
            try {
                r.body = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                r.body = JsonNull.INSTANCE;
            }
        }
        String tok = ex.getRequestHeaders().getFirst("accessToken");
        if (tok == null || tok.isEmpty()) tok = r.query.get("accessToken");
        if ((tok == null || tok.isEmpty()) && r.body.isJsonObject() && r.body.getAsJsonObject().has("accessToken"))
            tok = Store.s(r.body.getAsJsonObject(), "accessToken");
        if ((tok == null || tok.isEmpty())) tok = r.form.get("accessToken");
        r.token = tok == null || tok.isEmpty() ? null : tok;
        return r;
    }

    private static void decodeForm(String q, Map<String, String> into) {
        if (q == null || q.isEmpty()) return;
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.put(k, v);
        }
    }

    /** Splits a multipart/form-data body into form fields and files. */
    private static void multipart(byte[] raw, String contentType, Req r) {
        String boundary = null;
        for (String part : contentType.split(";")) {
            part = part.trim();
            if (part.toLowerCase().startsWith("boundary=")) boundary = part.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        String body = new String(raw, StandardCharsets.ISO_8859_1);
        String delim = "--" + boundary;
        int pos = body.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (body.startsWith("--", start)) break;
            int next = body.indexOf(delim, start);
            if (next < 0) break;
            String section = body.substring(start, next);
            if (section.startsWith("\r\n")) section = section.substring(2);
            if (section.endsWith("\r\n")) section = section.substring(0, section.length() - 2);
            int hdrEnd = section.indexOf("\r\n\r\n");
            if (hdrEnd >= 0) {
                String headers = section.substring(0, hdrEnd);
                String content = section.substring(hdrEnd + 4);
                String name = attr(headers, "name"), filename = attr(headers, "filename");
                if (name != null) {
                    if (filename != null) {
                        r.files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
                        r.fileNames.put(name, filename);
                    } else {
                        r.form.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                    }
                }
            }
            pos = next;
        }
    }

    private static String attr(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".gif")) return "image/gif";
        if (p.endsWith(".webp")) return "image/webp";
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int status, JsonObject reply) throws IOException {
        sendBytes(ex, status, "application/json;charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }
}
