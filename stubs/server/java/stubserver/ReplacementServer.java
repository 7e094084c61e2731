/*
 * Answers each request on one path. handle builds a Call from the path segments, query and body,
 * then dispatches on the first segment to a handler. Handlers reply through json, html or send;
 * json and html replace the default base with the base the request arrived at. An HttpError
 * becomes a JSON error with its own status, and any other RuntimeException becomes a 400 error.
 * The constructor reads the data files once, but the configuration file is read again on each
 * request. Between calls the server keeps state in memory: login tokens, which my511 checks
 * through user(); per-user cameras and routes; saved route profiles; and traffic alerts, which
 * deleteRoute removes together with their route.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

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
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * THE REPLACEMENT SERVER (a local stand-in for the app's outside servers; not part of the app).
 *
 * One small HTTP server on 127.0.0.1 that replaces, for runs and tests on this machine, the servers
 * the app talks to: its configuration server, its TA API, its web API and feed servers, and the
 * Google web services it calls by URL. It works from the data files in stubs/server/data and from
 * what it is sent: it stores what is posted and returns it, filters feeds by the area asked for,
 * pages data-lake results, and computes routes and ETAs on its road network.
 *
 * The same is served over https at https://127.0.0.1:<https port>/ibi511 with the key in
 * stubs/server/ibi511.p12, whose certificate is the app's res/raw/ibi511.crt: the app trusts only
 * that certificate for https URLs that contain "ibi511".
 *
 * URL layout (B = base URL, e.g. http://127.0.0.1:8511 or https://127.0.0.1:8512/ibi511):
 *   B/config                                  configuration (src/main/assets/configuration.json, own URLs, and a
 *                                             revision that changes with the file)
 *   B/ta/ma511/...                            TA API (APIResource paths, ?api_key=local-key) and the layer feeds
 *   B/ext_api/ma511/mobile_exception_report/submit   exception reports (logging_url = B)
 *   B/datalake/<layer>/search                 data-lake search (POST, paged; GET = the layer's feed)
 *   B/web/...                                 web API (login, My 511, recent alerts, road condition, TTS table,
 *                                             camera images, IVR audio, marker details, web pages)
 *   B/google/maps/api/...                     Google geocode / places stand-in
 *   B/tiles/{traffic|road_condition|milepost}/x/y/z   PNG tiles
 *
 * Start: {@code ReplacementServer.start(port)} (0 = any free port) or {@code main} (port 8511 or args[0]);
 * https listens on port + 1 (a free port when port is 0).
 */
public final class ReplacementServer {

    public static final String DEFAULT_BASE = "http://127.0.0.1:8511";
    public static final String API_KEY = "local-key";
    /** The https key (PKCS12) and its password; its certificate is src/main/res/raw/ibi511.crt. */
    private static final String KEY_FILE = "ibi511.p12";
    private static final String KEY_PASSWORD = "local-key";
    /** Routes longer than this are refused by route/add with 403. */
    public static final double MAX_SAVED_ROUTE_KM = 250;

    private final HttpServer http;
    private final HttpsServer https;
    private final ExecutorService executor;
    private final Path configFile;
    private final Path dataDir;
    private final String base;
    private final String httpsBase;
    private final Feeds feeds;
    private final RoadGraph roads;
    private final Places places;
    private final JsonArray roadConditions;
    private final JsonArray recentAlerts;
    private final JsonObject pages;
    private final String ttsTable;

    private final Map<String, List<JsonObject>> records = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, JsonArray> userCameras = new ConcurrentHashMap<>();
    private final Map<String, JsonArray> userRoutes = new ConcurrentHashMap<>();
    private final List<JsonObject> routeProfiles = Collections.synchronizedList(new ArrayList<>());
    private final List<JsonObject> advanceMonitors = Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger nextRouteId = new AtomicInteger(1001);
    private final AtomicInteger nextAdvMonId = new AtomicInteger(501);

    private ReplacementServer(int port, Path dataDir, Path configFile) throws IOException {
        this.dataDir = dataDir;
        this.configFile = configFile;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port == 0 ? 0 : port + 1), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext(Paths.get("stubs/server", KEY_FILE))));
        httpsBase = "https://127.0.0.1:" + https.getAddress().getPort() + "/ibi511";
        feeds = new Feeds(dataDir.resolve("feeds"));
        roads = new RoadGraph(readJson("roads.json").getAsJsonObject());
        places = new Places(readJson("places.json").getAsJsonArray());
        roadConditions = readJson("road_conditions.json").getAsJsonArray();
        recentAlerts = readJson("recent_alerts.json").getAsJsonArray();
        pages = readJson("pages.json").getAsJsonObject();
        ttsTable = readText("tts_table.json");
        for (JsonElement e : readJson("users.json").getAsJsonArray()) {
            JsonObject u = e.getAsJsonObject();
            String name = u.get("username").getAsString();
            users.put(name, u);
            userCameras.put(name, u.has("cameras") ? u.getAsJsonArray("cameras").deepCopy() : new JsonArray());
            JsonArray routes = new JsonArray();
            if (u.has("routes")) {
                for (JsonElement r : u.getAsJsonArray("routes")) routes.add(RouteJson.remoteRoute(r.getAsJsonObject(), roads));
            }
            userRoutes.put(name, routes);
        }
        http.createContext("/", this::handle);
        https.createContext("/ibi511/", this::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "replacement-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        https.setExecutor(executor);
    }

    private static SSLContext sslContext(Path keyFile) throws IOException {
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(keyFile)) {
                keyStore.load(in, KEY_PASSWORD.toCharArray());
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, KEY_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException("the https key " + keyFile + " cannot be used", e);
        }
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with stubs/server/data and the bundled configuration. */
    public static ReplacementServer start(int port) throws IOException {
        return start(port, Paths.get("stubs/server/data"), Paths.get("src/main/assets/configuration.json"));
    }

    public static ReplacementServer start(int port, Path dataDir, Path configFile) throws IOException {
        ReplacementServer s = new ReplacementServer(port, dataDir, configFile);
        s.http.start();
        s.https.start();
        return s;
    }

    /** e.g. "http://127.0.0.1:8511" */
    public String baseUrl() {
        return base;
    }

    /** e.g. "https://127.0.0.1:8512/ibi511" */
    public String httpsBaseUrl() {
        return httpsBase;
    }

    /** The revision that /config serves now: it changes whenever the configuration file does. */
    public String revision() {
        try {
            return revision(Files.readAllBytes(configFile));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String revision(byte[] configuration) {
        return String.format("%08x", Arrays.hashCode(configuration));
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        executor.shutdownNow();
    }

    /**
     * What the server was sent and stored, oldest first. Kinds: "register" (device registrations),
     * "subscribe" (push channels), "voice" (voice reports: the form fields plus fileName, fileSize),
     * "report_log", "exception", "route" (route profiles added), "advmon" (traffic alerts, current),
     * "login" (username, ok).
     */
    public List<JsonObject> records(String kind) {
        if (kind.equals("route")) return copy(routeProfiles);
        if (kind.equals("advmon")) return copy(advanceMonitors);
        return copy(records.getOrDefault(kind, Collections.emptyList()));
    }

    private static List<JsonObject> copy(List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (list) {
            for (JsonObject o : list) out.add(o.deepCopy());
        }
        return out;
    }

    private void record(String kind, JsonObject o) {
        records.computeIfAbsent(kind, k -> Collections.synchronizedList(new ArrayList<>())).add(o);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8511;
        ReplacementServer s = start(port);
        System.out.println("Replacement server at " + s.baseUrl() + " and " + s.httpsBaseUrl() + " (configuration: " + s.baseUrl() + "/config)");
    }

    // ------------------------------------------------------------------ dispatch

    /** One request: method, path split in segments (no empty ones), query and body. */
    private static final class Call {
        final HttpExchange ex;
        final String base;
        final String method;
        final List<String> seg = new ArrayList<>();
        final Map<String, String> query = new LinkedHashMap<>();
        final byte[] body;

        Call(HttpExchange ex, String base) throws IOException {
            this.ex = ex;
            this.base = base;
            method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            for (String s : ex.getRequestURI().getRawPath().split("/")) {
                if (!s.isEmpty()) seg.add(decode(s));
            }
            // over https the paths follow /ibi511
            if (ex instanceof HttpsExchange) seg.remove(0);
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) parseForm(q, query);
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        JsonObject json() {
            JsonElement e = JsonParser.parseString(text());
            if (!e.isJsonObject()) throw new IllegalArgumentException("a JSON object is expected");
            return e.getAsJsonObject();
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        /** Path from segment i on, joined with "/". */
        String rest(int i) {
            return i >= seg.size() ? "" : String.join("/", seg.subList(i, seg.size()));
        }
    }

    static void parseForm(String q, Map<String, String> into) {
        // tolerant: "?" inside the query (the app sometimes appends a second one) splits like "&"
        for (String pair : q.split("[&?]")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            into.putIfAbsent(k, v);
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static final class HttpError extends RuntimeException {
        final int status;
        final String message;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
            this.message = message;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Call c = new Call(ex, ex instanceof HttpsExchange ? httpsBase : base);
            need(!c.seg.isEmpty(), 404, "no such path");
            switch (c.seg.get(0)) {
                case "config":
                    config(c);
                    break;
                case "ta":
                    ta(c);
                    break;
                case "ext_api":
                    exceptionReport(c);
                    break;
                case "datalake":
                    dataLake(c);
                    break;
                case "web":
                    web(c);
                    break;
                case "google":
                    google(c);
                    break;
                case "tiles":
                    tiles(c);
                    break;
                default:
                    throw new HttpError(404, "no such path");
            }
        } catch (HttpError e) {
            JsonObject o = new JsonObject();
            o.addProperty("status", "error");
            o.addProperty("message", e.message);
            send(ex, e.status, "application/json", o.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            JsonObject o = new JsonObject();
            o.addProperty("status", "error");
            o.addProperty("message", "bad request: " + e.getMessage());
            send(ex, 400, "application/json", o.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private void json(Call c, int status, JsonElement body) throws IOException {
        send(c.ex, status, "application/json; charset=utf-8", withBase(c, body.toString()).getBytes(StandardCharsets.UTF_8));
    }

    private void html(Call c, int status, String title, String bodyHtml) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + escape(title) + "</title></head><body><h1>" + escape(title) + "</h1>" + bodyHtml + "</body></html>";
        send(c.ex, status, "text/html; charset=utf-8", withBase(c, page).getBytes(StandardCharsets.UTF_8));
    }

    /** The data and the configuration name the default base; they are served with the base they were asked at. */
    private static String withBase(Call c, String text) {
        return text.replace(DEFAULT_BASE, c.base);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void need(boolean ok, int status, String message) {
        if (!ok) throw new HttpError(status, message);
    }

    private JsonElement readJson(String name) throws IOException {
        return JsonParser.parseString(readText(name));
    }

    private String readText(String name) throws IOException {
        return new String(Files.readAllBytes(dataDir.resolve(name)), StandardCharsets.UTF_8);
    }

    // ------------------------------------------------------------------ configuration

    /** GET /config: the bundled configuration with this server's URLs and the file's revision. */
    private void config(Call c) throws IOException {
        byte[] file = Files.readAllBytes(configFile);
        JsonObject cfg = JsonParser.parseString(withBase(c, new String(file, StandardCharsets.UTF_8))).getAsJsonObject();
        cfg.addProperty("revision", revision(file));
        json(c, 200, cfg);
    }

    // ------------------------------------------------------------------ TA API

    private void ta(Call c) throws IOException {
        // /ta/<app_identifier>/<resource...>
        need(c.seg.size() >= 3, 404, "no such path");
        need(API_KEY.equals(c.query.get("api_key")), 401, "invalid api_key");
        String resource = c.rest(2);
        if (resource.startsWith("feeds/")) {
            feed(c, c.seg.get(3));
            return;
        }
        switch (resource) {
            case "device/register":
                registerDevice(c);
                break;
            case "route/direction":
                direction(c);
                break;
            case "route/add":
                addRoute(c);
                break;
            case "route/delete":
                deleteRoute(c);
                break;
            case "route/list":
                routeList(c);
                break;
            case "route/eta":
                eta(c);
                break;
            case "advmon/add":
                addAdvanceMonitor(c);
                break;
            case "advmon/update":
                updateAdvanceMonitor(c);
                break;
            case "advmon/delete":
                deleteAdvanceMonitor(c);
                break;
            case "advmon/list":
                listAdvanceMonitors(c);
                break;
            case "channel/subscribe":
                subscribe(c);
                break;
            case "report/voice":
                voiceReport(c);
                break;
            case "report/log":
                reportLog(c);
                break;
            default:
                throw new HttpError(404, "no such resource: " + resource);
        }
    }

    private void registerDevice(Call c) throws IOException {
        JsonObject req = c.json();
        need(req.has("deviceId") && !req.get("deviceId").getAsString().isEmpty(), 400, "deviceId is required");
        record("register", req);
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.addProperty("deviceId", req.get("deviceId").getAsString());
        json(c, 200, o);
    }

    private void subscribe(Call c) throws IOException {
        JsonObject req = c.json();
        need(req.has("deviceId"), 400, "deviceId is required");
        record("subscribe", req);
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        JsonArray channels = new JsonArray();
        String names = req.has("channelName") && !req.get("channelName").isJsonNull() ? req.get("channelName").getAsString() : "";
        for (String s : names.split("\\|")) if (!s.isEmpty()) channels.add(s);
        o.add("channels", channels);
        json(c, 200, o);
    }

    private void reportLog(Call c) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("deviceId", c.header("device_id"));
        o.addProperty("log", c.query.getOrDefault("report_log", c.text()));
        record("report_log", o);
        JsonObject r = new JsonObject();
        r.addProperty("status", "success");
        json(c, 200, r);
    }

    private void exceptionReport(Call c) throws IOException {
        need(c.rest(0).endsWith("mobile_exception_report/submit"), 404, "no such path");
        need(API_KEY.equals(c.query.get("api_key")), 401, "invalid api_key");
        record("exception", c.json());
        JsonObject r = new JsonObject();
        r.addProperty("status", "success");
        json(c, 200, r);
    }

    /** Multipart upload: form fields and one audio file; answers CallToReportResponse. */
    private void voiceReport(Call c) throws IOException {
        String type = c.header("Content-Type");
        JsonObject rec = new JsonObject();
        long fileSize = 0;
        String fileName = null;
        if (type != null && type.toLowerCase(Locale.ROOT).contains("multipart/form-data")) {
            String boundary = type.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
            String all = new String(c.body, StandardCharsets.ISO_8859_1);
            for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String head = part.substring(0, split);
                String content = part.substring(split + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                String name = head.replaceAll("(?is).*\\bname=\"([^\"]*)\".*", "$1");
                if (head.toLowerCase(Locale.ROOT).contains("filename=")) {
                    fileName = head.replaceAll("(?is).*filename=\"([^\"]*)\".*", "$1");
                    fileSize = content.length();
                    rec.addProperty("fileField", name);
                } else {
                    rec.addProperty(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }
        c.query.forEach((k, v) -> {
            if (!k.equals("api_key") && !rec.has(k)) rec.addProperty(k, v);
        });
        rec.addProperty("fileName", fileName);
        rec.addProperty("fileSize", fileSize);
        rec.addProperty("deviceId", c.header("device_id"));
        JsonObject r = new JsonObject();
        if (fileName != null && fileSize > 0) {
            record("voice", rec);
            r.addProperty("status", "Success");
            r.addProperty("proc_msg", "voice report " + records("voice").size() + " received (" + fileSize + " bytes)");
        } else {
            r.addProperty("status", "Failed");
            r.addProperty("proc_msg", "no audio file in the request");
        }
        json(c, 200, r);
    }

    // ------------------------------------------------------------------ routes and ETA

    private void direction(Call c) throws IOException {
        JsonObject req = c.json();
        List<double[]> stops = new ArrayList<>();
        stops.add(new double[]{num(req, "startLat"), num(req, "startLng")});
        if (req.has("wayPoints") && req.get("wayPoints").isJsonArray()) {
            for (JsonElement w : req.getAsJsonArray("wayPoints")) {
                JsonArray p = w.getAsJsonArray();
                stops.add(new double[]{p.get(0).getAsDouble(), p.get(1).getAsDouble()});
            }
        }
        stops.add(new double[]{num(req, "endLat"), num(req, "endLng")});
        boolean noHwys = bool(req, "noHwys");
        boolean noTolls = bool(req, "noTolls");
        JsonArray routes = new JsonArray();
        for (RoadGraph.Route r : roads.routes(stops, noHwys, noTolls, 3)) {
            routes.add(RouteJson.route(r));
        }
        JsonObject o = new JsonObject();
        o.add("routes", routes);
        json(c, 200, o);
    }

    private void eta(Call c) throws IOException {
        JsonObject req = c.json();
        need(req.has("polyline") && !req.get("polyline").isJsonNull(), 400, "polyline is required");
        List<double[]> pts = Geo.decode(req.get("polyline").getAsString());
        boolean metric = !req.has("units") || !"imperial".equalsIgnoreCase(req.get("units").getAsString());
        json(c, 200, RouteJson.eta(Geo.length(pts), roads.travelSeconds(pts), metric));
    }

    private void addRoute(Call c) throws IOException {
        JsonObject req = c.json();
        String polyline = req.has("routePolyline") && !req.get("routePolyline").isJsonNull() ? req.get("routePolyline").getAsString() : "";
        List<double[]> pts = Geo.decode(polyline);
        double km = Geo.length(pts) / 1000;
        if (km > MAX_SAVED_ROUTE_KM) {
            JsonObject o = new JsonObject();
            o.addProperty("error_msg", String.format(Locale.ENGLISH, "route too long: %.0f km (at most %.0f km)", km, MAX_SAVED_ROUTE_KM));
            json(c, 403, o);
            return;
        }
        JsonObject profile = RouteJson.profile(nextRouteId.getAndIncrement(), req, pts, roads.travelSeconds(pts));
        routeProfiles.add(profile);
        JsonObject o = new JsonObject();
        o.addProperty("routeId", profile.get("id").getAsInt());
        o.addProperty("error_msg", "");
        json(c, 200, o);
    }

    private void deleteRoute(Call c) throws IOException {
        JsonObject req = c.json();
        int id = (int) num(req, "routeId");
        String device = str(req, "deviceId");
        boolean removed;
        synchronized (routeProfiles) {
            removed = routeProfiles.removeIf(p -> p.get("id").getAsInt() == id && (device == null || device.equals(str(p, "deviceId"))));
        }
        synchronized (advanceMonitors) {
            advanceMonitors.removeIf(a -> a.get("routeId").getAsInt() == id);
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", removed ? "success" : "route " + id + " not found");
        json(c, 200, o);
    }

    /** GET route/list?device_id=... : the device's saved route profiles. */
    private void routeList(Call c) throws IOException {
        String device = c.query.get("device_id");
        JsonArray out = new JsonArray();
        synchronized (routeProfiles) {
            for (JsonObject p : routeProfiles) {
                if (device == null || device.equals(str(p, "deviceId"))) out.add(p.deepCopy());
            }
        }
        json(c, 200, out);
    }

    // ------------------------------------------------------------------ traffic alerts (advance monitors)

    private void addAdvanceMonitor(Call c) throws IOException {
        JsonObject req = c.json();
        need(req.has("deviceId") && req.has("routeId"), 400, "deviceId and routeId are required");
        int id = nextAdvMonId.getAndIncrement();
        JsonObject a = RouteJson.advanceMonitor(id, req);
        advanceMonitors.add(a);
        JsonObject o = new JsonObject();
        o.addProperty("advmon_id", id);
        o.addProperty("status", "success");
        json(c, 200, o);
    }

    private void updateAdvanceMonitor(Call c) throws IOException {
        JsonObject req = c.json();
        int id = (int) num(req, "advMonId");
        JsonObject o = new JsonObject();
        synchronized (advanceMonitors) {
            for (int i = 0; i < advanceMonitors.size(); i++) {
                if (advanceMonitors.get(i).get("advMonId").getAsInt() == id) {
                    advanceMonitors.set(i, RouteJson.advanceMonitor(id, req));
                    o.addProperty("status", "success");
                    o.addProperty("advmon_id", id);
                    json(c, 200, o);
                    return;
                }
            }
        }
        throw new HttpError(404, "traffic alert " + id + " not found");
    }

    private void deleteAdvanceMonitor(Call c) throws IOException {
        JsonObject req = c.json();
        int id = (int) num(req, "advmonId");
        boolean removed;
        synchronized (advanceMonitors) {
            removed = advanceMonitors.removeIf(a -> a.get("advMonId").getAsInt() == id);
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", removed ? "success" : "traffic alert " + id + " not found");
        json(c, 200, o);
    }

    private void listAdvanceMonitors(Call c) throws IOException {
        String device = c.query.get("device_id");
        JsonArray out = new JsonArray();
        synchronized (advanceMonitors) {
            for (JsonObject a : advanceMonitors) {
                if (device == null || device.equals(str(a, "deviceId"))) out.add(a.deepCopy());
            }
        }
        json(c, 200, out);
    }

    // ------------------------------------------------------------------ feeds

    /** GET /ta/ma511/feeds/<layer>?tl_lat=&tl_lon=&br_lat=&br_lon=[&grouped=true] */
    private void feed(Call c, String layerName) throws IOException {
        Feeds.Layer layer = feeds.layer(layerName);
        need(layer != null, 404, "no such layer: " + layerName);
        Feeds.Area area = Feeds.Area.parse(c.query.get("tl_lat"), c.query.get("tl_lon"), c.query.get("br_lat"), c.query.get("br_lon"));
        JsonArray items = feeds.list(layer, area);
        if (layerName.equals("camera") && !"true".equalsIgnoreCase(c.query.get("grouped"))) {
            items = RouteJson.ungroupCameras(items);
        }
        if (layerName.equals("border_wait_times")) {
            // The app reads this feed as ONE object (BorderWaitTime): the ports of the crossings
            // in the area, stamped with the newest crossing's update time.
            JsonObject feed = new JsonObject();
            JsonArray ports = new JsonArray();
            String newest = "";
            for (JsonElement e : items) {
                JsonObject crossing = e.getAsJsonObject();
                if (crossing.has("port")) ports.addAll(crossing.getAsJsonArray("port"));
                String stamp = crossing.get("last_updated_date").getAsString() + " " + crossing.get("last_updated_time").getAsString();
                if (stamp.compareTo(newest) > 0) {
                    newest = stamp;
                    feed.add("last_updated_date", crossing.get("last_updated_date"));
                    feed.add("last_updated_time", crossing.get("last_updated_time"));
                }
            }
            feed.add("port", ports);
            json(c, 200, feed);
            return;
        }
        json(c, 200, items);
    }

    /**
     * /datalake/<layer>/search. POST (header x-api-key, body from the configured format, see
     * Feeds.search): a page of hits. GET (api_key and area in the query, as a feed URL): the
     * layer's items in the area, like the plain feed.
     */
    private void dataLake(Call c) throws IOException {
        need(c.seg.size() == 3 && c.seg.get(2).equals("search"), 404, "no such path");
        String layer = c.seg.get(1);
        if (c.method.equals("GET")) {
            need(API_KEY.equals(c.query.get("api_key")), 401, "invalid api_key");
            feed(c, layer);
            return;
        }
        need(API_KEY.equals(c.header("x-api-key")), 403, "missing or wrong x-api-key");
        JsonObject body = c.json();
        body.addProperty("layer", layer);
        json(c, 200, feeds.search(body));
    }

    // ------------------------------------------------------------------ web API

    private void web(Call c) throws IOException {
        String path = c.rest(1);
        if (path.equals("api/AuthenticateUser")) {
            login(c);
        } else if (path.startsWith("api/my511/")) {
            my511(c, path.substring("api/my511/".length()));
        } else if (path.equals("api/v2/get/alerts")) {
            recentAlerts(c);
        } else if (path.equals("api/roadcondition")) {
            roadCondition(c);
        } else if (path.equals("api/tts/table")) {
            send(c.ex, 200, "application/json; charset=utf-8", ttsTable.getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("map/Cctv/")) {
            cameraImage(c, c.seg.get(c.seg.size() - 1));
        } else if (path.startsWith("ivr/")) {
            ivr(c, c.seg.get(c.seg.size() - 1));
        } else if (path.startsWith("detail/") && c.seg.size() >= 4) {
            markerDetail(c, c.seg.get(2), c.seg.get(3));
        } else if (path.startsWith("pages/")) {
            page(c, c.seg.get(2));
        } else if (path.equals("brand/splash.png")) {
            send(c.ex, 200, "image/png", Media.splash(brandName()));
        } else {
            throw new HttpError(404, "no such path");
        }
    }

    /** POST api/AuthenticateUser, form body username=&password= : LoginResponse with a new token, else 401. */
    private void login(Call c) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        parseForm(c.text(), form);
        String user = form.getOrDefault("username", "");
        String password = form.getOrDefault("password", "");
        JsonObject u = users.get(user);
        JsonObject rec = new JsonObject();
        rec.addProperty("username", user);
        rec.addProperty("url", c.ex.getRequestURI().toString());
        if (u == null || !u.get("password").getAsString().equals(password)) {
            rec.addProperty("ok", false);
            record("login", rec);
            JsonObject o = new JsonObject();
            o.addProperty("message", "The user name or password is incorrect.");
            json(c, 401, o);
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        rec.addProperty("ok", true);
        record("login", rec);
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        o.addProperty("userName", user);
        o.addProperty("displayName", u.has("displayName") ? u.get("displayName").getAsString() : user);
        json(c, 200, o);
    }

    private String user(Call c) {
        String auth = c.header("Authorization");
        if (auth == null) auth = c.header("X-Auth-Token");
        String user = auth == null ? null : tokens.get(auth.trim());
        if (user == null) throw new HttpError(401, "Authorization has been denied for this request.");
        return user;
    }

    private void my511(Call c, String op) throws IOException {
        String user = user(c);
        JsonArray cams = userCameras.get(user);
        JsonArray routes = userRoutes.get(user);
        switch (op) {
            case "GetUserCameras":
                synchronized (cams) {
                    json(c, 200, cams);
                }
                break;
            case "AddUserCamera":
            case "DeleteUserCamera": {
                JsonElement body = JsonParser.parseString(c.text());
                JsonArray list = body.isJsonArray() ? body.getAsJsonArray() : new JsonArray();
                if (body.isJsonObject()) list.add(body);
                synchronized (cams) {
                    for (JsonElement e : list) {
                        String id = e.getAsJsonObject().get("id").getAsString();
                        for (int i = cams.size() - 1; i >= 0; i--) {
                            if (cams.get(i).getAsJsonObject().get("id").getAsString().equals(id)) cams.remove(i);
                        }
                        if (op.equals("AddUserCamera")) {
                            cams.add(RouteJson.my511Camera(id, feeds));
                        }
                    }
                    json(c, 200, cams);
                }
                break;
            }
            case "GetMyRoutes":
                synchronized (routes) {
                    json(c, 200, routes);
                }
                break;
            case "DeleteUserRoute": {
                String segment = c.query.getOrDefault("segmentID", "");
                boolean removed = false;
                synchronized (routes) {
                    for (int i = routes.size() - 1; i >= 0; i--) {
                        if (String.valueOf(RouteJson.segmentId(routes.get(i).getAsJsonObject())).equals(segment)) {
                            routes.remove(i);
                            removed = true;
                        }
                    }
                }
                need(removed, 404, "route " + segment + " not found");
                JsonObject o = new JsonObject();
                o.addProperty("status", "success");
                json(c, 200, o);
                break;
            }
            default:
                throw new HttpError(404, "no such operation: " + op);
        }
    }

    /** GET api/v2/get/alerts?format=json&key=&lang= : the alerts in force now. */
    private void recentAlerts(Call c) throws IOException {
        need(API_KEY.equals(c.query.get("key")), 401, "invalid key");
        long now = System.currentTimeMillis() / 1000;
        JsonArray out = new JsonArray();
        for (JsonElement e : recentAlerts) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("startTime").getAsLong() <= now && a.get("endTime").getAsLong() >= now) out.add(a.deepCopy());
        }
        json(c, 200, out);
    }

    /** GET api/roadcondition?lat=&lng=&distance=&z= : the nearest road-condition segment within distance metres; an empty body when none is. */
    private void roadCondition(Call c) throws IOException {
        double[] p = {Places.parseDouble(c.query.get("lat"), Double.NaN), Places.parseDouble(c.query.get("lng"), Double.NaN)};
        need(!Double.isNaN(p[0]) && !Double.isNaN(p[1]), 400, "lat and lng are required");
        double limit = Places.parseDouble(c.query.get("distance"), 200);
        int zoom = (int) Places.parseDouble(c.query.get("z"), 10);
        // farther out on the map a tap covers more ground: 2^(15 - z) times the distance
        limit *= Math.max(1, Math.pow(2, 15 - zoom));
        JsonObject best = null;
        double bestD = limit;
        for (JsonElement e : roadConditions) {
            JsonObject seg = e.getAsJsonObject();
            List<double[]> pts = points(seg.getAsJsonArray("points"));
            for (int i = 1; i < pts.size(); i++) {
                double d = Geo.distanceToSegment(p, pts.get(i - 1), pts.get(i));
                if (d <= bestD) {
                    bestD = d;
                    best = seg;
                }
            }
        }
        JsonObject out = new JsonObject();
        if (best != null) {
            for (Map.Entry<String, JsonElement> m : best.entrySet()) {
                if (!m.getKey().equals("points")) out.add(m.getKey(), m.getValue().deepCopy());
            }
            out.addProperty("distanceMeters", Math.round(bestD));
        }
        if (best == null) send(c.ex, 200, "application/json; charset=utf-8", new byte[0]);
        else json(c, 200, out);
    }

    private void cameraImage(Call c, String id) throws IOException {
        JsonObject[] cam = RouteJson.findCamera(feeds, id);
        need(cam != null, 404, "no camera " + id);
        JsonObject view = cam[1] == null ? cam[0] : cam[1];
        String title = view.has("name") ? view.get("name").getAsString() : id;
        send(c.ex, 200, "image/jpeg", Media.cameraImage(title, str(cam[0], "description") + " (" + id + ")"));
    }

    /** GET ivr/<alert id>: spoken-alert audio for an alert the feeds hold; 404 for others. */
    private void ivr(Call c, String file) throws IOException {
        String id = file.replaceAll("\\.(mp3|wav)$", "");
        JsonObject item = feeds.find(id);
        need(item != null, 404, "no alert " + id);
        String text = item.has("description") ? item.get("description").getAsString() : id;
        send(c.ex, 200, "audio/wav", Media.speechTones(text));
    }

    /** GET detail/<layer>/<id>: one item of a layer (marker details). */
    private void markerDetail(Call c, String layerName, String id) throws IOException {
        Feeds.Layer layer = feeds.layer(layerName);
        need(layer != null, 404, "no such layer: " + layerName);
        JsonObject item = feeds.find(layer, id);
        need(item != null, 404, "no item " + id + " in " + layerName);
        json(c, 200, item);
    }

    private void page(Call c, String name) throws IOException {
        JsonObject p = pages.has(name) ? pages.getAsJsonObject(name) : null;
        need(p != null, 404, "no page " + name);
        String lang = c.query.getOrDefault("lang", "en");
        html(c, 200, p.get("title").getAsString(), p.get("body").getAsString() + "<p><small>lang: " + escape(lang) + "</small></p>");
    }

    /** The brand's name as the configuration gives it. */
    private String brandName() throws IOException {
        JsonObject cfg = JsonParser.parseString(new String(Files.readAllBytes(configFile), StandardCharsets.UTF_8)).getAsJsonObject();
        return cfg.has("BrandFullName") ? cfg.get("BrandFullName").getAsString() : "511";
    }

    // ------------------------------------------------------------------ Google web services

    private void google(Call c) throws IOException {
        // No API key is checked on these paths, unlike the Google Maps web services, which refuse
        // requests that carry no valid key.
        String path = c.rest(1);
        JsonObject out;
        if (path.equals("maps/api/geocode/json")) {
            out = places.geocode(c.query);
        } else if (path.equals("maps/api/place/autocomplete/json")) {
            out = places.autocomplete(c.query);
        } else if (path.equals("maps/api/place/details/json")) {
            out = places.details(c.query);
        } else {
            throw new HttpError(404, "no such service");
        }
        json(c, 200, out);
    }

    // ------------------------------------------------------------------ tiles

    /** GET /tiles/<kind>/<x>/<y>/<z> */
    private void tiles(Call c) throws IOException {
        need(c.seg.size() == 5, 404, "no such path");
        String kind = c.seg.get(1);
        int x = Integer.parseInt(c.seg.get(2));
        int y = Integer.parseInt(c.seg.get(3));
        int z = Integer.parseInt(c.seg.get(4));
        need(z >= 0 && z <= 22 && x >= 0 && y >= 0 && x < (1 << z) && y < (1 << z), 400, "tile out of range");
        Media.Painter painter;
        switch (kind) {
            case "traffic":
                painter = (g, ox, oy, zz) -> {
                    for (RoadGraph.Edge e : roads.edges()) {
                        Media.line(g, e.shape, ox, oy, zz, Media.trafficColor(e.congestion), zz >= 12 ? 5f : 3f);
                    }
                };
                break;
            case "road_condition":
                painter = (g, ox, oy, zz) -> {
                    for (JsonElement e : roadConditions) {
                        JsonObject seg = e.getAsJsonObject();
                        Media.line(g, points(seg.getAsJsonArray("points")), ox, oy, zz,
                                Media.conditionColor(str(seg, "condition")), zz >= 12 ? 6f : 4f);
                    }
                };
                break;
            case "milepost":
                painter = (g, ox, oy, zz) -> Media.mileMarkers(g, roads, ox, oy, zz);
                break;
            default:
                throw new HttpError(404, "no such tile layer: " + kind);
        }
        send(c.ex, 200, "image/png", Media.tile(x, y, z, painter));
    }

    // ------------------------------------------------------------------ small helpers

    static List<double[]> points(JsonArray arr) {
        List<double[]> pts = new ArrayList<>();
        for (JsonElement e : arr) {
            JsonArray p = e.getAsJsonArray();
            pts.add(new double[]{p.get(0).getAsDouble(), p.get(1).getAsDouble()});
        }
        return pts;
    }

    static double num(JsonObject o, String k) {
        need(o.has(k) && !o.get(k).isJsonNull(), 400, k + " is required");
        return o.get(k).getAsDouble();
    }

    static boolean bool(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() && o.get(k).getAsBoolean();
    }

    static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }
}
