// Stand-in for the app's back-end server (its HTTP API and the h5 pages the app opens), which can't
// be had: a small HTTP server on 127.0.0.1 that keeps what the app sends and answers from that.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * The server stand-in. Replies use the envelope that the app's clients parse (WbgResponse,
 * BaseCallBack): {"status":"0","message":"","data":...} for success, {"status":"<code>",
 * "message":"<text>"} for an error, HTTP 401 for a token that the server does not know.
 *
 * <p>How a part adds its calls: write stubs/server/&lt;Part&gt;Routes.java, a public class
 * server.&lt;Part&gt;Routes with a public no-argument constructor that implements
 * {@link Routes}; its register(server) calls {@link #on} once per call of the part's jobs, e.g.
 * <pre>
 *   server.on("GET", "crm/customers/{id}", call -&gt; server.find("customers", "id", call.path("id")));
 * </pre>
 * The server loads the classes named in {@link #PARTS} when it is made (absent ones are skipped),
 * so no shared file is edited. A path is written without host and leading "/"; a segment in braces
 * matches any one segment (read it with call.path(name)), a last segment "*" matches the rest, and
 * method "*" matches every method. Where several match, literal segments win over "{name}" ones and
 * both over a "*" tail; a later route for the same method and path replaces an earlier one.
 *
 * <p>What a handler returns becomes the envelope's data (a JsonElement as it is, anything else
 * through Gson, null for none); throwing {@link Fail} gives the error envelope; returning
 * {@link #raw} gives a page, a file or a redirect as it is.
 *
 * <p>State: everything the server keeps lives in this object, in tables of JSON rows:
 * table(name) is the live list of rows, insert(name, row) adds a row and gives it a new string "id",
 * find(name, key, value) looks one up. Handlers run one at a time, so they may read and change the
 * tables without locks. Accounts, companies and their members are what the app's own flows create
 * (CoreRoutes: the free-trial registration page, joining by invitation); nothing is seeded.
 * call.user() is the member row whose session the call's bearer token names (see newSession).
 * Every call the app made is kept (calls(), lastCall(method, path)) for tests to look at.
 *
 * <p>Start by hand for a try of the app: java -cp &lt;classes&gt;:&lt;gson jar&gt; server.StandInServer 8080
 */
public class StandInServer {

    /**
     * The parts whose server.&lt;Part&gt;Routes classes are loaded, in this order.
     */
    public static final String[] PARTS = {"Core", "Sdk", "Design", "Social", "Field", "Crm", "Projects", "Files",
            "Work", "Meeting", "Oldapp", "Oldmail", "Oldscreens"};

    /**
     * What a part implements to add its calls.
     */
    public interface Routes {
        void register(StandInServer server);
    }

    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /**
     * Thrown by a handler: the app receives {"status": status, "message": message}.
     */
    public static class Fail extends RuntimeException {
        public final String status;

        public Fail(String status, String message) {
            super(message);
            this.status = status;
        }
    }

    /**
     * A reply sent as it is.
     */
    public static class Raw {
        final int code;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Raw(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        public Raw header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    public static Raw raw(int code, String type, String body) {
        return new Raw(code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    public static Raw raw(int code, String type, byte[] body) {
        return new Raw(code, type, body);
    }

    /**
     * One request the app sent.
     */
    public class Call {
        public final String method;
        /** The path without leading "/" and query. */
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        public final String body;
        /** The body as it came, for what isn't text (an uploaded picture). */
        public final byte[] bytes;
        final Map<String, String> pathParams = new HashMap<>();

        Call(String method, String path, Map<String, String> query, Map<String, String> headers, byte[] bytes) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.bytes = bytes;
            this.body = new String(bytes, StandardCharsets.UTF_8);
        }

        public String path(String name) {
            return pathParams.get(name);
        }

        public String query(String name) {
            return query.get(name);
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        /**
         * The body as a JSON object; an empty object when the body is none.
         */
        public JsonObject json() {
            JsonElement element = jsonElement();
            return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        }

        public JsonElement jsonElement() {
            try {
                JsonElement element = new JsonParser().parse(body);
                return element == null ? JsonNull.INSTANCE : element;
            } catch (RuntimeException e) {
                return JsonNull.INSTANCE;
            }
        }

        /**
         * A field of a form-encoded body (or of the query).
         */
        public String form(String name) {
            Map<String, String> fields = parseQuery(body);
            return fields.containsKey(name) ? fields.get(name) : query.get(name);
        }

        /**
         * The string value of a field of the JSON body, of the form body or of the query; null if none.
         */
        public String param(String name) {
            JsonObject json = json();
            if (json.has(name) && !json.get(name).isJsonNull()) {
                JsonElement value = json.get(name);
                return value.isJsonPrimitive() ? value.getAsString() : value.toString();
            }
            return form(name);
        }

        public String token() {
            String auth = header("Authorization");
            return auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
        }

        /**
         * The member row of the caller's session, or null.
         */
        public JsonObject user() {
            JsonObject session = find("sessions", "token", token());
            return session == null ? null : find("users", "id", str(session, "userId"));
        }

        /**
         * The member row of the caller's session; a 401 reply when there is none.
         */
        public JsonObject requireUser() {
            JsonObject user = user();
            if (user == null) {
                throw new Unauthorized();
            }
            return user;
        }

        @Override
        public String toString() {
            return method + " " + path + (body.isEmpty() ? "" : " " + body);
        }
    }

    static class Unauthorized extends RuntimeException {
    }

    private static class Route {
        final String method;
        final String[] segments;

        Route(String method, String path) {
            this.method = method;
            this.segments = normalize(path).split("/");
        }

        int rank() {
            String all = String.join("/", segments);
            return (segments[segments.length - 1].equals("*") ? 2 : 0) + (all.contains("{") ? 1 : 0);
        }

        boolean matches(String method, String path, Map<String, String> params) {
            if (!this.method.equals("*") && !this.method.equalsIgnoreCase(method)) {
                return false;
            }
            String[] parts = path.split("/");
            for (int i = 0; i < segments.length; i++) {
                if (segments[i].equals("*") && i == segments.length - 1) {
                    return true;
                }
                if (i >= parts.length) {
                    return false;
                }
                if (segments[i].startsWith("{") && segments[i].endsWith("}")) {
                    params.put(segments[i].substring(1, segments[i].length() - 1), parts[i]);
                } else if (!segments[i].equals(parts[i])) {
                    return false;
                }
            }
            return parts.length == segments.length;
        }
    }

    private final Gson gson = new Gson();
    private final Map<Route, Handler> routes = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());
    private HttpServer http;
    private MqttBroker mqtt;
    private long nextId = 1001;

    /**
     * A server with the routes of every part present; not yet listening.
     */
    public StandInServer() {
        for (String part : PARTS) {
            try {
                Class<?> type = Class.forName("server." + part + "Routes");
                ((Routes) type.getDeclaredConstructor().newInstance()).register(this);
            } catch (ClassNotFoundException e) {
                // this part has no calls yet
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot load server." + part + "Routes", e);
            }
        }
    }

    /**
     * Listens on 127.0.0.1 at the port (0 picks a free one).
     */
    public StandInServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        mqtt = new MqttBroker(this).start();
        return this;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
        if (mqtt != null) {
            mqtt.stop();
        }
    }

    /**
     * The MQTT broker started beside the server (the push channel the login settings name).
     */
    public MqttBroker mqtt() {
        return mqtt;
    }

    /**
     * The base URL, e.g. "http://127.0.0.1:8080/".
     */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void on(String method, String path, Handler handler) {
        Route route = new Route(method, path);
        for (Route old : new ArrayList<>(routes.keySet())) {
            if (old.method.equals(route.method) && String.join("/", old.segments).equals(String.join("/", route.segments))) {
                routes.remove(old);
            }
        }
        routes.put(route, handler);
    }

    public synchronized List<JsonObject> table(String name) {
        List<JsonObject> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(name, rows);
        }
        return rows;
    }

    /**
     * Adds the row, with a new "id" unless it has one.
     */
    public synchronized JsonObject insert(String table, JsonObject row) {
        if (!row.has("id")) {
            row.addProperty("id", newId());
        }
        table(table).add(row);
        return row;
    }

    public synchronized String newId() {
        return String.valueOf(nextId++);
    }

    /**
     * The first row whose field has the value (compared as strings), or null.
     */
    public synchronized JsonObject find(String table, String key, String value) {
        for (JsonObject row : table(table)) {
            if (value != null && value.equals(str(row, key))) {
                return row;
            }
        }
        return null;
    }

    /**
     * The first row whose field has the value; a new row {key: value} added to the table when
     * there is none.
     */
    public synchronized JsonObject findOrAdd(String table, String key, String value) {
        JsonObject row = find(table, key, value);
        if (row == null) {
            row = new JsonObject();
            row.addProperty(key, value);
            insert(table, row);
        }
        return row;
    }

    public synchronized List<JsonObject> findAll(String table, String key, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject row : table(table)) {
            if (value != null && value.equals(str(row, key))) {
                found.add(row);
            }
        }
        return found;
    }

    /**
     * The row of the table with the id; the error reply (status, message) when there is none.
     */
    public synchronized JsonObject findById(String table, String id, String status, String message) {
        JsonObject row = find(table, "id", id);
        if (row == null) {
            throw new Fail(status, message);
        }
        return row;
    }

    /**
     * The row of the table with the id in the member's company; the error reply (status, message)
     * when there is none.
     */
    public synchronized JsonObject findInOrg(String table, String id, JsonObject me, String status, String message) {
        JsonObject row = find(table, "id", id);
        if (row == null || !str(row, "orgId").equals(str(me, "orgId"))) {
            throw new Fail(status, message);
        }
        return row;
    }

    /**
     * Opens a session for the member row and gives its access token.
     */
    public synchronized String newSession(JsonObject user) {
        JsonObject session = new JsonObject();
        session.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        session.addProperty("userId", str(user, "id"));
        insert("sessions", session);
        return str(session, "token");
    }

    /**
     * The JSON tree of any value (Gson).
     */
    public JsonElement toJson(Object value) {
        return value instanceof JsonElement ? (JsonElement) value : gson.toJsonTree(value);
    }

    /**
     * A row's field as a string, or null.
     */
    public static String str(JsonObject row, String key) {
        JsonElement value = row == null ? null : row.get(key);
        return value == null || value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    /**
     * Bytes as a row keeps them (JSON holds text): each char is one byte (ISO-8859-1).
     */
    public static String chars(byte[] bytes) {
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    /**
     * The bytes that a row's field keeps (see chars); none when the row or field is absent.
     */
    public static byte[] bytes(JsonObject row, String key) {
        String chars = str(row, key);
        return chars == null ? new byte[0] : chars.getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * The error reply (status, message) unless the row's field names the member.
     */
    public static void requireBy(JsonObject me, JsonObject row, String field, String status, String message) {
        if (!str(me, "id").equals(str(row, field))) {
            throw new Fail(status, message);
        }
    }

    /**
     * Whether the member row has the company administrator's role ("1").
     */
    public static boolean isAdmin(JsonObject user) {
        JsonElement roles = user.get("roles");
        return roles != null && roles.toString().contains("\"1\"");
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * The object {key: value}.
     */
    public static JsonObject objectOf(String key, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(key, value);
        return object;
    }

    public static JsonObject objectOf(String key, String value) {
        JsonObject object = new JsonObject();
        object.addProperty(key, value);
        return object;
    }

    public static JsonObject objectOf(String key, Number value) {
        JsonObject object = new JsonObject();
        object.addProperty(key, value);
        return object;
    }

    public static JsonObject objectOf(String key, Boolean value) {
        JsonObject object = new JsonObject();
        object.addProperty(key, value);
        return object;
    }

    /**
     * The page reply {"items": items, "total": total}.
     */
    public static JsonObject pageReply(JsonElement items, Number total) {
        JsonObject data = objectOf("items", items);
        data.addProperty("total", total);
        return data;
    }

    /**
     * Sets each field of the fields on the row.
     */
    public static void merge(JsonObject row, JsonObject fields) {
        for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
            row.add(field.getKey(), field.getValue());
        }
    }

    public List<Call> calls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    /**
     * The last call of the method (or "*") whose path matches the pattern (as in on()), or null.
     */
    public Call lastCall(String method, String path) {
        Route route = new Route(method, path);
        List<Call> all = calls();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (route.matches(all.get(i).method, all.get(i).path, new HashMap<String, String>())) {
                return all.get(i);
            }
        }
        return null;
    }

    private static String normalize(String path) {
        String p = path.replaceAll("/{2,}", "/");
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        return p;
    }

    static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty() || query.startsWith("{") || query.startsWith("[")) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                // a malformed pair is left out
            }
        }
        return map;
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] bytes;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) > 0; ) {
                buffer.write(chunk, 0, n);
            }
            bytes = buffer.toByteArray();
        }
        Map<String, String> headers = new HashMap<>();
        for (Map.Entry<String, List<String>> entry : exchange.getRequestHeaders().entrySet()) {
            headers.put(entry.getKey().toLowerCase(), entry.getValue().get(0));
        }
        Call call = new Call(exchange.getRequestMethod(), normalize(exchange.getRequestURI().getRawPath()),
                parseQuery(exchange.getRequestURI().getRawQuery()), headers, bytes);
        calls.add(call);
        Raw reply = answer(call);
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().add(header.getKey(), header.getValue());
        }
        exchange.getResponseHeaders().add("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private synchronized Raw answer(Call call) {
        try {
            for (int pass = 0; pass < 4; pass++) {
                for (Map.Entry<Route, Handler> entry : routes.entrySet()) {
                    // exact segments before "{name}" ones, and both before a "*" tail
                    if (entry.getKey().rank() != pass) {
                        continue;
                    }
                    call.pathParams.clear();
                    if (!entry.getKey().matches(call.method, call.path, call.pathParams)) {
                        continue;
                    }
                    Object data = entry.getValue().handle(call);
                    if (data instanceof Raw) {
                        return (Raw) data;
                    }
                    JsonObject envelope = new JsonObject();
                    envelope.addProperty("status", "0");
                    envelope.addProperty("message", "");
                    if (data != null) {
                        envelope.add("data", toJson(data));
                    }
                    return json(200, envelope);
                }
            }
            System.err.println("stand-in: no route for " + call);
            return json(404, error("404", "no stand-in route for " + call.method + " " + call.path));
        } catch (Fail e) {
            return json(200, error(e.status, e.getMessage()));
        } catch (Unauthorized e) {
            return json(401, error("401", "unauthorized"));
        } catch (Exception e) {
            e.printStackTrace();
            return json(500, error("500", String.valueOf(e)));
        }
    }

    private static JsonObject error(String status, String message) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("status", status);
        envelope.addProperty("message", message);
        return envelope;
    }

    private static Raw json(int code, JsonObject body) {
        return raw(code, "application/json; charset=utf-8", body.toString());
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in server at " + server.url() + ", MQTT broker at " + server.mqtt().uri());
    }
}
