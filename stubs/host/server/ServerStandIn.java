/*
 * Stand-in for the department's server (configuration server, REST API, file store and web pages)
 * that the app reaches through service.AppHelper. It listens on 127.0.0.1 only, starts from the
 * small data file server/seed.json (departments, branding and settings, schools, staff, class
 * sections, students, users with passwords, rosters, punch types, menus, leave types) and keeps in
 * memory what the app sends; uploaded files go to a file store in a temporary folder.
 *
 * This class is the core: start/stop, routing, JSON helpers, bearer-token sign-in, the AES
 * decryption of passwords and PINs (the settings of stubs/keys/keys.c: RIIMS_AES_ALGORITHM,
 * RIIMS_AES_KEY, RIIMS_AES_IV with the same defaults), the file store and the kept state. Each
 * domain has its own routes class: AccountRoutes, StaffRoutes, StudentRoutes, LeaveRoutes.
 *
 * Alone:  java -cp target/test-classes:target/classes:$(cat target/cp.txt) server.ServerStandIn
 * (port from RIIMS_PORT, default 8765; see the README's "Server stand-in").
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ServerStandIn {

    /** One HTTP request as the handlers see it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> pathParams = new HashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public final byte[] body;
        /** The signed-in user of the bearer token (or of the "token" cookie on web pages), else null. */
        public JsonObject user;

        Request(String method, String path, Map<String, String> query, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        /** The query parameter, or "" when absent. */
        public String query(String name) {
            String value = query.get(name);
            return value == null ? "" : value;
        }

        /** The JSON object of the body; {} when the body is empty. */
        public JsonObject json() {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        }

        /** The value of a cookie of the Cookie header, or "" when absent. */
        public String cookie(String name) {
            String header = headers.getOrDefault("cookie", "");
            for (String part : header.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0 && part.substring(0, eq).trim().equals(name)) {
                    return part.substring(eq + 1).trim();
                }
            }
            return "";
        }
    }

    /** An HTTP reply. */
    public static final class Reply {
        public final int status;
        public final String type;
        public final byte[] body;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** Answers one route. */
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    /** Who may call a route. */
    public enum Access { OPEN, TOKEN, COOKIE }

    private static final class Route {
        final String method;
        final String[] parts;
        final Access access;
        final Handler handler;

        Route(String method, String pattern, Access access, Handler handler) {
            this.method = method;
            this.parts = pattern.replaceAll("^/+", "").split("/");
            this.access = access;
            this.handler = handler;
        }

        boolean matches(Request request) {
            if (!method.equals(request.method)) {
                return false;
            }
            String[] actual = request.path.replaceAll("^/+", "").split("/");
            boolean tail = parts[parts.length - 1].equals("**");
            if (tail ? actual.length < parts.length : actual.length != parts.length) {
                return false;
            }
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < parts.length; i++) {
                if (tail && i == parts.length - 1) {
                    params.put("**", String.join("/", java.util.Arrays.copyOfRange(actual, i, actual.length)));
                } else if (parts[i].startsWith("{") && parts[i].endsWith("}")) {
                    params.put(parts[i].substring(1, parts[i].length() - 1), actual[i]);
                } else if (!parts[i].equals(actual[i])) {
                    return false;
                }
            }
            request.pathParams.clear();
            request.pathParams.putAll(params);
            return true;
        }
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final List<Route> routes = new ArrayList<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final JsonObject seed;
    private JsonObject data;
    private Path store;
    private HttpServer http;
    private ExecutorService executor;

    public final AccountRoutes account;
    public final StaffRoutes staff;
    public final StudentRoutes students;
    public final LeaveRoutes leaves;

    public ServerStandIn() {
        try (InputStream in = ServerStandIn.class.getResourceAsStream("seed.json")) {
            if (in == null) {
                throw new IllegalStateException("server/seed.json is not on the class path");
            }
            seed = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        data = seed.deepCopy();
        account = new AccountRoutes(this);
        staff = new StaffRoutes(this);
        students = new StudentRoutes(this);
        leaves = new LeaveRoutes(this);
        route("GET", "storage/{bucket}/**", Access.OPEN, this::serveFile);
    }

    // ------------------------------------------------------------------ start and stop

    /** Starts on 127.0.0.1:port (0 = a free port) with the seed's state and an empty file store. */
    public synchronized ServerStandIn start(int port) {
        try {
            store = Files.createTempDirectory("riims-store");
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // One thread: the handlers see and change the state one request at a time.
        executor = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "riims-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this::exchange);
        http.start();
        log("RIIMS server stand-in listening on " + baseUrl());
        return this;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:port (no trailing slash). */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** An address on this server: url("pages/help") = http://127.0.0.1:port/pages/help. */
    public String url(String path) {
        return baseUrl() + "/" + path.replaceAll("^/+", "");
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
            try (Stream<Path> files = Files.walk(store)) {
                files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            } catch (IOException e) {
                // the temporary folder stays
            }
        }
    }

    public static void main(String[] args) throws Exception {
        String port = System.getenv("RIIMS_PORT");
        ServerStandIn server = new ServerStandIn().start(port == null || port.isEmpty() ? 8765 : Integer.parseInt(port));
        System.out.println("RIIMS server stand-in port " + server.port());
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ routing

    /** Adds a route; pattern parts in braces are path parameters, a last part "**" takes the rest. */
    public void route(String method, String pattern, Access access, Handler handler) {
        routes.add(new Route(method, pattern, access, handler));
    }

    private void exchange(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Map<String, String> query = new LinkedHashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    String name = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    query.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
                }
            }
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), query,
                    exchange.getRequestBody().readAllBytes());
            exchange.getRequestHeaders().forEach((name, values) -> request.headers.put(name.toLowerCase(), String.join(";", values)));
            reply = dispatch(request);
        } catch (Exception e) {
            e.printStackTrace();
            reply = json(500, status("fail", "Internal server error: " + e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply dispatch(Request request) throws Exception {
        for (Route route : routes) {
            if (!route.matches(request)) {
                continue;
            }
            if (route.access == Access.TOKEN) {
                String header = request.headers.getOrDefault("authorization", "");
                request.user = header.startsWith("Bearer ") ? userOfToken(header.substring(7).trim()) : null;
                if (request.user == null) {
                    return json(401, status("fail", "Unauthorized: sign in again"));
                }
            } else if (route.access == Access.COOKIE) {
                request.user = userOfToken(request.cookie("token"));
                if (request.user == null) {
                    return html(401, "<html><body><h3>Session expired</h3><p>Sign in to the app again.</p></body></html>");
                }
            }
            return route.handler.handle(request);
        }
        return json(404, status("fail", "No such address: " + request.method + " " + request.path));
    }

    // ------------------------------------------------------------------ replies and JSON helpers

    public static Reply json(JsonElement body) {
        return json(200, body);
    }

    public static Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    public static Reply html(int status, String page) {
        return new Reply(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** {"status": status, "message": message} (status a String, or a Number when it parses as one: see obj). */
    public static JsonObject status(Object status, String message) {
        return obj("status", status, "message", message);
    }

    /** A JSON object from name/value pairs; values are JsonElements, Strings, Numbers, Booleans or null. */
    public static JsonObject obj(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            object.add((String) pairs[i], element(pairs[i + 1]));
        }
        return object;
    }

    public static JsonElement element(Object value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        } else if (value instanceof JsonElement) {
            return (JsonElement) value;
        } else if (value instanceof Number) {
            return new JsonPrimitive((Number) value);
        } else if (value instanceof Boolean) {
            return new JsonPrimitive((Boolean) value);
        }
        return new JsonPrimitive(value.toString());
    }

    /** The member as a String ("" when absent or null); numbers give their plain text. */
    public static String str(JsonObject object, String name) {
        JsonElement value = object == null ? null : object.get(name);
        return value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    /** The member as a long (0 when absent or not a number). */
    public static long num(JsonObject object, String name) {
        return num(str(object, name));
    }

    /** The text as a long (0 when it is not a number). */
    public static long num(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(text.trim());
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    /** Copies the named members of from into a new object (absent ones as ""). */
    public static JsonObject pick(JsonObject from, String... names) {
        JsonObject out = new JsonObject();
        for (String name : names) {
            out.add(name, from.has(name) ? from.get(name) : new JsonPrimitive(""));
        }
        return out;
    }

    public static void log(String line) {
        System.out.println("[riims-server] " + line);
    }

    // ------------------------------------------------------------------ kept state

    /** The seed as loaded (read only). */
    public JsonObject seed() {
        return seed;
    }

    /** The kept state: a copy of the seed that the routes change as the app sends data. */
    public JsonObject data() {
        return data;
    }

    /** A top-level array of the state (created empty when missing). */
    public JsonArray table(String name) {
        if (!data.has(name) || !data.get(name).isJsonArray()) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    /** The first object of the table whose member equals value (compared as text), else null. */
    public JsonObject find(String table, String member, Object value) {
        for (JsonElement row : table(table)) {
            if (row.isJsonObject() && str(row.getAsJsonObject(), member).equals(String.valueOf(value))) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    /** All objects of the table whose member equals value (compared as text). */
    public List<JsonObject> where(String table, String member, Object value) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement row : table(table)) {
            if (row.isJsonObject() && str(row.getAsJsonObject(), member).equals(String.valueOf(value))) {
                rows.add(row.getAsJsonObject());
            }
        }
        return rows;
    }

    /** The next free value of a numeric id member of the table. */
    public long nextId(String table, String member) {
        long max = 0;
        for (JsonElement row : table(table)) {
            max = Math.max(max, num(row.getAsJsonObject(), member));
        }
        return max + 1;
    }

    /**
     * The day (yyyy-MM-dd) of a time as the app sends it: "yyyy-MM-dd[ HH:mm:ss]", "dd-MM-yyyy[ ...]",
     * "dd/MM/yyyy[ ...]" or epoch milliseconds; "" when none of these.
     */
    public static String dayOf(String text) {
        String t = text == null ? "" : text.trim();
        if (t.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
            return t.substring(0, 10);
        } else if (t.matches("\\d{2}[-/]\\d{2}[-/]\\d{4}.*")) {
            return t.substring(6, 10) + "-" + t.substring(3, 5) + "-" + t.substring(0, 2);
        } else if (t.matches("\\d{11,}")) {
            return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(Long.parseLong(t)));
        }
        return "";
    }

    /** The time of day (HH:mm:ss) of a time as the app sends it (see dayOf); "" when it has none. */
    public static String timeOf(String text) {
        String t = text == null ? "" : text.trim();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d{1,2}):(\\d{2})(?::(\\d{2}))?").matcher(t.length() > 10 ? t.substring(10) : "");
        if (m.find()) {
            return String.format("%02d:%s:%s", Integer.parseInt(m.group(1)), m.group(2), m.group(3) == null ? "00" : m.group(3));
        } else if (t.matches("\\d{11,}")) {
            return new java.text.SimpleDateFormat("HH:mm:ss").format(new java.util.Date(Long.parseLong(t)));
        }
        return "";
    }

    /** Today as yyyy-MM-dd. */
    public static String today() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
    }

    // ------------------------------------------------------------------ sign-in tokens

    /** A new random access token for the user (sno). */
    public String issueToken(JsonObject user) {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        tokens.put(token, str(user, "sno"));
        return token;
    }

    /** The user of a token, or null. */
    public JsonObject userOfToken(String token) {
        String sno = token == null ? null : tokens.get(token);
        return sno == null ? null : find("users", "sno", sno);
    }

    /** A random code of the given number of digits (no leading zero: screens may read it as a number). */
    public static String randomDigits(int digits) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            code.append(i == 0 ? 1 + RANDOM.nextInt(9) : RANDOM.nextInt(10));
        }
        return code.toString();
    }

    // ------------------------------------------------------------------ passwords and PINs

    /** Decrypts what AppHelper.encrypt made (Base64 of AES), or null when it is not such a text. */
    public static String decrypt(String base64) {
        try {
            Cipher cipher = Cipher.getInstance(setting("RIIMS_AES_ALGORITHM", "AES/CBC/PKCS5Padding"));
            SecretKeySpec key = new SecretKeySpec(setting("RIIMS_AES_KEY", "riims-local-key1").getBytes(StandardCharsets.UTF_8), "AES");
            IvParameterSpec iv = new IvParameterSpec(setting("RIIMS_AES_IV", "riims-local-iv-1").getBytes(StandardCharsets.UTF_8));
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static String setting(String name, String fallback) {
        String value = System.getenv(name);
        return value != null ? value : fallback;
    }

    // ------------------------------------------------------------------ file store

    /** Base of the file store: <storage base>/<bucket>/<key> (the config's minioBaseUrl). */
    public String storageUrl() {
        return url("storage");
    }

    /** The address of a stored object. */
    public String fileUrl(String bucket, String key) {
        return storageUrl() + "/" + bucket + "/" + key;
    }

    /** Stores bytes as bucket/key (replacing any earlier object). */
    public void putFile(String bucket, String key, byte[] bytes) {
        try {
            Path file = fileOf(bucket, key);
            Files.createDirectories(file.getParent());
            Files.write(file, bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The stored bytes of bucket/key, or null. */
    public byte[] file(String bucket, String key) {
        try {
            Path file = fileOf(bucket, key);
            return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
        } catch (IOException e) {
            return null;
        }
    }

    private Path fileOf(String bucket, String key) {
        Path file = store.resolve(bucket).resolve(key.replaceAll("^/+", "")).normalize();
        if (!file.startsWith(store.resolve(bucket))) {
            throw new IllegalArgumentException("bad object key " + key);
        }
        return file;
    }

    /**
     * Stores the group .dat of bucket/key as the concatenation of the members' .dat files (each a
     * face SDK memory file, which may be concatenated) and returns the time of its last change in
     * milliseconds; unchanged content keeps its time. No member files: no group file, time 0.
     */
    public long storeGroupDat(String bucket, String key, List<byte[]> memberDats) {
        if (memberDats.isEmpty()) {
            try {
                Files.deleteIfExists(fileOf(bucket, key));
            } catch (IOException e) {
                // nothing stored
            }
            groupTimes.remove(bucket + "/" + key);
            return 0;
        }
        ByteArrayOutputStream group = new ByteArrayOutputStream();
        for (byte[] dat : memberDats) {
            group.writeBytes(dat);
            if (dat.length > 0 && dat[dat.length - 1] != '\n') {
                group.write('\n');
            }
        }
        byte[] bytes = group.toByteArray();
        byte[] old = file(bucket, key);
        Long time = groupTimes.get(bucket + "/" + key);
        if (old == null || time == null || !java.util.Arrays.equals(old, bytes)) {
            putFile(bucket, key, bytes);
            time = Math.max(System.currentTimeMillis(), time == null ? 0 : time + 1);
            groupTimes.put(bucket + "/" + key, time);
        }
        return time;
    }

    private final Map<String, Long> groupTimes = new HashMap<>();

    /** Decodes Base64 as the app sends it (with or without line breaks); null for ""/absent. */
    public static byte[] fromBase64(String text) {
        return text == null || text.isEmpty() ? null : Base64.getMimeDecoder().decode(text);
    }

    private Reply serveFile(Request request) {
        byte[] bytes = file(request.pathParams.get("bucket"), request.pathParams.get("**"));
        if (bytes == null) {
            return json(404, status("fail", "No such object"));
        }
        String key = request.pathParams.get("**");
        String type = key.endsWith(".jpg") ? "image/jpeg" : key.endsWith(".png") ? "image/png" : "application/octet-stream";
        return new Reply(200, type, bytes);
    }
}
