/*
 * Stand-in for the app's backend REST server and for the pages of the outside sign-in service
 * (the wink/login and wink/winklogout paths of Constants), for tests and local runs. Everything
 * is kept in memory; nothing is canned. Credential passwords are stored and answered exactly as
 * sent (RSA-encrypted by the app); the server never decrypts them.
 *
 * Run it alone (from the project root, with Gson on the class path):
 *   javac -cp gson.jar -d /tmp/backend stubs/host/backend/BackendServer.java
 *   java -cp gson.jar:/tmp/backend [-Dnorlafen.baseUrl=http://127.0.0.1:18089/] backend.BackendServer [seed.json]
 * From tests (same JVM): BackendServer.start(port) / start(port, seedJson) / seed(json) / stop(),
 * and received(): the API requests answered so far.
 *
 * Seed file (every part optional; ids are assigned in order):
 *   {"users":       [{"email", "password", "first_name", "last_name", "phone", "oid"}],
 *    "credentials": [{"owner": email or index into this seed's users, "url", "username",
 *                     "password" (stored as given), "tags": ["a","b"] or "a,b",
 *                     "weak_or_strong": bool, "disable": bool}],
 *    "shares":      [{"credential": index into this seed's credentials, "to": email}]}
 *
 * Failures: 400 malformed body or missing field; 401 missing/unknown token on data endpoints;
 * 403 rejected sign-in, or a userid / path id / credential that is not the token's user's;
 * 404 unknown path or credential; 405 wrong method. A registration with a taken e-mail or oid
 * answers 200 {"success":false}.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {

    public static final int DEFAULT_PORT = 18089;
    private static final Map<Integer, BackendServer> RUNNING = new HashMap<>();
    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String SESSION_COOKIE = "signin_session";
    private static final Set<String> POST_ROUTES = new LinkedHashSet<>(Arrays.asList(
            "user/registration", "user/login", "user/webview-login", "user/login-oid",
            "credential/list", "credential/list-with-object", "credential/create", "credential/update",
            "credential/most-used", "share/by-me", "share/with-me", "share/with-me-list", "share/single-with-me"));

    static final class User { long id; String email, password, firstName, lastName, phone, oid; }

    static final class Credential {
        String id, url, username; long owner; List<String> tags = new ArrayList<>(); boolean disable, weak; JsonObject object;
    }

    static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        HttpError(int status, String message) { super(message); this.status = status; }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final String basePath;
    private final List<User> users = new ArrayList<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, Credential> credentials = new LinkedHashMap<>();
    private final Set<String> shares = new LinkedHashSet<>();            // "credentialId>userId"
    private final Map<Long, Map<String, Integer>> uses = new HashMap<>(); // userId -> url -> count
    private final List<String> received = new ArrayList<>();             // "METHOD route body", oldest first
    private long nextUserId = 1, nextCredentialId = 1;

    private BackendServer(int port) throws IOException {
        String path = baseUrl().getPath();
        basePath = (path == null || path.isEmpty()) ? "/" : (path.endsWith("/") ? path : path + "/");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend-stub"); t.setDaemon(true); return t; });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    // ---------------------------------------------------------------- public API

    /** Starts a server on 127.0.0.1:port, or returns the one already running there. */
    public static synchronized BackendServer start(int port) {
        BackendServer running = RUNNING.get(port);
        if (running != null) return running;
        try {
            BackendServer s = new BackendServer(port);
            RUNNING.put(s.port(), s);
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
        }
    }

    /** Like start(port), then loads the seed (see the top of this file) into it. */
    public static BackendServer start(int port, String seedJson) {
        return start(port).seed(seedJson);
    }

    /** Stops every running instance; their data is dropped. */
    public static synchronized void stop() {
        for (BackendServer s : RUNNING.values()) {
            s.server.stop(0);
            s.executor.shutdownNow();
        }
        RUNNING.clear();
    }

    /** The port of norlafen.baseUrl (default 18089). */
    public static int portFromBaseUrl() {
        URI uri = baseUrl();
        return uri.getPort() != -1 ? uri.getPort() : ("https".equals(uri.getScheme()) ? 443 : 80);
    }

    private static URI baseUrl() { return URI.create(System.getProperty("norlafen.baseUrl", "http://127.0.0.1:" + DEFAULT_PORT + "/")); }

    public int port() { return server.getAddress().getPort(); }

    /** The API requests answered so far (sign-in pages left out), as "METHOD route body", oldest first. */
    public synchronized List<String> received() { return new ArrayList<>(received); }

    /** Adds users, credentials and shares; throws IllegalArgumentException on a bad seed. */
    public synchronized BackendServer seed(String json) {
        if (json == null || json.trim().isEmpty()) return this;
        try {
            seedFrom(JsonParser.parseString(json).getAsJsonObject());
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("bad seed: " + e, e);
        }
        return this;
    }

    private void seedFrom(JsonObject root) {
        List<User> seededUsers = new ArrayList<>();
        for (JsonElement e : array(root, "users")) {
            JsonObject u = e.getAsJsonObject();
            String email = str(u, "email");
            if (email.isEmpty() || findByEmail(email) != null) throw new IllegalArgumentException("bad or taken seed e-mail: " + email);
            seededUsers.add(addUser(email, str(u, "password"), str(u, "first_name"), str(u, "last_name"), str(u, "phone"), str(u, "oid")));
        }
        List<Credential> seededCreds = new ArrayList<>();
        for (JsonElement e : array(root, "credentials")) {
            JsonObject c = e.getAsJsonObject();
            JsonElement owner = c.get("owner");
            User user = owner != null && owner.isJsonPrimitive() && owner.getAsJsonPrimitive().isNumber()
                    ? seededUsers.get(owner.getAsInt()) : findByEmail(str(c, "owner"));
            if (user == null) throw new IllegalArgumentException("unknown seed owner: " + owner);
            JsonObject object = new JsonObject();
            object.addProperty("username", str(c, "username"));
            object.addProperty("password", str(c, "password"));
            Credential cred = new Credential();
            cred.owner = user.id;
            cred.url = str(c, "url");
            cred.username = str(c, "username");
            cred.tags = tags(c.get("tags"));
            cred.disable = bool(c, "disable");
            cred.weak = bool(c, "weak_or_strong");
            cred.object = object;
            seededCreds.add(addCredential(cred));
        }
        for (JsonElement e : array(root, "shares")) {
            JsonObject s = e.getAsJsonObject();
            User to = findByEmail(str(s, "to"));
            if (to == null) throw new IllegalArgumentException("unknown share recipient: " + str(s, "to"));
            shares.add(seededCreds.get(s.get("credential").getAsInt()).id + ">" + to.id);
        }
    }

    /** Starts on the base URL's port, with an optional seed file, and keeps running. */
    public static void main(String[] args) throws IOException {
        String seed = args.length > 0 ? new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8) : null;
        BackendServer s = start(portFromBaseUrl(), seed);
        System.out.println("backend stand-in listening on http://127.0.0.1:" + s.port() + s.basePath);
        Runtime.getRuntime().addShutdownHook(new Thread(BackendServer::stop));
        try { Thread.currentThread().join(); } catch (InterruptedException ignored) { }
    }

    // ---------------------------------------------------------------- routing

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        String body;
        try {
            String path = ex.getRequestURI().getPath();
            if (!path.startsWith(basePath)) throw new HttpError(404, "unknown path");
            String route = path.substring(basePath.length());
            String method = ex.getRequestMethod();
            String raw;
            try (InputStream in = ex.getRequestBody()) { raw = new String(in.readAllBytes(), StandardCharsets.UTF_8); }
            if (route.equals("wink/login")) {
                type = "text/html; charset=utf-8";
                body = loginPage();
            } else if (route.equals("wink/winklogout")) {
                type = "text/html; charset=utf-8";
                boolean hadSession = hasSessionCookie(ex);
                if (hadSession) ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=; Max-Age=0; Path=/");
                body = logoutPage(hadSession);
            } else {
                synchronized (this) {
                    received.add(method + " " + route + " " + raw);
                    body = GSON.toJson(api(route, method, raw, ex.getRequestHeaders().getFirst("Authorization")));
                }
            }
        } catch (HttpError e) {
            status = e.status;
            body = GSON.toJson(error(e.getMessage()));
        } catch (RuntimeException e) {
            status = 500;
            body = GSON.toJson(error(String.valueOf(e)));
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    private Object api(String route, String method, String raw, String auth) {
        if (route.startsWith("user/tags/")) {
            requireMethod(method, "GET");
            User me = authenticate(auth);
            checkSameUser(route.substring("user/tags/".length()), me);
            Set<String> names = new LinkedHashSet<>();
            for (Credential c : credentials.values()) if (c.owner == me.id) names.addAll(c.tags);
            List<Object> data = new ArrayList<>();
            for (String n : names) data.add(map("name", n));
            return ok(data);
        }
        if (route.startsWith("credential/get/")) {
            requireMethod(method, "GET");
            User me = authenticate(auth);
            Credential c = credentials.get(route.substring("credential/get/".length()));
            if (c == null || (c.owner != me.id && !shares.contains(c.id + ">" + me.id))) throw new HttpError(404, "no such credential");
            return ok(data(Arrays.asList(c), true));
        }
        if (!POST_ROUTES.contains(route)) throw new HttpError(404, "unknown path");
        requireMethod(method, "POST");
        JsonObject b = parse(raw);
        switch (route) {
            case "user/registration": return register(b);
            case "user/login": {
                User u = findByEmail(str(b, "email"));
                if (str(b, "email").isEmpty() || str(b, "password").isEmpty()) throw new HttpError(400, "email and password required");
                if (u == null || !u.password.equals(str(b, "password"))) throw new HttpError(403, "wrong e-mail or password");
                return login(u);
            }
            case "user/webview-login":
            case "user/login-oid": {
                String oid = str(b, "oid");
                if (oid.isEmpty()) throw new HttpError(400, "oid required");
                for (User u : users) if (oid.equalsIgnoreCase(u.oid)) return login(u);
                throw new HttpError(403, "unknown oid");
            }
            default: break;
        }
        User me = authenticate(auth);
        switch (route) {
            case "credential/list":
            case "credential/list-with-object": {
                checkSameUser(opt(b, "userid"), me);
                checkSameUser(opt(b, "sender_user_id"), me);
                List<Credential> mine = new ArrayList<>();
                for (Credential c : credentials.values()) if (c.owner == me.id) mine.add(c);
                return ok(data(filter(mine, b), route.endsWith("with-object")));
            }
            case "credential/create":
            case "credential/update": return save(route.endsWith("create"), b, me);
            case "credential/most-used": {
                checkSameUser(opt(b, "userid"), me);
                String url = str(b, "url");
                if (url.isEmpty()) throw new HttpError(400, "url required");
                Map<String, Integer> counts = uses.computeIfAbsent(me.id, k -> new HashMap<>());
                counts.merge(url, 1, Integer::sum);
                List<Map.Entry<String, Integer>> sorted = new ArrayList<>(counts.entrySet());
                sorted.sort((x, y) -> x.getValue().equals(y.getValue()) ? x.getKey().compareTo(y.getKey()) : y.getValue() - x.getValue());
                List<Object> data = new ArrayList<>();
                for (Map.Entry<String, Integer> e : sorted.subList(0, Math.min(10, sorted.size()))) data.add(map("url", e.getKey(), "disable", false));
                return ok(data);
            }
            case "share/by-me":
            case "share/with-me":
            case "share/with-me-list":
            case "share/single-with-me": {
                checkSameUser(opt(b, "sender_user_id"), me);
                checkSameUser(opt(b, "userid"), me);
                boolean byMe = route.equals("share/by-me"), single = route.equals("share/single-with-me");
                if (single && str(b, "url").isEmpty()) throw new HttpError(400, "url required");
                List<Credential> found = new ArrayList<>();
                // single: the credentials at that url that the user owns or that are shared with them, own first
                for (Credential c : credentials.values()) {
                    boolean listed = single && c.owner == me.id;
                    for (String s : shares) {
                        String[] p = s.split(">");
                        if (p[0].equals(c.id) && (byMe ? c.owner == me.id : Long.parseLong(p[1]) == me.id)) listed = true;
                    }
                    if (listed && (!single || c.url.equalsIgnoreCase(str(b, "url")))) found.add(c);
                }
                if (single) found.sort(Comparator.comparing(c -> c.owner != me.id));
                return ok(data(filter(found, b), single));
            }
            default: throw new HttpError(404, "unknown path");
        }
    }

    // ---------------------------------------------------------------- users and tokens

    private Object register(JsonObject b) {
        String email = str(b, "email"), password = str(b, "password"), oid = str(b, "winkoid");
        if (email.isEmpty() || password.isEmpty()) throw new HttpError(400, "email and password required");
        boolean oidTaken = false;
        for (User u : users) oidTaken |= !oid.isEmpty() && oid.equalsIgnoreCase(u.oid);
        if (findByEmail(email) != null || oidTaken) return error("e-mail or sign-in id already registered");
        return login(addUser(email, password, str(b, "first_name"), str(b, "last_name"), str(b, "phone"), oid));
    }

    private User addUser(String email, String password, String first, String last, String phone, String oid) {
        User u = new User();
        u.id = nextUserId++;
        u.email = email; u.password = password; u.firstName = first; u.lastName = last; u.phone = phone;
        u.oid = oid.isEmpty() ? null : oid;
        users.add(u);
        return u;
    }

    private User findByEmail(String email) {
        for (User u : users) if (u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    private Map<String, Object> login(User u) {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte x : bytes) token.append(String.format("%02x", x));
        tokens.put(token.toString(), u.id);
        return map("success", true, "data", map("id", u.id, "token", token.toString()));
    }

    private User authenticate(String auth) {
        Long id = auth == null ? null : tokens.get(auth.startsWith("Bearer ") ? auth.substring(7) : auth);
        if (id == null) throw new HttpError(401, "missing or unknown token");
        for (User u : users) if (u.id == id) return u;
        throw new HttpError(401, "unknown user");
    }

    /** A user id sent by the app (string or number; absent or empty = the token's user) must be the token's user. */
    private static void checkSameUser(String given, User me) {
        if (given == null || given.isEmpty()) return;
        try {
            if (new BigDecimal(given.trim()).compareTo(BigDecimal.valueOf(me.id)) == 0) return;
        } catch (NumberFormatException ignored) { }
        throw new HttpError(403, "user id does not match the token");
    }

    // ---------------------------------------------------------------- credentials

    private Object save(boolean create, JsonObject b, User me) {
        checkSameUser(opt(b, "userid"), me);
        Credential c;
        if (create) {
            c = new Credential();
            c.owner = me.id;
        } else {
            c = credentials.get(str(b, "id"));
            if (c == null) throw new HttpError(404, "no such credential");
            if (c.owner != me.id) throw new HttpError(403, "not your credential");
        }
        // An update changes only the fields it sends; nothing changes unless the whole body is valid.
        JsonElement o = b.get("object");
        if ((create || b.has("url")) && str(b, "url").isEmpty() || (create || b.has("username")) && str(b, "username").isEmpty())
            throw new HttpError(400, "url and username required");
        if ((create || b.has("object")) && (o == null || !o.isJsonObject())) throw new HttpError(400, "object {username, password} required");
        if (create || b.has("url")) c.url = str(b, "url");
        if (create || b.has("username")) c.username = str(b, "username");
        if (create || b.has("tags")) c.tags = tags(b.get("tags"));
        if (create || b.has("disable")) c.disable = bool(b, "disable");
        if (create || b.has("weakorstrong")) c.weak = bool(b, "weakorstrong");
        if (create || b.has("object")) c.object = o.getAsJsonObject().deepCopy();
        if (create) addCredential(c);
        return map("success", true, "id", c.id);
    }

    private Credential addCredential(Credential c) {
        c.id = String.valueOf(nextCredentialId++);
        credentials.put(c.id, c);
        return c;
    }

    /** Keeps entries having any of the body's tags (none = all) whose url or username contains its text. */
    private static List<Credential> filter(List<Credential> in, JsonObject b) {
        List<String> wanted = tags(b.get("tags"));
        String text = str(b, "text").toLowerCase();
        List<Credential> out = new ArrayList<>();
        for (Credential c : in) {
            boolean tagOk = wanted.isEmpty();
            for (String t : wanted) for (String have : c.tags) tagOk |= have.equalsIgnoreCase(t);
            boolean textOk = text.isEmpty() || c.url.toLowerCase().contains(text) || c.username.toLowerCase().contains(text);
            if (tagOk && textOk) out.add(c);
        }
        return out;
    }

    private static List<Object> data(List<Credential> list, boolean withObject) {
        List<Object> out = new ArrayList<>();
        for (Credential c : list) out.add(datum(c, withObject));
        return out;
    }

    private static Map<String, Object> datum(Credential c, boolean withObject) {
        Map<String, Object> d = map("id", c.id, "url", c.url, "username", c.username, "disable", c.disable, "weak_or_strong", c.weak);
        if (withObject && c.object != null) d.put("object", c.object);
        return d;
    }

    // ---------------------------------------------------------------- sign-in service pages

    private static String loginPage() {
        return "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"><title>Sign in</title></head>"
                + "<body><h3>Sign in</h3><input id=\"oid\" placeholder=\"Sign-in id\"> <button id=\"signin\" onclick=\"signIn()\">Sign in</button>"
                + "<p id=\"status\"></p><script>function signIn(){var v=document.getElementById('oid').value.trim();"
                + "if(!v){document.getElementById('status').textContent='Enter your sign-in id';return;}"
                + "document.cookie='" + SESSION_COOKIE + "='+encodeURIComponent(v)+'; path=/';"
                + "if(window.Android){Android.sendMessage(JSON.stringify({oid:v}));}"
                + "else{document.getElementById('status').textContent='No app bridge';}}</script></body></html>";
    }

    /** Only a page that actually ended a session reports it, so reloading this page cannot loop. */
    private static String logoutPage(boolean endedSession) {
        return "<!DOCTYPE html><html><head><title>Signed out</title></head><body><p>"
                + (endedSession ? "Signed out." : "No active session.") + "</p>"
                + (endedSession ? "<script>window.onload=function(){if(window.Android){Android.sendMessage('logout success');}};</script>" : "")
                + "</body></html>";
    }

    private static boolean hasSessionCookie(HttpExchange ex) {
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies == null) return false;
        for (String header : cookies)
            for (String part : header.split(";"))
                if (part.trim().startsWith(SESSION_COOKIE + "=") && part.trim().length() > SESSION_COOKIE.length() + 1) return true;
        return false;
    }

    // ---------------------------------------------------------------- small helpers

    private static void requireMethod(String method, String wanted) {
        if (!wanted.equalsIgnoreCase(method)) throw new HttpError(405, "use " + wanted);
    }

    private static JsonObject parse(String raw) {
        try {
            JsonElement e = JsonParser.parseString(raw);
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (RuntimeException ignored) { }
        throw new HttpError(400, "body must be a JSON object");
    }

    /** A string or scalar member as text; "" when absent or null. */
    private static String str(JsonObject o, String key) {
        String v = opt(o, key);
        return v == null ? "" : v;
    }

    private static String opt(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() && (e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean() : "true".equalsIgnoreCase(e.getAsString()));
    }

    /** Tags as a JSON array or a comma-separated string. */
    private static List<String> tags(JsonElement e) {
        List<String> out = new ArrayList<>();
        if (e == null || e.isJsonNull()) return out;
        if (e.isJsonArray()) {
            for (JsonElement t : e.getAsJsonArray()) if (t.isJsonPrimitive()) add(out, t.getAsString());
        } else if (e.isJsonPrimitive()) {
            for (String t : e.getAsString().split(",")) add(out, t);
        }
        return out;
    }

    private static void add(List<String> tags, String tag) {
        String t = tag.trim();
        if (!t.isEmpty() && !tags.contains(t)) tags.add(t);
    }

    private static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static Map<String, Object> ok(List<Object> data) { return map("success", true, "data", data); }

    private static Map<String, Object> error(String message) { return map("success", false, "message", message); }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }
}
