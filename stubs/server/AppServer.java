// Stand-in for the app's own HTTP server (api.pelverix.com and the pay / H5 hosts the code names): a small
// JDK com.sun.net.httpserver on localhost. It checks the xVeri signatures and JWTs the app sends, answers in
// the legacy Result and newer ResponseModel envelopes, and keeps its state (users, balances, purchases,
// shelves, comments ...) in memory; its catalogue comes from stubs/server/catalog.json.
// The app reaches it through the system property / preference pelverix.server (see api.ApiClient).
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * One dispatcher: the path's prefix gives the request kind (C, U, W as in RequestParamManager, S for the
 * legacy /Service/, /WebApi/, /Api/ and host paths), the rest the endpoint name; handlers registered by
 * kind and name do the work on {@link ServerState}.
 */
public class AppServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    /** The fixed part the app appends to every signed text (RequestParamImplU/W). */
    static final String SIGN_TAIL = "_SIGN_SALT_PLACEHOLDER";
    /** The salts the app signs with before it has the server's (UmengConfigService.getSalt1/2). */
    static final String FALLBACK_SALT1 = "SALT1_PLACEHOLDER";
    static final String FALLBACK_SALT2 = "SALT2_PLACEHOLDER";

    interface Handler {
        Reply handle(Req r) throws Exception;
    }

    final ServerState state;
    private final Map<String, Handler> handlers = new HashMap<>();
    private HttpServer http;

    public AppServer() throws IOException {
        this(ServerState.findCatalog());
    }

    public AppServer(File catalog) throws IOException {
        state = new ServerState(catalog);
        BookHandlers.register(this);
        UserHandlers.register(this);
        SocialHandlers.register(this);
        PayHandlers.register(this);
    }

    /** Registers a handler for kind ("C", "U", "W" or "S") and endpoint name (case ignored). */
    void on(String kind, String name, Handler h) {
        handlers.put(kind + ":" + name.toLowerCase(Locale.ROOT), h);
    }

    /** Starts on 127.0.0.1; port 0 takes a free port. */
    public synchronized AppServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
            http = null;
        }
        ServerState.clockOffset = 0;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The base url to give the app as pelverix.server. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /**
     * Marks a payment order paid, as the payment provider's notice would: the coins (or the VIP days) of
     * the order go to its user. Not reachable over HTTP. False if no such unpaid order.
     */
    public boolean markOrderPaid(String orderId) {
        return state.payOrder(orderId);
    }

    /** Gives a user coins, as a recharge would (for tests). */
    public void addCoins(String userId, int coins) {
        state.user(userId).gold += coins;
    }

    /** Sets the server's clock to this time (it runs on from there, until stop) (for tests). */
    public void setNow(long millis) {
        ServerState.clockOffset = millis - System.currentTimeMillis();
    }

    /** Sets one of the online switches the app fetches (GetAppConfigs), as the operator would (for tests). */
    public void onlineParam(String key, int value) {
        state.catalog.onlineParams.put(key, value);
    }

    /** The text of the last captcha image sent to this user id (what the user reads off the image). */
    public String captchaText(String userId) {
        return state.captchas.get(userId == null ? "" : userId);
    }

    /** The code last texted to this phone number (what the user reads in the SMS). */
    public String smsCode(String tel) {
        return state.smsCodes.get(tel);
    }

    /** The push registration a device (deviceId) sent last (UpdateDeviceToken): "favTag:switch:token", or null. */
    public String pushRegistration(String deviceId) {
        return state.pushDevices.get(deviceId);
    }

    /** The reading preference (tag type) a user saved last, 0 if none. */
    public int perfId(String userId) {
        return state.user(userId).perfId;
    }

    /** Coins and coupons of a user: {coins, coupons}. */
    public int[] balance(String userId) {
        ServerState.User u = state.user(userId);
        return new int[]{u.gold, u.coupon};
    }

    /** Seconds of reading the app has reported for a user (AddReadTime). */
    public int readSeconds(String userId) {
        return state.user(userId).readSeconds;
    }

    /** How often the app reported an analytics item: "stat:action:page", "type:itemId" or "source:book:source". */
    public int actionCount(String key) {
        return state.actions.getOrDefault(key, 0);
    }

    /** The ids of the orders of a user that are not paid yet. */
    public java.util.List<String> unpaidOrders(String userId) {
        java.util.List<String> l = new java.util.ArrayList<>();
        for (ServerState.Order o : state.orders.values()) {
            if (o.userId.equals(userId) && !o.paid) {
                l.add(o.id);
            }
        }
        return l;
    }

    /** Starts the server on the given port (default 8080) until the process ends. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        AppServer s = new AppServer().start(port);
        System.out.println("app server at " + s.getUrl() + " (run the app with -Dpelverix.server=" + s.getUrl() + ")");
    }

    // ------------------------------------------------------------------ dispatch

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req r = Req.read(ex);
            Handler h = handlers.get(r.kind + ":" + r.name);
            if (h == null && r.name.matches("(goodbooks/)?cover/[^/]+\\.jpg")) {
                h = handlers.get("S:cover");
            }
            if (h == null && r.name.matches("(goodbooks/)?icon/[^/]+\\.jpg")) {
                h = handlers.get("S:icon");
            }
            if (h == null && r.name.matches("(cartoon|audio|fonts|goodbooks|h5)/.+")) {
                h = handlers.get("S:" + r.name.substring(0, r.name.indexOf('/')));
            }
            if (h == null) {
                reply = Reply.status(404, "no endpoint " + r.path);
                System.err.println("server stand-in: 404 " + r.method + " " + r.path);
            } else {
                String bad = checkSignature(r);
                reply = bad != null ? Reply.status(403, bad) : h.handle(r);
            }
        } catch (Exception e) {
            reply = Reply.status(500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.http, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply.body);
        }
    }

    /**
     * U: xVeri = md5(salt1-query_SIGN...) over the decoded query; W: xVeri1 = md5(salt1-body_SIGN...),
     * xVeri2 = md5(salt2_xVeri1) over the body; C3 (POST on /c/): a JWT this server issued. The salts are
     * the ones GetIrcGeneralInfo hands out, or the app's fallback ones. Null when the request passes.
     */
    String checkSignature(Req r) {
        if (r.signKind == 'U') {
            String v = r.header("xVeri");
            for (String[] salts : state.saltPairs()) {
                if (md5(salts[0] + "-" + r.decodedQuery() + SIGN_TAIL).equals(v)) {
                    return null;
                }
            }
            return "xVeri mismatch";
        }
        if (r.signKind == 'W') {
            String v1 = r.header("xVeri1");
            String v2 = r.header("xVeri2");
            for (String[] salts : state.saltPairs()) {
                String s1 = md5(salts[0] + "-" + r.body + SIGN_TAIL);
                if (s1.equals(v1) && md5(salts[1] + "_" + s1).equals(v2)) {
                    return null;
                }
            }
            return "xVeri1/xVeri2 mismatch";
        }
        if (r.signKind == 'J') {
            String a = r.header("Authorization");
            String uid = a != null && a.startsWith("Bearer ") ? state.tokens.get(a.substring(7).trim()) : null;
            if (uid == null) {
                return "invalid token";
            }
            r.tokenUser = uid;
        }
        return null;
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format(Locale.ROOT, "%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ request

    /** One request: kind, endpoint name, and its parameters from query, form, multipart or JSON body. */
    static final class Req {
        String method;
        String path;
        String rawQuery;
        String kind;
        String name;
        /** 'U', 'W', 'J' (JWT) or 0: what checkSignature checks. */
        char signKind;
        String body = "";
        Map<String, String> headers = new HashMap<>();
        /** All parameters, keys lower-cased: query, form fields, cbd and csi members. */
        final Map<String, String> params = new HashMap<>();
        /** Uploaded files: part name -> bytes. */
        final Map<String, byte[]> files = new HashMap<>();
        String tokenUser;

        static Req read(HttpExchange ex) throws IOException {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
            r.rawQuery = ex.getRequestURI().getRawQuery();
            for (Map.Entry<String, java.util.List<String>> e : ex.getRequestHeaders().entrySet()) {
                r.headers.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue().get(0));
            }
            byte[] raw = readAll(ex.getRequestBody());
            r.classify();
            r.parseForm(r.rawQuery);
            String ct = r.header("Content-Type");
            ct = ct == null ? "" : ct;
            if (ct.startsWith("multipart/")) {
                r.parseMultipart(raw, ct);
            } else {
                r.body = new String(raw, StandardCharsets.UTF_8);
                if (ct.startsWith("application/x-www-form-urlencoded")) {
                    r.parseForm(r.body);
                } else if (r.body.trim().startsWith("{")) {
                    r.parseJson(JsonParser.parseString(r.body).getAsJsonObject());
                }
            }
            return r;
        }

        private void classify() {
            String lower = path.toLowerCase(Locale.ROOT);
            String rest;
            if (lower.startsWith("/c/main/") || lower.startsWith("/c2/")) {
                kind = "C";
                rest = path.substring(lower.startsWith("/c2/") ? 4 : 8);
            } else if (lower.startsWith("/c/")) {
                kind = "C";
                rest = path.substring(3);
                if ("POST".equals(method)) {
                    signKind = 'J';
                }
            } else if (lower.startsWith("/u/main/")) {
                kind = "U";
                rest = path.substring(8);
                signKind = 'U';
            } else if (lower.startsWith("/w/main/") || lower.startsWith("/w/") || lower.startsWith("/w2/")) {
                kind = "W";
                rest = path.substring(lower.startsWith("/w/main/") ? 8 : lower.startsWith("/w2/") ? 4 : 3);
                signKind = 'W';
            } else {
                kind = "S";
                rest = path.substring(1);
                if (rest.toLowerCase(Locale.ROOT).startsWith("service/")) {
                    // generateUrl("/WebApi/...") gives "/Service//WebApi/..."
                    rest = rest.substring(8).replaceFirst("^/+", "");
                }
                if (rest.toLowerCase(Locale.ROOT).startsWith("webapi/")) {
                    rest = rest.substring(7);
                }
                if (rest.equalsIgnoreCase("api/Order/CreateAppWapOrder")) {
                    signKind = 'W';
                }
            }
            name = rest.toLowerCase(Locale.ROOT);
        }

        private void parseForm(String s) {
            if (s == null || s.isEmpty()) {
                return;
            }
            for (String kv : s.split("&")) {
                int eq = kv.indexOf('=');
                String k = decode(eq < 0 ? kv : kv.substring(0, eq));
                params.put(k.toLowerCase(Locale.ROOT), eq < 0 ? "" : decode(kv.substring(eq + 1)));
            }
        }

        private void parseJson(JsonObject o) {
            for (String part : new String[]{"csi", "cbd"}) {
                if (o.has(part) && o.get(part).isJsonObject()) {
                    putAll(o.getAsJsonObject(part));
                }
            }
            if (!o.has("cbd") && !o.has("csi")) {
                putAll(o);
            }
        }

        private void putAll(JsonObject o) {
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                JsonElement v = e.getValue();
                params.put(e.getKey().toLowerCase(Locale.ROOT),
                        v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        }

        private void parseMultipart(byte[] raw, String ct) {
            String boundary = "--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "");
            String all = new String(raw, StandardCharsets.ISO_8859_1);
            for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
                int sep = part.indexOf("\r\n\r\n");
                if (sep < 0) {
                    continue;
                }
                String head = part.substring(0, sep);
                String content = part.substring(sep + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                if (!m.find()) {
                    continue;
                }
                String n = m.group(1);
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (head.contains("filename=")) {
                    files.put(n, bytes);
                } else {
                    params.put(n.toLowerCase(Locale.ROOT), new String(bytes, StandardCharsets.UTF_8));
                }
            }
        }

        /** The query as the app signs it: names and values decoded (OkHttp's HttpUrl.query()). */
        String decodedQuery() {
            if (rawQuery == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (String kv : rawQuery.split("&")) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                int eq = kv.indexOf('=');
                sb.append(decode(eq < 0 ? kv : kv.substring(0, eq)));
                if (eq >= 0) {
                    sb.append('=').append(decode(kv.substring(eq + 1)));
                }
            }
            return sb.toString();
        }

        String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        /** A parameter by any of the names given (case ignored), or null. */
        String s(String... names) {
            for (String n : names) {
                String v = params.get(n.toLowerCase(Locale.ROOT));
                if (v != null && !v.isEmpty()) {
                    return v;
                }
            }
            return null;
        }

        int i(String name, int def) {
            String v = s(name);
            try {
                return v == null ? def : (int) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The calling user: the JWT's, else the user id the request names, else the IrcUserId header. */
        String uid() {
            if (tokenUser != null) {
                return tokenUser;
            }
            String u = s("userId", "BookStore_uID", "uid");
            return u != null ? u : header("IrcUserId");
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    // ------------------------------------------------------------------ replies

    /** An answer: http status, content type, bytes. */
    static final class Reply {
        int http = 200;
        String contentType = "application/json; charset=utf-8";
        byte[] body = new byte[0];

        /** The ResponseModel envelope with status 200 and the data. */
        static Reply rm(Object data) {
            JsonObject o = new JsonObject();
            o.addProperty("status", 200);
            o.add("data", GSON.toJsonTree(data));
            o.addProperty("t", String.valueOf(System.currentTimeMillis()));
            return json(o);
        }

        /** A ResponseModel refusal: its status, an endpoint code and message. */
        static Reply rmError(int status, int code, String msg) {
            JsonObject o = new JsonObject();
            o.addProperty("status", status);
            o.addProperty("code", code);
            o.addProperty("message", msg);
            o.addProperty("msg", msg);
            return json(o);
        }

        /** The legacy Result envelope with status "1" and the data as returnJSON. */
        static Reply result(Object data) {
            return result("1", "", data, null);
        }

        static Reply result(String status, String message, Object data, Map<String, String> extendInfo) {
            JsonObject o = new JsonObject();
            o.addProperty("status", status);
            o.addProperty("message", message);
            o.add("returnJSON", GSON.toJsonTree(data));
            o.add("extendInfo", GSON.toJsonTree(extendInfo));
            // the server's local time as the sign screen reads it (new Date(String): slashes, not dashes)
            o.addProperty("systemTime", new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ROOT)
                    .format(new java.util.Date(ServerState.currentTimeMillis())));
            return json(o);
        }

        static Reply json(Object o) {
            Reply r = new Reply();
            r.body = (o instanceof String ? (String) o : GSON.toJson(o)).getBytes(StandardCharsets.UTF_8);
            return r;
        }

        /** A plain text answer (legacy calls reading "1", "true", "success" ...). */
        static Reply text(String s) {
            Reply r = new Reply();
            r.contentType = "text/plain; charset=utf-8";
            r.body = s.getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Reply bytes(String contentType, byte[] b) {
            Reply r = new Reply();
            r.contentType = contentType;
            r.body = b;
            return r;
        }

        /** An http error with a short text. */
        static Reply status(int http, String msg) {
            Reply r = text(msg);
            r.http = http;
            return r;
        }
    }
}
