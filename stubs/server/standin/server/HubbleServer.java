// Stand-in for the app's backend: the REST server (PublicDefines.SERVER_URL / string_ServerUrl),
// the P2P NAT-type server (P2p.P2P_SERVER), the talkback relay
// (PublicDefines.RELAY_TALKBACK_SERVER_URL) and the status service
// (PublicDefines.STATUS_SERVER_URL), all on one local port. State lives in memory and is seeded
// from stubs/server/seed.json. This file holds the start/stop API, the HTTP plumbing, the state
// and the read accessors that tests use; the routes are in AccountRoutes and DeviceRoutes.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;

import javax.imageio.ImageIO;

public class HubbleServer {

    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer http;
    private final ExecutorService pool;

    // State. Every read and write happens under synchronized (this).
    final JsonObject policy;
    final List<JsonObject> users = new ArrayList<>();
    final List<JsonObject> devices = new ArrayList<>();
    final List<JsonObject> events = new ArrayList<>();
    final List<JsonObject> apps = new ArrayList<>();
    final Map<String, JsonObject> natTypes = new LinkedHashMap<>();
    final Map<String, JsonObject> sessions = new HashMap<>();   // channel_id -> session
    final Map<String, JsonObject> jobs = new HashMap<>();       // job id -> job
    final Map<String, JsonObject> talkbacks = new HashMap<>();  // session_key -> talkback session
    private final Map<String, byte[]> images = new HashMap<>();
    String newCameraIp = "127.0.0.1";
    int newCameraPort = 80;
    private int nextId = 1000;

    private final AccountRoutes accountRoutes = new AccountRoutes(this);
    private final DeviceRoutes deviceRoutes = new DeviceRoutes(this);

    private HubbleServer(int port, JsonObject seed) throws IOException {
        policy = seed.getAsJsonObject("policy");
        for (JsonElement e : seed.getAsJsonArray("users")) users.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("devices")) devices.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("nat_types")) {
            JsonObject n = e.getAsJsonObject();
            natTypes.put(n.get("network_op_code").getAsString(), n);
        }
        for (JsonElement e : seed.getAsJsonArray("events")) {
            JsonObject ev = e.getAsJsonObject();
            nextId = Math.max(nextId, ev.get("id").getAsInt() + 1);
            events.add(DeviceRoutes.completeEvent(ev, findDevice(ev.get("device_registration_id").getAsString())));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "hubble-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
    }

    // ---------------------------------------------------------------- public API

    /** Starts on 127.0.0.1:port (0 = a free port), seeded from stubs/server/seed.json in the working directory. */
    public static HubbleServer start(int port) {
        try {
            Path seedFile = Paths.get("stubs", "server", "seed.json");
            JsonObject seed = JsonParser.parseString(Files.readString(seedFile)).getAsJsonObject();
            HubbleServer server = new HubbleServer(port, seed);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The local address the app and the server's send_command use for this camera. */
    public synchronized void setCameraAddress(String registrationId, String ip, int port) {
        JsonObject d = findDevice(registrationId);
        if (d == null) throw new IllegalArgumentException("no camera " + registrationId);
        setLocation(d, ip, port);
    }

    /** Sets one of the camera's attributes (e.g. p2p_protocol), as its firmware would report it. */
    public synchronized void setCameraAttribute(String registrationId, String name, String value) {
        JsonObject d = findDevice(registrationId);
        if (d == null) throw new IllegalArgumentException("no camera " + registrationId);
        d.getAsJsonObject("attributes").addProperty(name, value);
    }

    /** Sets every camera's address, and the address given to cameras registered later. */
    public synchronized void setAllCameraAddresses(String ip, int port) {
        for (JsonObject d : devices) setLocation(d, ip, port);
        newCameraIp = ip;
        newCameraPort = port;
    }

    /** The camera as GET /v1/devices/{id} shows it, or null. */
    public synchronized JsonObject device(String registrationId) {
        JsonObject d = findDevice(registrationId);
        return d == null ? null : deviceRoutes.deviceView(d, true);
    }

    /** The camera's events as the server serves them, newest first. */
    public synchronized List<JsonObject> events(String registrationId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject ev : deviceRoutes.sortedEvents(Arrays.asList(registrationId))) out.add(eventView(ev));
        return out;
    }

    /** Adds an event (now, with a snapshot) to a camera and returns it as served. */
    public synchronized JsonObject addEvent(String registrationId, int alert, String alertName) {
        JsonObject d = findDevice(registrationId);
        if (d == null) throw new IllegalArgumentException("no camera " + registrationId);
        JsonObject ev = new JsonObject();
        ev.addProperty("id", nextId());
        ev.addProperty("device_registration_id", registrationId);
        ev.addProperty("alert", alert);
        ev.addProperty("alert_name", alertName);
        ev.addProperty("time_stamp", now());
        events.add(DeviceRoutes.completeEvent(ev, d));
        return eventView(ev);
    }

    /** The user (by name or email) with password, token, plans and accepted policy, or null. */
    public synchronized JsonObject user(String login) {
        JsonObject u = findUser(login);
        return u == null ? null : u.deepCopy();
    }

    /** The user's current api key, or null when signed out. */
    public synchronized String tokenOf(String login) {
        JsonObject u = findUser(login);
        return u == null ? null : str(u, "authentication_token");
    }

    /** The apps (phones) the user registered, with their push registration. */
    public synchronized List<JsonObject> apps(String login) {
        JsonObject u = findUser(login);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : apps) {
            if (u != null && a.get("user_id").getAsInt() == u.get("id").getAsInt()) out.add(a.deepCopy());
        }
        return out;
    }

    /** The NAT-type entry stored for an operator code, or null. */
    public synchronized JsonObject natType(String networkOperatorCode) {
        JsonObject n = natTypes.get(networkOperatorCode);
        return n == null ? null : n.deepCopy();
    }

    // ---------------------------------------------------------------- HTTP plumbing

    /** One request, already parsed. */
    static class Req {
        String method;
        String rawPath;
        String[] seg;                 // path segments, ".json" taken off the last one
        Map<String, List<String>> query = new LinkedHashMap<>();
        JsonObject body = new JsonObject();
        String wildcard;              // what the "*" of the matched route held
        String wildcard2;
        boolean suppress;             // suppress_response_codes=1: always HTTP 200
        boolean intStatus;            // "status" as a number (meapi) or a string (Retrofit)

        /** A query value, else a body value, else null. */
        String param(String name) {
            List<String> v = query.get(name);
            if (v != null && !v.isEmpty()) return v.get(0);
            JsonElement b = body.get(name);
            return b == null || b.isJsonNull() ? null : b.getAsString();
        }

        boolean is(String m, String pattern) {
            if (!method.equals(m)) return false;
            String[] p = pattern.split("/");
            if (p.length != seg.length) return false;
            String w = null, w2 = null;
            for (int i = 0; i < p.length; i++) {
                if (p[i].equals("*")) {
                    if (w == null) w = seg[i]; else w2 = seg[i];
                } else if (!p[i].equals(seg[i])) {
                    return false;
                }
            }
            wildcard = w;
            wildcard2 = w2;
            return true;
        }
    }

    /** A refusal: HTTP code and message. */
    static class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A reply whose fields sit at the top level (talkback relay), not under "data". */
    static class TopLevel {
        final JsonObject body;

        TopLevel(JsonObject body) {
            this.body = body;
        }
    }

    // Paths ending in .json that only the Retrofit client calls: their status is a string.
    private static final List<String> RETROFIT_JSON_PATHS = Arrays.asList(
            "v1/user_policies", "v1/policies/latest", "v1/devices/subscriptions");

    private void serve(HttpExchange ex) throws IOException {
        try {
            Req r = parse(ex);
            String path = String.join("/", r.seg);
            if (r.method.equals("GET") && r.seg.length == 2 && r.seg[0].equals("snapshots")) {
                send(ex, 200, "image/jpeg", image(r.seg[1]));
                return;
            }
            if (r.method.equals("GET") && r.seg.length == 2 && r.seg[0].equals("policies")) {
                send(ex, 200, "text/html; charset=utf-8", str(policy, "html").getBytes(StandardCharsets.UTF_8));
                return;
            }
            r.intStatus = (r.rawPath.endsWith(".json") || path.startsWith("nat_type"))
                    && !r.suppress && !RETROFIT_JSON_PATHS.contains(path);
            Object result;
            try {
                if (r.is("POST", "v1/devices/*/send_command")) {
                    result = deviceRoutes.sendCommand(r);   // locks only around state, not the camera call
                } else {
                    synchronized (this) {
                        result = accountRoutes.route(r);
                        if (result == null) result = deviceRoutes.route(r);
                    }
                }
                if (result == null) throw new Refusal(404, "No such endpoint: " + r.method + " /" + path);
            } catch (Refusal refusal) {
                JsonObject out = new JsonObject();
                addStatus(out, r, refusal.code);
                out.addProperty("message", refusal.getMessage());
                sendJson(ex, r.suppress ? 200 : refusal.code, out);
                return;
            }
            JsonObject out;
            if (result instanceof TopLevel) {
                out = ((TopLevel) result).body;
                addStatus(out, r, 200);
            } else {
                out = new JsonObject();
                addStatus(out, r, 200);
                out.addProperty("message", "OK");
                out.add("data", result == JsonNull.INSTANCE ? JsonNull.INSTANCE : (JsonElement) result);
            }
            sendJson(ex, 200, out);
        } catch (RuntimeException e) {
            e.printStackTrace();
            JsonObject out = new JsonObject();
            out.addProperty("status", 500);
            out.addProperty("message", String.valueOf(e));
            sendJson(ex, 500, out);
        } finally {
            ex.close();
        }
    }

    private static void addStatus(JsonObject out, Req r, int code) {
        if (r.intStatus) out.addProperty("status", code); else out.addProperty("status", String.valueOf(code));
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase();
        r.rawPath = ex.getRequestURI().getRawPath();
        String p = r.rawPath.replaceAll("^/+|/+$", "");
        if (p.endsWith(".json")) p = p.substring(0, p.length() - 5);
        String[] parts = p.isEmpty() ? new String[0] : p.split("/");
        for (int i = 0; i < parts.length; i++) parts[i] = decode(parts[i]);
        r.seg = parts;
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) pairs(q, (k, v) -> r.query.computeIfAbsent(k, x -> new ArrayList<>()).add(v));
        try (InputStream in = ex.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) r.body = JsonParser.parseString(text).getAsJsonObject();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) pairs(text, r.body::addProperty);
        }
        r.suppress = "1".equals(r.param("suppress_response_codes"));
        return r;
    }

    /** Each decoded k=v pair of a query string or a form body. */
    private static void pairs(String text, BiConsumer<String, String> to) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            to.accept(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static void sendJson(HttpExchange ex, int code, JsonObject body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
    }

    /** A small solid-colour JPEG, its colour taken from the name. */
    private synchronized byte[] image(String name) throws IOException {
        byte[] cached = images.get(name);
        if (cached != null) return cached;
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int y = 0; y < 120; y++) for (int x = 0; x < 160; x++) img.setRGB(x, y, c.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        images.put(name, out.toByteArray());
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- state helpers (callers hold the lock)

    /** The signed-in user for the request's api_key (query or body), or a 401. */
    JsonObject auth(Req r) {
        String key = r.param("api_key");
        if (key != null && !key.isEmpty()) {
            for (JsonObject u : users) if (key.equals(str(u, "authentication_token"))) return u;
        }
        throw new Refusal(401, "Unauthorized: invalid api_key");
    }

    JsonObject findUser(String login) {
        if (login == null) return null;
        for (JsonObject u : users) {
            if (login.equalsIgnoreCase(str(u, "name")) || login.equalsIgnoreCase(str(u, "email"))
                    || login.equals(u.get("id").getAsString())) {
                return u;
            }
        }
        return null;
    }

    /** A camera by registration id, MAC address or numeric id. */
    JsonObject findDevice(String id) {
        if (id == null) return null;
        for (JsonObject d : devices) {
            if (id.equalsIgnoreCase(str(d, "registration_id")) || id.equalsIgnoreCase(str(d, "mac_address"))
                    || id.equals(d.get("id").getAsString())) {
                return d;
            }
        }
        return null;
    }

    /** The user's camera, or a 404. */
    JsonObject ownDevice(JsonObject user, String id) {
        JsonObject d = findDevice(id);
        if (d == null || d.get("user_id").getAsInt() != user.get("id").getAsInt()) {
            throw new Refusal(404, "Device not found: " + id);
        }
        return d;
    }

    /** The event as served: snapshot URLs on this server, the camera's current name. */
    JsonObject eventView(JsonObject ev) {
        JsonObject v = ev.deepCopy();
        JsonObject d = findDevice(str(ev, "device_registration_id"));
        if (d != null) {
            JsonObject dev = new JsonObject();
            dev.add("registration_id", d.get("registration_id"));
            dev.add("name", d.get("name"));
            dev.add("id", d.get("id"));
            v.add("device", dev);
        }
        for (JsonElement e : v.getAsJsonArray("data")) {
            JsonObject item = e.getAsJsonObject();
            item.addProperty("image", absolute(str(item, "image")));
        }
        return v;
    }

    static void setLocation(JsonObject d, String ip, int port) {
        JsonObject loc = d.has("device_location") && d.get("device_location").isJsonObject()
                ? d.getAsJsonObject("device_location") : new JsonObject();
        loc.addProperty("local_ip", ip);
        loc.addProperty("local_port_1", String.valueOf(port));
        loc.addProperty("remote_ip", ip);
        loc.addProperty("remote_port_1", String.valueOf(port));
        d.add("device_location", loc);
    }

    /** Paths on this server ("/snapshots/x.jpg") as full URLs. */
    String absolute(String path) {
        return path != null && path.startsWith("/") ? url() + path : path;
    }

    int nextId() {
        return nextId++;
    }

    static String token() {
        byte[] b = new byte[12];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static String now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static JsonArray array(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) a.add(o);
        return a;
    }
}
