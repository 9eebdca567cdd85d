// Replacement for the app's remote server, written from the app's callers (ApiEndpoints and the classes that use
// it): one HTTP listener plays every host of ApiEndpoints (the paths do not overlap) and a socket.io server
// carries the schedule search. Answers are computed from the data set (StubData) and from the state kept here
// while it runs (users, tokens, favourites, shares, watch lists, terms acceptance, network logs).
// Sign-in and payment are plain stand-ins: every user is FREE with no paid products unless a test changes the
// stored user from Java (user(email)).
package stubserver;

import com.corundumstudio.socketio.AuthorizationResult;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import stubserver.StubData.Carrier;
import stubserver.StubData.Loc;
import stubserver.StubData.Vessel;

import static stubserver.StubData.DAY;
import static stubserver.StubData.iso;
import static stubserver.StubData.m;

public final class StubServer {
    /** Current terms-of-use version (checkVersion, touAcceptance). */
    public static final String TOU_VERSION = "1";
    /** App version the version check expects (start() sets "0": any app is current); tests may raise it. */
    public static String expectedVersion = "0";
    /** Lifetime of an access token issued at login. */
    public static long tokenTtlMillis = 24 * StubData.HOUR;

    /** A stored account. Tests (in-process) may change userType / paidProducts from Java; no call of the server does. */
    public static final class User {
        public String emailAddress, password, displayName, company, preferredLanguage, userId, acceptedTouVersion;
        public String userType = "FREE";
        public final List<String> paidProducts = new ArrayList<>();
        public boolean contractRecorded;
        String authCode;
        final List<JsonObject> favorites = new ArrayList<>();
        final List<Loc[]> recent = new ArrayList<>();
        final List<Map<String, Object>> watched = new ArrayList<>();
        final List<Map<String, Object>> vessels = new ArrayList<>();
    }

    static final class Fail extends RuntimeException {
        final int status;
        final Object data;
        Fail(int status, String code) { this(status, code, null); }
        Fail(int status, String code, Object data) { super(code); this.status = status; this.data = data; }
    }

    /** An answer sent as it is, without the {"message","data"} envelope. */
    static final class Top {
        final Object body;
        Top(Object body) { this.body = body; }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final Object LOCK = new Object();
    static final Map<String, User> users = new LinkedHashMap<>();
    static final Map<String, Object[]> sessions = new HashMap<>();          // token -> {email, expiry}
    static final Map<String, Map<String, Object>> shares = new LinkedHashMap<>();
    static final Map<String, UUID> refNos = new ConcurrentHashMap<>();       // search refNo -> socket session
    static final List<Map<String, Object>> outbox = new ArrayList<>();
    static final List<String> networkLogs = new ArrayList<>();
    static StubData data;
    static boolean maintenance;
    static HttpServer http;
    static ExecutorService httpThreads;
    static ScheduledExecutorService later;
    static SocketIOServer io;

    // ---------------------------------------------------------------- start / stop

    /** Starts both listeners on 127.0.0.1 (0 = any free port); maintenance = the maintenance status answers 200. */
    public static synchronized void start(int httpPort, int socketPort, boolean maintenanceOn) throws IOException {
        stop();
        synchronized (LOCK) {
            data = new StubData();
            maintenance = maintenanceOn;
            expectedVersion = "0";
            users.clear(); sessions.clear(); shares.clear(); refNos.clear(); outbox.clear(); networkLogs.clear();
            for (Map<String, String> r : data.users) {
                User u = new User();
                u.emailAddress = r.get("emailAddress"); u.password = r.get("password"); u.displayName = r.get("displayName");
                u.company = r.get("company"); u.preferredLanguage = r.get("preferredLanguage");
                u.acceptedTouVersion = r.get("acceptedTouVersion").isEmpty() ? null : r.get("acceptedTouVersion");
                u.userId = "user-" + (users.size() + 1);
                users.put(u.emailAddress.toLowerCase(Locale.ROOT), u);
            }
        }
        ThreadFactory daemons = new ThreadFactory() {
            public Thread newThread(Runnable r) { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; }
        };
        later = Executors.newSingleThreadScheduledExecutor(daemons);
        httpThreads = Executors.newCachedThreadPool(daemons);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", StubServer::handle);
        http.setExecutor(httpThreads);
        http.start();

        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(socketPort != 0 ? socketPort : freePort());
        config.setAuthorizationListener(hd -> new AuthorizationResult(userOf(hd.getSingleUrlParam("authorization")) != null));
        io = new SocketIOServer(config);
        io.addEventListener("SS_REQ_REFNO", Object.class, (client, arg, ack) -> {
            List<String> refs = new ArrayList<>();
            for (Object o : arg instanceof List ? (List<?>) arg : Collections.singletonList(arg)) if (o != null) refs.add(o.toString());
            for (String ref : refs) refNos.put(ref, client.getSessionId());
            client.sendEvent("SS_REQ_REFNO_CFM", refs);
        });
        io.addDisconnectListener(client -> refNos.values().removeIf(client.getSessionId()::equals));
        io.start();
    }

    public static void start(int httpPort, int socketPort) throws IOException { start(httpPort, socketPort, false); }

    public static synchronized void stop() {
        if (io != null) io.stop();
        if (http != null) http.stop(0);
        if (httpThreads != null) httpThreads.shutdownNow();
        if (later != null) later.shutdownNow();
        io = null; http = null; httpThreads = null; later = null;
    }

    public static int getHttpPort() { return http.getAddress().getPort(); }

    public static int getSocketPort() { return io.getConfiguration().getPort(); }

    /** The stored user (null if none), e.g. to make a test user paid: user(e).userType = "PAID"; user(e).paidProducts.add(...). */
    public static User user(String email) {
        synchronized (LOCK) { return email == null ? null : users.get(email.toLowerCase(Locale.ROOT)); }
    }

    /** Mails recorded instead of sent (share mails, password resets, contact messages). */
    public static List<Map<String, Object>> outbox() {
        synchronized (LOCK) { return new ArrayList<>(outbox); }
    }

    /** Network-log uploads received so far. */
    public static int networkLogCount() {
        synchronized (LOCK) { return networkLogs.size(); }
    }

    static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) { return s.getLocalPort(); }
    }

    /** Alone: StubServer [httpPort] [socketPort] [--maintenance]; prints what to give the app's ApiEndpoints fields. */
    public static void main(String[] args) throws Exception {
        List<String> a = new ArrayList<>(Arrays.asList(args));
        boolean maint = a.remove("--maintenance");
        start(a.size() > 0 ? Integer.parseInt(a.get(0)) : 0, a.size() > 1 ? Integer.parseInt(a.get(1)) : 0, maint);
        String b = "http://127.0.0.1:" + getHttpPort();
        System.out.println("Replacement server running" + (maint ? " (maintenance on)" : "") + ". Set the app's ApiEndpoints fields to:");
        System.out.println("  baseUrl           = " + b);
        System.out.println("  mobileBaseUrl     = " + b);
        System.out.println("  apisBaseUrl       = " + b);
        System.out.println("  socketUrl         = http://127.0.0.1:" + getSocketPort());
        System.out.println("  wwwHost           = 127.0.0.1");
        System.out.println("  oceanstoreBaseUrl = " + b + "/store_prs/external/api/");
        System.out.println("Seeded accounts:");
        for (User u : users.values()) System.out.println("  " + u.emailAddress + " / " + u.password);
    }

    // ---------------------------------------------------------------- HTTP plumbing

    static final class Req {
        final HttpExchange ex;
        final String method, path;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final String raw;
        JsonElement body;
        String token;
        User user;
        Runnable after;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            path = ex.getRequestURI().getPath();
            form(ex.getRequestURI().getRawQuery());
            raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String t = raw.trim();
            if (t.startsWith("{") || t.startsWith("[")) {
                try { body = JsonParser.parseString(t); } catch (RuntimeException e) { body = null; }
            } else if (type != null && type.contains("x-www-form-urlencoded")) form(raw);
            token = header("Authorization") != null ? header("Authorization") : p("Authorization");
            if (token != null && token.startsWith("Bearer")) token = token.substring(6).trim();
            if (token == null || token.isEmpty()) token = cookie("MOBILE_TOKEN");
            user = userOf(token);
        }

        void form(String s) {
            if (s == null || s.isEmpty()) return;
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                String k = dec(i < 0 ? kv : kv.substring(0, i)), v = i < 0 ? "" : dec(kv.substring(i + 1));
                params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
        }

        static String dec(String s) {
            try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
        }

        String header(String k) { return ex.getRequestHeaders().getFirst(k); }

        String cookie(String name) {
            List<String> all = ex.getRequestHeaders().get("Cookie");
            if (all != null) for (String c : all) for (String kv : c.split(";")) {
                String[] p = kv.trim().split("=", 2);
                if (p.length == 2 && p[0].equals(name)) return p[1];
            }
            return null;
        }

        /** A parameter from the query, a form body or a JSON body alike. */
        String p(String k) {
            List<String> l = params.get(k);
            if (l != null) return l.get(0);
            return str(body, k);
        }

        List<String> all(String k) { return params.containsKey(k) ? params.get(k) : new ArrayList<String>(); }

        /** A JSON value, from a JSON body or from JSON text in a form/query parameter. */
        JsonElement j(String k) {
            if (body != null && body.isJsonObject() && body.getAsJsonObject().has(k)) return body.getAsJsonObject().get(k);
            String s = params.containsKey(k) ? params.get(k).get(0) : null;
            try { return s == null ? null : JsonParser.parseString(s); } catch (RuntimeException e) { return null; }
        }

        String base() { return "http://" + (header("Host") != null ? header("Host") : "127.0.0.1:" + getHttpPort()); }
    }

    /** A string at a dotted path of a JSON value ("por.location.name"), or null. */
    static String str(JsonElement e, String path) {
        for (String k : path.split("\\.")) {
            if (e == null || !e.isJsonObject()) return null;
            e = e.getAsJsonObject().get(k);
        }
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static List<String> strings(JsonElement e) {
        List<String> r = new ArrayList<>();
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) if (x.isJsonPrimitive()) r.add(x.getAsString());
        return r;
    }

    static JsonArray array(JsonElement e) { return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray(); }

    static User userOf(String token) {
        if (token == null) return null;
        if (token.startsWith("Bearer")) token = token.substring(6).trim();
        synchronized (LOCK) {
            Object[] s = sessions.get(token);
            if (s == null || (Long) s[1] < System.currentTimeMillis()) return null;
            return users.get((String) s[0]);
        }
    }

    static String id() { return UUID.randomUUID().toString().replace("-", ""); }

    static void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(ex);
            Object[] out;
            synchronized (LOCK) {
                out = dispatch(r);
            }
            send(ex, (Integer) out[0], (String) out[1], (String) out[2]);
            if (r.after != null) later.schedule(r.after, 150, TimeUnit.MILLISECONDS);
        } catch (Throwable t) {
            t.printStackTrace();
            send(ex, 500, "application/json", "{\"message\":\"SERVER_ERROR\"}");
        }
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        if (body.startsWith("redirect:")) {
            ex.getResponseHeaders().set("Location", body.substring(9));
            b = new byte[0];
        }
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    /** {status, content type, body}. */
    static Object[] dispatch(Req r) {
        String p = r.path;
        if (p.equals("/bigs_maintenance/status.txt"))
            return maintenance ? new Object[]{200, "text/plain", "maintenance"} : new Object[]{404, "text/plain", "no maintenance"};
        if (!p.startsWith("/api/") && !p.startsWith("/openapi/") && !p.startsWith("/store_prs/")) return StubPages.page(r);
        try {
            Object d = api(r);
            String body = GSON.toJson(d instanceof Top ? ((Top) d).body : m("message", "success", "data", d));
            // the app treats these words anywhere in a body as a session failure: escape them inside user texts
            body = body.replace("unauthorized", "unauthori\\u007aed").replace("Unauthenticated", "Unauthenticate\\u0064")
                    .replace("ADM_MESSAGE_NO_PERMISSION", "ADM_MESSAGE_NO_PERMISSIO\\u004e");
            return new Object[]{200, "application/json", body};
        } catch (Fail f) {
            return new Object[]{f.status, "application/json", GSON.toJson(m("message", f.getMessage(), "data", f.data))};
        }
    }

    // ---------------------------------------------------------------- the API

    static Object api(Req r) {
        String p = r.path;
        long now = System.currentTimeMillis();
        switch (p) {   // open without a token
            case "/api/users/login": {
                User u = user(r.p("emailAddress") == null ? null : r.p("emailAddress").trim());
                if (u == null || !u.password.equals(r.p("password"))) throw new Fail(400, "USER_LOGIN_FAILED");
                u.authCode = id();
                return login(u);
            }
            case "/api/users/authLogin": {
                User u = user(r.p("emailAddress"));
                if (u == null || u.authCode == null || !u.authCode.equals(r.p("authCode"))) throw new Fail(400, "unauthorized");
                return login(u);
            }
            case "/api/users/forgotPassword": {
                User u = user(r.p("emailAddress"));
                if (u != null) outbox.add(m("type", "passwordReset", "to", u.emailAddress, "language", r.p("currentLanguage"), "created", iso(now)));
                return null;
            }
            case "/api/common/mobile/checkVersion":
                return m("touVersion", TOU_VERSION, "touUrl", r.base() + "/tou.htm", "expectedVer", expectedVersion, "matched", true, "callbackURL", r.base() + "/mobile/faq");
            case "/openapi/touAcceptance": {
                if (r.method.equals("GET")) {
                    User u = r.p("userId") != null ? user(r.p("userId")) : r.user;
                    return new Top(m("expectedTouVersion", TOU_VERSION, "lastAcceptedTouVersion", u == null ? null : u.acceptedTouVersion,
                            "touCode", "TOU_BIGS", "touApp", "TOU_BIGS_MOBILE", "touInfo", Collections.singletonList(m("_id", "tou-" + TOU_VERSION,
                                    "displayName", "Terms of Use", "lang", "en-US", "url", m("theme", "light", "tabs", Collections.singletonList(m("url", r.base() + "/tou.htm")))))));
                }
                User u = r.user;
                JsonElement who = r.j("user");
                if (u == null && who != null && who.isJsonObject())
                    for (Map.Entry<String, JsonElement> e : who.getAsJsonObject().entrySet()) if (u == null && e.getValue().isJsonPrimitive()) u = user(e.getValue().getAsString());
                if (u == null) throw new Fail(400, "USER_NOT_FOUND");
                u.acceptedTouVersion = r.p("touVersion") != null ? r.p("touVersion") : TOU_VERSION;
                return new Top(m("message", "success", "touCode", r.p("touCode"), "touVersion", u.acceptedTouVersion));
            }
            case "/store_prs/external/api/newApiLog":
                networkLogs.add(r.raw);
                return new Top(m());
            default:
        }
        User u = r.user;
        if (u == null) throw new Fail(401, "Unauthenticated");
        switch (p) {
            case "/api/users/logout":
                sessions.remove(r.token);
                u.authCode = null;
                return null;
            case "/api/users/profile":
                return m("userId", u.userId, "emailAddress", u.emailAddress, "displayName", u.displayName, "contactName", u.displayName,
                        "company", u.company, "status", "ACTIVE", "userType", u.userType, "paidProducts", new ArrayList<>(u.paidProducts),
                        "preferredLanguage", u.preferredLanguage, "favorites", u.favorites, "provider", false, "receiveComm", false);
            case "/api/users/getUserType":
                return m("userType", u.userType);
            case "/api/users/contract/initContractRecord":
                u.contractRecorded = true;
                return m("accountId", u.emailAddress, "created", iso(now));
            case "/api/users/favorite":
                if (r.method.equals("POST")) {
                    JsonObject f = new JsonObject();
                    f.addProperty("id", id());
                    f.addProperty("duration", 2);
                    f.addProperty("created", now);
                    u.favorites.add(f);
                    editFavorite(f, r.body, now);
                }
                return m("favorites", u.favorites, "message", "success");
            case "/api/routeschedules/defaultDateRange":
                return dateRange();
            case "/api/routeschedules/preHandleBeforeSearch": {
                List<Object> events = new ArrayList<>();
                for (StubData.Incident i : data.incidents)
                    if (i.to > now) events.add(m("_id", i.id, "effectiveDate", iso(i.from), "expiryDate", iso(i.to), "locationsAddr",
                            Collections.singletonList(m("location", m("locationID", i.loc.id, "name", i.loc.name, "unlocode", i.loc.code)))));
                return m("dateRange", dateRange(), "events", events);
            }
            case "/api/common/messages/query": {
                List<String> ids = new ArrayList<>(r.all("eventIDs"));
                ids.addAll(r.all("eventIDs[]"));
                List<Object> out = new ArrayList<>();
                for (StubData.Incident i : data.incidents) if (ids.contains(i.id)) out.add(m("_id", i.id, "type", i.type, "content", i.content));
                return out;
            }
            case "/api/common/location/geo": {
                String kw = r.p("locationName") == null ? "" : r.p("locationName").trim().toLowerCase(Locale.ROOT);
                boolean fnd = "FND".equalsIgnoreCase(r.p("cityType"));
                List<Object> out = new ArrayList<>();
                if ("true".equals(r.p("requireRecent")))
                    for (Loc[] pair : u.recent) if (!kw.isEmpty() && pair[fnd ? 1 : 0].name.toLowerCase(Locale.ROOT).startsWith(kw)) out.add(recent(pair));
                out.addAll(data.suggestions(kw, r.p("cityType")));
                return out;
            }
            case "/api/common/location/recommendation": {
                int limit = r.p("limit") != null ? Integer.parseInt(r.p("limit")) : 5;
                List<Object> out = new ArrayList<>();
                for (Loc[] pair : u.recent) if (out.size() < limit) out.add(recent(pair));
                return out;
            }
            case "/api/common/carrier/query": {
                List<Object> out = new ArrayList<>();
                for (Carrier c : data.carriers.values()) out.add(data.carrier(c));
                return out;
            }
            case "/api/common/nearbycity/queryPortPairs": {
                List<Object> out = new ArrayList<>();
                for (JsonElement e : array(r.body)) {
                    JsonElement o = e.getAsJsonObject().get("origin"), d = e.getAsJsonObject().get("destination");
                    List<String> scacs = strings(e.getAsJsonObject().get("carrier"));
                    out.add(m("origin", o, "destination", d, "carrier", scacs, "isOriginal", true));
                    Loc ol = data.loc(str(o, "id")), dl = data.loc(str(d, "id"));
                    if (ol != null && dl != null) for (Loc[] pair : data.nearbyPairs(ol, dl, scacs))
                        out.add(m("origin", data.city(pair[0]), "destination", data.city(pair[1]), "carrier", scacs, "isOriginal", false));
                }
                return out;
            }
            case "/api/routeschedules/list":
                return routeList(r, u, now);
            case "/api/common/sra/query": {
                Loc pol = data.loc(first(r.p("polUnlocode"), r.p("polID"), r.p("polName")));
                Loc pod = data.loc(first(r.p("podUnlocode"), r.p("podID"), r.p("podName")));
                Carrier c = data.carrierById(first(r.p("carrierSCAC"), r.p("carrierID")));
                String scac = c == null ? null : c.scac, service = r.p("serviceCode");
                Integer rel = pol != null && pod != null ? data.reliability(scac, service, pol, pod) : null;
                if (rel == null) rel = data.reliability(scac, service, null, null);
                return m("reliability", rel == null ? null : rel + "%", "status", "success");
            }
            case "/api/facility/query": {
                String code = r.p("facilityCode");
                String name = null;
                for (Loc l : data.locs.values()) if (l.facCode.equalsIgnoreCase(code == null ? "" : code)) name = l.facName;
                return new Top(m("message", "success", "status", "success", "result", m("searchResultRecord", m("facilityCode", code, "facilityName", name))));
            }
            case "/api/routeschedules/share": {
                String sid = id().substring(0, 12);
                JsonElement criteria = r.j("criteria");
                if (criteria != null && criteria.isJsonObject() && !criteria.getAsJsonObject().has("carriers")) criteria.getAsJsonObject().add("carriers", new JsonArray());
                JsonElement schedules = r.j("sharedSchedules");
                shares.put(sid, m("_id", sid, "sharedBy", u.displayName != null ? u.displayName : u.emailAddress, "emailAddress", u.emailAddress,
                        "created", iso(now), "updated", iso(now), "criteria", criteria, "sharedSchedules", schedules != null && schedules.isJsonArray() ? schedules : new JsonArray()));
                return m("linkUrl", r.base() + "/mobile/share?openShareLink=1&shareId=" + sid, "shareId", sid);
            }
            case "/api/routeschedules/queryShare": {
                Map<String, Object> s = shares.get(r.p("shareId"));
                if (s == null) throw new Fail(400, "SHARE_NOT_FOUND");
                String weeks = str((JsonElement) s.get("criteria"), "searchDurationNo");
                Map<String, Object> inner = new LinkedHashMap<>(s);
                inner.remove("sharedBy");
                return m("_id", s.get("_id"), "sharedBy", s.get("sharedBy"), "durationNo", weeks != null ? (int) Double.parseDouble(weeks) : 2, "data", inner);
            }
            case "/api/users/share/sendShareScheduleMail": {
                if (r.p("receivers") == null || r.p("receivers").trim().isEmpty()) throw new Fail(400, "SHARE_RECEIVERS_MISSING");
                Map<String, Object> mail = m("type", "shareMail", "from", u.emailAddress, "to", r.p("receivers"), "subject", r.p("subject"),
                        "additionalContent", r.p("additionalContent"), "shareLinkUrl", r.p("shareLinkUrl"), "language", r.p("language"), "created", iso(now));
                mail.put("params", new LinkedHashMap<>(r.params));
                outbox.add(mail);
                return null;
            }
            case "/api/common/vessel/list": {
                List<Object> out = new ArrayList<>();
                for (Vessel v : data.findVessels(r.p("vesselName"), data.carrierById(r.p("carrierId")))) out.add(m("name", v.name, "vesselGid", v.gid));
                return out;
            }
            case "/api/vesselschedules/list": {
                Vessel v = data.vessels.get(r.p("vesselGid"));
                if (v == null) return m("criteria", m("vesselGid", r.p("vesselGid")), "ports", new ArrayList<>());
                Carrier c = data.carrierById(r.p("carrierId"));
                if (c != null && !data.vesselCarriers(v).contains(c)) c = null;
                return data.vesselSchedule(v, c, c != null && findVesselSub(u, v.gid, c.scac) != null, u.paidProducts.contains("PREMIUM_USERS_PRODUCT"));
            }
            case "/api/vesselschedules/carrierList": {
                List<Object> out = new ArrayList<>();
                Vessel v = data.vessels.get(r.p("vesselGid"));
                if (v != null) for (Carrier c : data.vesselCarriers(v)) out.add(m("carrierID", c.id, "name", c.name, "scac", c.scac, "shortName", c.shortName));
                return out;
            }
            case "/api/watchlist/list": {
                List<Object> records = new ArrayList<>();
                Map<String, Integer> n = new HashMap<>();
                for (Map<String, Object> w : u.watched) {
                    Map<String, Object> rec = watchRecord(u, w, now);
                    records.add(rec);
                    n.merge((String) rec.get("status"), 1, Integer::sum);
                }
                return m("records", records, "countTotal", records.size(), "monitoringCount", n.getOrDefault("MONITORING", 0),
                        "completedCount", n.getOrDefault("COMPLETED", 0), "invalidCount", n.getOrDefault("INVALID", 0), "unreadCount", 0);
            }
            case "/api/watchlist/countMonitorAndInvalid":
                return m("totalNum", activeWatches(u, now));
            case "/api/watchlist/queryWatched": {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> w : u.watched) {
                    String cs = str((JsonElement) w.get("route"), "csRouteID");
                    out.add(m("_id", w.get("_id"), "csRouteID", cs, "route", m("csRouteID", cs)));
                }
                return out;
            }
            case "/api/watchlist/addWatchlist":
                // a refused add is a normal reply carrying the code (ScheduleDetailFragment reads it from a 200)
                try { return addWatch(u, r.j("route"), r.j("carrier"), now); } catch (Fail f) { return new Top(m("message", f.getMessage(), "data", f.data)); }
            case "/api/watchlist/batchAdd": {
                JsonArray items = array(r.j("watchListItems"));
                List<Integer> failed = new ArrayList<>();
                String code = "success";
                for (int i = 0; i < items.size(); i++) {
                    try {
                        addWatch(u, items.get(i).getAsJsonObject().get("route"), items.get(i).getAsJsonObject().get("carrier"), now);
                    } catch (Fail e) {
                        failed.add(i);
                        code = e.getMessage();
                    }
                }
                return m("success", items.size() - failed.size(), "fail", failed.size(), "failItems", failed, "message", code);
            }
            case "/api/watchlist/deleteByWatchedId": {
                if (!u.watched.removeIf(w -> w.get("_id").equals(r.p("id")))) throw new Fail(400, "WATCHLIST_NOT_FOUND");
                return null;
            }
            case "/api/watchlist/subscription/vessel":
                return r.method.equals("POST") ? addVesselSub(u, r.j("carrier"), r.j("vessel"), now) : vesselSubs(u, r.p("scac"), r.p("vesselGID"));
            default:
        }
        if (p.startsWith("/api/users/favorite/")) {
            String fid = p.substring("/api/users/favorite/".length());
            JsonObject f = null;
            for (JsonObject x : u.favorites) if (fid.equals(str(x, "id"))) f = x;
            if (r.method.equals("DELETE")) u.favorites.remove(f);
            else if (f == null) throw new Fail(400, "FAVORITE_NOT_FOUND");
            else if (!r.method.equals("GET")) editFavorite(f, r.body, now);
            return m("favorites", u.favorites, "message", "success");
        }
        if (p.startsWith("/api/watchlist/detail/")) {
            for (Map<String, Object> w : u.watched) if (w.get("_id").equals(p.substring("/api/watchlist/detail/".length()))) return watchDetail(u, w, now);
            throw new Fail(400, "WATCHLIST_NOT_FOUND");
        }
        if (p.startsWith("/api/watchlist/subscription/vessel/")) {
            String vid = p.substring("/api/watchlist/subscription/vessel/".length());
            for (Iterator<Map<String, Object>> it = u.vessels.iterator(); it.hasNext(); ) {
                Map<String, Object> s = it.next();
                if (s.get("_id").equals(vid)) { it.remove(); return s; }
            }
            throw new Fail(400, "VESSEL_SUBSCRIPTION_NOT_FOUND");
        }
        if (p.startsWith("/api/analytics/subscription/allSubscriptions/")) {
            List<Object> groups = new ArrayList<>();
            if (u.paidProducts.contains("RELIABILITY_ANALYTICS_PRODUCT"))
                for (JsonObject f : u.favorites) for (JsonElement pp : array(f.get("portPairs")))
                    groups.add(m("groupName", str(f, "templateName") != null ? str(f, "templateName") : str(pp, "origin.name") + " - " + str(pp, "destination.name"),
                            "origin", m("code", str(pp, "origin.code"), "name", str(pp, "origin.name")),
                            "destination", m("code", str(pp, "destination.code"), "name", str(pp, "destination.name"))));
            return m("result", groups);
        }
        throw new Fail(404, "NOT_FOUND");
    }

    static String first(String... s) {
        for (String x : s) if (x != null && !x.isEmpty()) return x;
        return null;
    }

    static Map<String, Object> login(User u) {
        String token = id(), refresh = id();
        sessions.put(token, new Object[]{u.emailAddress.toLowerCase(Locale.ROOT), System.currentTimeMillis() + tokenTtlMillis});
        return m("token", token, "refreshToken", refresh, "authCode", u.authCode);
    }

    /** From today 00:00 UTC over the default number of weeks. */
    static Map<String, Object> dateRange() {
        long today = System.currentTimeMillis() / DAY * DAY;
        return m("searchWeekOptions", Arrays.asList("2", "4", "6"), "defaultSearchWeek", "2",
                "defaultSearchFromDate", iso(today), "defaultSearchToDate", iso(today + 14 * DAY - 1));
    }

    static Map<String, Object> recent(Loc[] pair) {
        return m("id", pair[0].id + "-" + pair[1].id, "group", "RS", "count", 0,
                "porKey", pair[0].id, "porName", pair[0].name, "porCode", pair[0].code, "porFullName", StubData.fullName(pair[0]),
                "fndKey", pair[1].id, "fndName", pair[1].name, "fndCode", pair[1].code, "fndFullName", StubData.fullName(pair[1]));
    }

    static void editFavorite(JsonObject f, JsonElement body, long now) {
        if (body == null || !body.isJsonObject()) return;
        JsonObject b = body.getAsJsonObject();
        for (String k : new String[]{"templateName", "portPairs", "carriers"}) if (b.has(k) && !b.get(k).isJsonNull()) f.add(k, b.get(k));
        // the app's int field sends 0 when a request carries no duration: the stored weeks stay
        if (b.has("duration") && b.get("duration").getAsInt() > 0) f.addProperty("duration", b.get("duration").getAsInt());
        f.addProperty("isDefault", b.has("isDefault") ? "true".equalsIgnoreCase(b.get("isDefault").getAsString()) : f.has("isDefault") && f.get("isDefault").getAsBoolean());
        if (!f.has("portPairs")) f.add("portPairs", new JsonArray());
        if (!f.has("carriers")) f.add("carriers", new JsonArray());
        f.addProperty("updated", now);
    }

    // ---------------------------------------------------------------- schedule search (HTTP part + socket answers)

    /** One list of sub-references per request (one per carrier found or asked for); each gets one routeSearchResult on the socket after this reply. */
    static Object routeList(Req r, User u, long now) {
        List<List<String>> answer = new ArrayList<>();
        final List<Object[]> emits = new ArrayList<>();
        for (JsonElement e : array(r.body)) {
            JsonObject q = e.getAsJsonObject();
            Loc o = data.loc(str(q, "porID")), d = data.loc(str(q, "fndID"));
            List<String> scacs = strings(q.get("carrier"));
            Long from = StubData.parse(str(q, "departureFrom")), to = StubData.parse(str(q, "departureTo"));
            long f = from != null ? from : now / DAY * DAY, t = to != null ? to : f + 14 * DAY - 1;
            if ("true".equals(str(q, "isOriginal")) && o != null && d != null) {
                for (Iterator<Loc[]> it = u.recent.iterator(); it.hasNext(); ) { Loc[] x = it.next(); if (x[0] == o && x[1] == d) it.remove(); }
                u.recent.add(0, new Loc[]{o, d});
                if (u.recent.size() > 10) u.recent.remove(10);
            }
            Map<Carrier, List<Map<String, Object>>> found = o == null || d == null ? new LinkedHashMap<Carrier, List<Map<String, Object>>>() : data.routes(o, d, scacs, f, t);
            if (found.isEmpty()) {
                Carrier c = scacs.isEmpty() ? null : data.carriers.get(scacs.get(0));
                found.put(c != null ? c : data.carriers.values().iterator().next(), new ArrayList<Map<String, Object>>());
            }
            UUID socket = str(q, "requestRefNo") == null ? null : refNos.get(str(q, "requestRefNo"));
            List<String> subs = new ArrayList<>();
            for (Map.Entry<Carrier, List<Map<String, Object>>> x : found.entrySet()) {
                String sub = UUID.randomUUID().toString();
                subs.add(sub);
                emits.add(new Object[]{socket, m("_id", "result-" + sub, "emitTime", now, "carrier", data.carrier(x.getKey()),
                        "identification", m("requestRefNo", sub, "creationDateTime", iso(now), "completionDateTime", iso(System.currentTimeMillis()), "dataSourceType", "SCHEDULE"),
                        "por", m("location", o != null ? data.location(o) : m("locationID", str(q, "porID"), "name", str(q, "porID"))),
                        "fnd", m("location", d != null ? data.location(d) : m("locationID", str(q, "fndID"), "name", str(q, "fndID"))),
                        "route", x.getValue())});
            }
            answer.add(subs);
        }
        final SocketIOServer server = io;
        r.after = () -> {
            for (Object[] x : emits) {
                SocketIOClient c = x[0] == null ? null : server.getClient((UUID) x[0]);
                if (c != null) c.sendEvent("routeSearchResult", x[1]);
            }
        };
        return answer;
    }

    // ---------------------------------------------------------------- watch lists

    static String watchStatus(Map<String, Object> w, long now) {
        JsonElement route = (JsonElement) w.get("route");
        Map<String, Object> current = data.route(str(route, "csRouteID"), str((JsonElement) w.get("carrier"), "scac"));
        if (current == null) return "INVALID";
        Long eta = StubData.parse((String) ((Map<?, ?>) current.get("fnd")).get("eta"));
        return eta != null && eta < now ? "COMPLETED" : "MONITORING";
    }

    static int activeWatches(User u, long now) {
        int n = 0;
        for (Map<String, Object> w : u.watched) if (!watchStatus(w, now).equals("COMPLETED")) n++;
        return n;
    }

    static Map<String, Object> watchRecord(User u, Map<String, Object> w, long now) {
        JsonElement route = (JsonElement) w.get("route");
        Map<String, Object> current = data.route(str(route, "csRouteID"), str((JsonElement) w.get("carrier"), "scac"));
        return m("_id", w.get("_id"), "status", watchStatus(w, now), "carrier", w.get("carrier"), "route", route,
                "latestRoute", current != null ? current : route, "unreadAlertNum", 0, "totalAlertNum", 0, "emailAddress", u.emailAddress,
                "createDate", w.get("createDate"), "updateDate", w.get("updateDate"));
    }

    static Map<String, Object> addWatch(User u, JsonElement route, JsonElement carrier, long now) {
        String cs = str(route, "csRouteID");
        if (cs == null || data.route(cs, str(carrier, "scac")) == null) throw new Fail(400, "WATCHLIST_ROUTE_NOT_FOUND", m("status", "FAILED"));
        for (Map<String, Object> w : u.watched)
            if (cs.equals(str((JsonElement) w.get("route"), "csRouteID"))) return m("_id", w.get("_id"), "status", watchStatus(w, now));
        if (activeWatches(u, now) >= 50) throw new Fail(400, "WATCHLIST_MAX_COUNT", m("status", "FAILED"));
        Map<String, Object> w = m("_id", id(), "route", route, "carrier", carrier, "createDate", iso(now), "updateDate", iso(now));
        u.watched.add(w);
        return m("_id", w.get("_id"), "status", watchStatus(w, now));
    }

    static Map<String, Object> watchDetail(User u, Map<String, Object> w, long now) {
        JsonElement route = (JsonElement) w.get("route"), carrier = (JsonElement) w.get("carrier");
        List<Object> vessels = new ArrayList<>();
        for (JsonElement leg : array(route.getAsJsonObject().get("leg"))) {
            String mode = str(leg, "transportMode");
            vessels.add(m("vessel", m("name", str(leg, "vessel.name"), "vesselGid", str(leg, "vessel.vesselGID"), "vesselNumber", str(leg, "imoNumber"),
                    "svvdContent", str(leg, "svvdContent"), "transportMode", mode, "isVessel", "VESSEL".equals(mode)),
                    "ports", Arrays.asList(watchPort(leg.getAsJsonObject().get("fromPoint"), true, now), watchPort(leg.getAsJsonObject().get("toPoint"), false, now))));
        }
        return m("status", watchStatus(w, now), "message", "success", "route", route,
                "routeSchedule", m("carrier", m("carrierID", carrier == null || str(carrier, "carrierID") == null ? null : (int) Double.parseDouble(str(carrier, "carrierID")),
                        "name", str(carrier, "name"), "scac", str(carrier, "scac"), "shortName", str(carrier, "shortName"), "url", str(carrier, "url")),
                        "origin", m("name", str(route, "por.location.name"), "unlocode", str(route, "por.location.unlocode")),
                        "destination", m("name", str(route, "fnd.location.name"), "unlocode", str(route, "fnd.location.unlocode"))),
                "vessels", vessels);
    }

    static Map<String, Object> watchPort(JsonElement point, boolean departure, long now) {
        String stop = str(point, "voyageStop.voyageStopId");
        long stopId = stop == null ? 0 : (long) Double.parseDouble(stop);
        StubData.Call c = data.stops.get(stopId);
        String planned = str(point, departure ? "etd" : "eta");
        Long t = StubData.parse(planned);
        String actual = c != null && t != null && t + c.delayH * StubData.HOUR <= now ? iso(t + c.delayH * StubData.HOUR) : null;
        return m("portName", str(point, "location.name"), "voyageStopId", stopId, departure ? "etd" : "eta", planned, departure ? "atd" : "ata", actual,
                "passed", t != null && t < now, "shipped", departure && t != null && t < now, "hasGvvmcArrivalTime", false, "hasGvvmcDepartureTime", false,
                "alerts", new ArrayList<>());
    }

    static Map<String, Object> findVesselSub(User u, String gid, String scac) {
        for (Map<String, Object> s : u.vessels)
            if (gid.equals(((Map<?, ?>) s.get("vessel")).get("vesselGID")) && (scac == null || scac.equals(((Map<?, ?>) s.get("carrier")).get("scac")))) return s;
        return null;
    }

    static Object vesselSubs(User u, String scac, String gid) {
        List<Object> out = new ArrayList<>();
        if (gid == null) {
            for (Map<String, Object> s : u.vessels) out.add(vesselView(s, data.vessels.get(((Map<?, ?>) s.get("vessel")).get("vesselGID"))));
            return out;
        }
        Vessel v = data.vessels.get(gid);
        Map<String, Object> s = findVesselSub(u, gid, scac);
        if (s != null) return Collections.singletonList(vesselView(s, v));
        Carrier c = scac == null ? null : data.carriers.get(scac);
        List<String> scacs = new ArrayList<>();
        if (v != null) for (Carrier x : data.vesselCarriers(v)) scacs.add(x.scac);
        out.add(m("allowSubscribe", c != null && scacs.contains(c.scac), "allowSubscribeCarriers", scacs,
                "carrier", c == null ? null : m("carrierID", c.id, "name", c.name, "scac", c.scac, "shortName", c.shortName),
                "vessel", m("name", v == null ? null : v.name, "vesselGID", gid), "nextPort", v == null ? null : data.nextPort(v)));
        return out;
    }

    static Map<String, Object> vesselView(Map<String, Object> s, Vessel v) {
        Map<String, Object> r = new LinkedHashMap<>(s);
        r.put("allowSubscribe", true);
        r.put("allowSubscribeCarriers", new ArrayList<>());
        if (v != null && data.nextPort(v) != null) r.put("nextPort", data.nextPort(v));
        return r;
    }

    static Map<String, Object> addVesselSub(User u, JsonElement carrier, JsonElement vessel, long now) {
        Vessel v = data.vessels.get(str(vessel, "vesselGID"));
        Carrier c = data.carriers.get(String.valueOf(str(carrier, "scac")));
        if (v == null || c == null || !data.vesselCarriers(v).contains(c)) throw new Fail(400, "VESSEL_NOT_FOUND", m("status", "FAILED"));
        Map<String, Object> s = findVesselSub(u, v.gid, c.scac);
        if (s == null) {
            s = m("_id", id(), "status", "Active", "carrier", m("carrierID", c.id, "name", c.name, "scac", c.scac, "shortName", c.shortName),
                    "vessel", m("name", v.name, "vesselGID", v.gid), "emailAddress", u.emailAddress, "createdAt", iso(now), "updatedAt", iso(now), "__v", 0);
            u.vessels.add(s);
        }
        return m("_id", s.get("_id"), "status", s.get("status"));
    }
}
