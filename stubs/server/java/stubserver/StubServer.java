/*
 * Stub server: a small working stand-in for the app operator's backend (OAuth tokens, version
 * check, stations and their status, problem reports and card blocking, usage and invoice history, logout) and for
 * the directions web service, neither of which can be reached from here. The app's string
 * resources (src/main/res/values/server.xml) point at it on http://localhost:18089.
 *
 * Plain JDK (com.sun.net.httpserver), no dependency. Its data is in the files of
 * stubs/server/data, read again on every request, so an edit (say of status.csv) shows on the next
 * refresh. Tokens and the problem reports it receives live in memory.
 *
 * Start it from the repository root (args: optional port, optional data dir):
 *   java stubs/server/java/stubserver/StubServer.java [18089] [stubs/server/data]
 * or in-process from a test: StubServer s = StubServer.start(0, dataDir); ... s.port(); s.stop();
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class StubServer {

    private static final long TOKEN_SECONDS = 3600;
    private static final String REPORTS = "/api/v1/incidences/";
    /** The fields each problem report must carry; a trailing "?" lets the string be empty. */
    private static final Map<String, List<String>> REPORT_FIELDS = Map.of(
            "bicycle", List.of("plateNumber", "failure"),
            "station", List.of("number", "failure"),
            "lostCard", List.of("email", "name?", "surname1?", "surname2?"),
            "unrecognizedBicycle", List.of("plateNumber", "stationNumber", "slotNumber"),
            "comment", List.of("comment"),
            "blockCard", List.of());

    /** A token holder; user is null for a client-credentials token, refresh null too. */
    private record Session(String user, String access, String refresh, long expiresAt) { }

    private record Reply(int code, Object body) { }

    private static final class Failure extends RuntimeException {
        final Reply reply;

        Failure(int code, String error, String description) {
            super(description);
            reply = new Reply(code, Json.obj("error", error, "error_description", description));
        }
    }

    private final Path data;
    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, Session> byAccess = new ConcurrentHashMap<>();
    private final Map<String, Session> byRefresh = new ConcurrentHashMap<>();
    private final List<Map<String, Object>> reports = new ArrayList<>();
    private final AtomicInteger lastTicket = new AtomicInteger(10000);

    private StubServer(int port, Path dataDir) throws IOException {
        data = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on the loopback address; port 0 picks a free one. */
    public static StubServer start(int port, Path dataDir) {
        try {
            return new StubServer(port, dataDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The problem reports received so far: ticketNumber, kind, user and the report's fields. */
    public List<Map<String, Object>> reports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
        Path dir = Paths.get(args.length > 1 ? args[1] : "stubs/server/data").toAbsolutePath();
        if (!Files.isDirectory(dir)) {
            System.err.println("No data directory " + dir);
            System.exit(2);
        }
        StubServer s = start(port, dir);
        System.out.println("Stub server on http://localhost:" + s.port() + " with data from " + dir);
    }

    // ------------------------------------------------------------------ dispatch

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            r = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), params(ex.getRequestURI().getRawQuery()), body);
        } catch (Failure f) {
            r = f.reply;
        } catch (Exception e) {
            r = new Reply(500, Json.obj("error", "server_error", "error_description", String.valueOf(e)));
        }
        byte[] out = Json.write(r.body()).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(r.code(), out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private Reply route(String method, String path, Map<String, String> q, String body) throws IOException {
        switch (path) {
            case "/oauth/token":
                q.putAll(params(body)); // form-encoded POST; the client-credentials GET has them in the query
                // Any HTTP method reaches this endpoint, and body parameters are merged over the
                // query ones, so a body value wins on a clash; the OAuth 2.0 token endpoint is
                // specified for POST only.
                return ok(token(q));
            case "/api/v1/checkVersion":
                session(q, false);
                return ok(version(q.getOrDefault("appVersion", "")));
            case "/api/v1/stations":
                session(q, false);
                return ok(Json.obj("stations", stations()));
            case "/api/v1/status":
                session(q, false);
                return ok(Json.obj("stationsStatus", status()));
            case "/api/v1/user/usageHistory":
                return ok(Json.obj("usageHistory", usage(session(q, true).user())));
            case "/api/v1/user/invoiceHistory":
                return ok(Json.obj("invoiceHistory", invoices(session(q, true).user())));
            case "/api/v1/logout":
                // The app calls it without a token; a named session ends, either way the answer is 200.
                Session s = byAccess.remove(q.getOrDefault("access_token", ""));
                if (s != null && s.refresh() != null) byRefresh.remove(s.refresh());
                return ok(Json.obj());
            case "/maps/api/directions/json":
                return ok(directions(q));
            default:
                if (path.startsWith(REPORTS) && REPORT_FIELDS.containsKey(path.substring(REPORTS.length()))) {
                    return ok(report(method, path.substring(REPORTS.length()), session(q, true), body));
                }
                throw new Failure(404, "not_found", path);
        }
    }

    private static Reply ok(Object body) {
        return new Reply(200, body);
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) m.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return m;
    }

    // ------------------------------------------------------------------ tokens

    /** The session of the access_token parameter; userOnly refuses client-credentials tokens. */
    private Session session(Map<String, String> q, boolean userOnly) {
        // The token is taken only from the access_token query parameter; an Authorization: Bearer
        // header, which OAuth 2.0 resource servers accept, is ignored here, so a client sending
        // only that header gets 401.
        Session s = byAccess.get(q.getOrDefault("access_token", ""));
        if (s != null && s.expiresAt() < System.currentTimeMillis()) {
            byAccess.remove(s.access());
            s = null;
        }
        if (s == null || userOnly && s.user() == null) {
            throw new Failure(401, "invalid_token", "missing, unknown or expired access token");
        }
        return s;
    }

    private Map<String, Object> token(Map<String, String> p) throws IOException {
        Properties accounts = properties("accounts.properties");
        // Client id and secret come only from request parameters; HTTP Basic authentication of the
        // client, which OAuth 2.0 token endpoints must support, is not read here and ends in
        // invalid_client.
        String client = p.getOrDefault("client_id", "");
        if (client.isEmpty() || !p.getOrDefault("client_secret", "").equals(accounts.getProperty("client." + client))) {
            throw new Failure(400, "invalid_client", "unknown client or wrong secret");
        }
        String grant = p.getOrDefault("grant_type", "");
        switch (grant) {
            case "client_credentials":
                return issue(null);
            case "password":
                String user = p.getOrDefault("username", "");
                String password = accounts.getProperty("user." + user);
                if (user.isEmpty() || password == null || !password.equals(p.get("password"))) {
                    throw new Failure(400, "invalid_grant", "wrong username or password");
                }
                return issue(user);
            case "refresh_token":
                Session old = byRefresh.remove(p.getOrDefault("refresh_token", ""));
                if (old == null) throw new Failure(400, "invalid_grant", "unknown refresh token");
                byAccess.remove(old.access());
                return issue(old.user());
            default:
                throw new Failure(400, "unsupported_grant_type", "grant_type " + grant);
        }
    }

    private Map<String, Object> issue(String user) {
        Session s = new Session(user, UUID.randomUUID().toString(), user == null ? null : UUID.randomUUID().toString(),
                System.currentTimeMillis() + TOKEN_SECONDS * 1000);
        byAccess.put(s.access(), s);
        Map<String, Object> answer = Json.obj("access_token", s.access());
        if (s.refresh() != null) {
            byRefresh.put(s.refresh(), s);
            answer.put("refresh_token", s.refresh());
        }
        answer.put("token_type", "bearer");
        answer.put("expires_in", TOKEN_SECONDS);
        return answer;
    }

    // ------------------------------------------------------------------ version check

    private Map<String, Object> version(String app) throws IOException {
        if (!app.matches("\\d+(\\.\\d+)*")) throw new Failure(400, "invalid_request", "appVersion " + app);
        Properties v = properties("versions.properties");
        String action;
        String text;
        if (Arrays.stream(v.getProperty("blocked", "").split(",")).anyMatch(b -> !b.isBlank() && compare(app, b) == 0)) {
            action = "BLOCKED";
            text = v.getProperty("blockedText", "");
        } else if (compare(app, v.getProperty("minimum", "0")) < 0) {
            action = "FORCE_UPDATE";
            text = v.getProperty("forceUpdateText", "");
        } else if (compare(app, v.getProperty("latest", "0")) < 0) {
            action = "UPDATE_AVAILABLE";
            text = v.getProperty("updateText", "");
        } else if (!v.getProperty("message", "").isBlank()) {
            action = "SHOW_MESSAGE";
            text = v.getProperty("message");
        } else {
            action = "NONE";
            text = "";
        }
        return Json.obj("action", action, "text", text, "dynamic_contents", v.getProperty("dynamicContents", ""));
    }

    /** Compares dotted versions part by part as numbers, "2.10" after "2.9", "2.2" equal to "2.2.0". */
    private static int compare(String a, String b) {
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        for (int k = 0; k < Math.max(x.length, y.length); k++) {
            int c = Integer.compare(k < x.length ? Integer.parseInt(x[k]) : 0, k < y.length ? Integer.parseInt(y[k]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    // ------------------------------------------------------------------ stations, history

    private List<Object> stations() throws IOException {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> r : csv("stations.csv")) {
            out.add(Json.obj("id", r.get("id"), "name", r.get("name"), "address", r.get("address"),
                    "addressNumber", r.get("addressNumber"), "zipCode", r.get("zipCode"),
                    "districtCode", r.get("districtCode"), "districtName", r.get("districtName"),
                    "altitude", Integer.valueOf(r.get("altitude")), "stationType", r.get("stationType"),
                    "location", Json.obj("lat", Double.valueOf(r.get("lat")), "lon", Double.valueOf(r.get("lon")))));
        }
        return out;
    }

    private List<Object> status() throws IOException {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> r : csv("status.csv")) {
            out.add(Json.obj("id", r.get("id"), "status", r.get("status"), "availability",
                    Json.obj("bikes", Integer.valueOf(r.get("bikes")), "slots", Integer.valueOf(r.get("slots")))));
        }
        return out;
    }

    private List<Object> usage(String user) throws IOException {
        Map<String, String> names = new HashMap<>();
        for (Map<String, String> r : csv("stations.csv")) names.put(r.get("id"), r.get("name"));
        List<Object> out = new ArrayList<>();
        for (Map<String, String> r : csv("usage.csv")) {
            if (!user.equals(r.get("user"))) continue;
            out.add(Json.obj("stationStart", names.getOrDefault(r.get("stationStart"), r.get("stationStart")),
                    "stationEnd", names.getOrDefault(r.get("stationEnd"), r.get("stationEnd")),
                    "dateStart", r.get("dateStart"), "dateEnd", r.get("dateEnd")));
        }
        return out;
    }

    private List<Object> invoices(String user) throws IOException {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> r : csv("invoices.csv")) {
            if (!user.equals(r.get("user"))) continue;
            out.add(Json.obj("id", Integer.valueOf(r.get("id")), "amount", Double.valueOf(r.get("amount")),
                    "currencyId", r.get("currencyId"), "date", r.get("date"), "type", r.get("type"), "status", r.get("status")));
        }
        return out;
    }

    // ------------------------------------------------------------------ problem reports

    /** Checks the form's fields and stores the report; the same report again gets its old ticket. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> report(String method, String kind, Session s, String body) {
        if (!"POST".equals(method)) throw new Failure(405, "invalid_request", "POST the report as JSON");
        Object parsed;
        try {
            parsed = Json.read(body);
        } catch (IllegalArgumentException e) {
            throw new Failure(400, "invalid_request", e.getMessage());
        }
        if (!(parsed instanceof Map)) throw new Failure(400, "invalid_request", "expected a JSON object");
        Map<String, Object> fields = (Map<String, Object>) parsed;
        for (String f : REPORT_FIELDS.get(kind)) {
            Object v = fields.get(f.replace("?", ""));
            boolean good = f.equals("failure") ? v instanceof List && !((List<?>) v).isEmpty()
                    : v instanceof String && (f.endsWith("?") || !((String) v).isBlank());
            if (!good) throw new Failure(400, "invalid_request", "missing or empty " + f.replace("?", ""));
        }
        synchronized (reports) {
            for (Map<String, Object> r : reports) {
                if (r.get("kind").equals(kind) && r.get("user").equals(s.user()) && r.get("fields").equals(fields)) {
                    return Json.obj("ticketNumber", r.get("ticketNumber"), "isProblemReported", false);
                }
            }
            String ticket = String.valueOf(lastTicket.incrementAndGet());
            reports.add(Json.obj("ticketNumber", ticket, "kind", kind, "user", s.user(), "fields", fields));
            return Json.obj("ticketNumber", ticket, "isProblemReported", true);
        }
    }

    // ------------------------------------------------------------------ directions

    /**
     * A route from origin to destination along an L: first along the origin's latitude to the
     * destination's longitude, then along that longitude; one step for each arm, a few points each.
     */
    private static Map<String, Object> directions(Map<String, String> q) {
        // Only a "lat,lng" pair is accepted as origin or destination; the directions web service
        // also takes addresses and place IDs, which give INVALID_REQUEST here. Every other
        // parameter, the API key included, is ignored, so a missing or wrong key is never refused
        // as the real service would.
        double[] from = point(q.get("origin")), to = point(q.get("destination"));
        if (from == null || to == null) return Json.obj("status", "INVALID_REQUEST");
        double[] corner = {from[0], to[1]};
        List<double[]> first = line(from, corner), second = line(corner, to), all = new ArrayList<>(first);
        all.addAll(second.subList(1, second.size()));
        // The reply holds only status, the overview polyline and one leg with its start, end and
        // two steps. The real service also returns distances, durations, addresses and step
        // instructions, and its route follows roads, not this L. For example, from 40,-3 to 41,-2
        // the corner is 40,-2, and the nine points of the overview come from the two five-point
        // arms sharing that corner.
        return Json.obj("status", "OK", "routes", List.of(Json.obj(
                "overview_polyline", Json.obj("points", encode(all)),
                "legs", List.of(Json.obj("start_location", latLng(from), "end_location", latLng(to),
                        "steps", List.of(step(first), step(second)))))));
    }

    private static Map<String, Object> step(List<double[]> points) {
        return Json.obj("start_location", latLng(points.get(0)), "end_location", latLng(points.get(points.size() - 1)),
                "polyline", Json.obj("points", encode(points)));
    }

    private static Map<String, Object> latLng(double[] p) {
        return Json.obj("lat", p[0], "lng", p[1]);
    }

    /** "lat,lng" within range, else null. */
    private static double[] point(String s) {
        String[] parts = s == null ? new String[0] : s.split(",");
        if (parts.length != 2) return null;
        try {
            double lat = Double.parseDouble(parts[0].trim()), lng = Double.parseDouble(parts[1].trim());
            return Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[] {lat, lng} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Five points evenly from a to b, both ends included. */
    private static List<double[]> line(double[] a, double[] b) {
        List<double[]> out = new ArrayList<>();
        for (int k = 0; k <= 4; k++) out.add(new double[] {a[0] + (b[0] - a[0]) * k / 4, a[1] + (b[1] - a[1]) * k / 4});
        return out;
    }

    /**
     * The encoded polyline format: each coordinate rounded to 1e-5 degrees, as the difference from
     * the previous point's; the signed value shifted left one bit (inverted when negative), cut into
     * 5-bit chunks from the low end, each but the last or'ed with 0x20, each plus 63 as a character.
     */
    static String encode(List<double[]> points) {
        StringBuilder b = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            encode(b, lat - lastLat);
            encode(b, lng - lastLng);
            lastLat = lat;
            lastLng = lng;
        }
        return b.toString();
    }

    private static void encode(StringBuilder b, long v) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            b.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        b.append((char) (v + 63));
    }

    // ------------------------------------------------------------------ data files

    private Properties properties(String file) throws IOException {
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(data.resolve(file), UTF_8)) {
            p.load(r);
        }
        return p;
    }

    /** Semicolon-separated rows under a header line; blank lines and lines starting with # skipped. */
    private List<Map<String, String>> csv(String file) throws IOException {
        List<Map<String, String>> rows = new ArrayList<>();
        String[] head = null;
        for (String line : Files.readAllLines(data.resolve(file), UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] cells = line.split(";", -1);
            if (head == null) {
                head = cells;
                continue;
            }
            Map<String, String> row = new LinkedHashMap<>();
            for (int k = 0; k < head.length; k++) row.put(head[k].trim(), k < cells.length ? cells[k].trim() : "");
            rows.add(row);
        }
        return rows;
    }

    // ------------------------------------------------------------------ JSON

    /**
     * The server's tiny JSON: writes Maps, Lists, Strings, Numbers, Booleans and null (non-ASCII
     * escaped, so the output is plain ASCII), and reads text back into the same types.
     */
    static final class Json {

        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        /** A LinkedHashMap from alternating keys and values, keeping their order. */
        static Map<String, Object> obj(Object... kv) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
            return m;
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(b, v);
            return b.toString();
        }

        private static void write(StringBuilder b, Object v) {
            if (v instanceof Map) {
                b.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    b.append(sep);
                    write(b, String.valueOf(e.getKey()));
                    b.append(':');
                    write(b, e.getValue());
                    sep = ",";
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                String sep = "";
                for (Object o : (List<?>) v) {
                    b.append(sep);
                    write(b, o);
                    sep = ",";
                }
                b.append(']');
            } else if (v instanceof String) {
                b.append('"');
                for (char c : ((String) v).toCharArray()) {
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c < 0x20 || c > 0x7e) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            } else {
                b.append(v); // Number, Boolean or null
            }
        }

        /** Parses one JSON value; throws IllegalArgumentException on bad input. */
        static Object read(String text) {
            Json p = new Json(text);
            Object v = p.value();
            if (p.skip() != -1) throw p.error();
            return v;
        }

        private int skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
            return i < s.length() ? s.charAt(i) : -1;
        }

        private IllegalArgumentException error() {
            return new IllegalArgumentException("bad JSON at " + i);
        }

        /** Steps over a comma, if one comes next. */
        private boolean comma() {
            if (skip() != ',') return false;
            i++;
            return true;
        }

        private void expect(char c) {
            if (skip() != c) throw error();
            i++;
        }

        private Object value() {
            int c = skip();
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                if (skip() == '}') { i++; return m; }
                do {
                    if (skip() != '"') throw error();
                    String k = string();
                    expect(':');
                    m.put(k, value());
                } while (comma());
                expect('}');
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                if (skip() == ']') { i++; return l; }
                do l.add(value()); while (comma());
                expect(']');
                return l;
            }
            if (c == '"') return string();
            for (String w : new String[] {"true", "false", "null"}) {
                if (s.startsWith(w, i)) {
                    i += w.length();
                    return w.equals("null") ? null : Boolean.valueOf(w);
                }
            }
            int start = i;
            while (i < s.length() && "+-.eE0123456789".indexOf(s.charAt(i)) >= 0) i++;
            try {
                return Double.valueOf(s.substring(start, i));
            } catch (NumberFormatException e) {
                throw error();
            }
        }

        private String string() {
            StringBuilder b = new StringBuilder();
            i++; // opening quote
            while (i < s.length()) {
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') { b.append(c); continue; }
                if (i >= s.length()) break;
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u':
                        if (i + 4 > s.length()) throw error();
                        b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                        break;
                    default: b.append(e); // " \ /
                }
            }
            throw error();
        }
    }
}
