/*
 * Stand-in for the four servers the app talks to, which cannot be reached from here:
 *  - the app's own API (jp.valrevio.api.ZeroAPIClient, API host and resource host),
 *  - the fortune contents API (jp.valrevio.contents.ZeroContentsClient),
 *  - the A-SUIRO ad server (jp.co.tordalix.a.suiro.ASuiroClient, normal mode),
 *  - the app-link server (jp.co.tordalix.app.link.net.AppLinkNetClient).
 * One in-process HTTP server (JDK com.sun.net.httpserver) on 127.0.0.1 and a port picked at run
 * time; state lives in memory for the run; what a real server would hold (products, ads, menu
 * items, page URLs) comes from the data file /standin/standin.json beside this class.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Start with {@link #start()}; it sets the system properties the clients read their base URLs
 * from ({@code mirror.api.url}, {@code mirror.res.url}, {@code mirror.contents.url},
 * {@code mirror.asuiro.url}, {@code mirror.applink.url}). The clients read them once, when their
 * class is loaded, so start the stand-in before the app's classes are used.
 */
public final class StandInServer {

    public static final String PROP_API = "mirror.api.url";
    public static final String PROP_RES = "mirror.res.url";
    public static final String PROP_CONTENTS = "mirror.contents.url";
    public static final String PROP_ASUIRO = "mirror.asuiro.url";
    public static final String PROP_APPLINK = "mirror.applink.url";

    private static StandInServer running;

    private final HttpServer http;
    private final ExecutorService executor;
    private final String base;
    private final JsonObject data;
    private final Gson gson = new Gson();

    // State of the run, guarded by this.
    private final Map<String, ApiUser> users = new LinkedHashMap<>();
    private final Map<String, String> gcmIds = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> contentsUsers = new LinkedHashMap<>();
    private final List<Map<String, String>> adLogs = new ArrayList<>();
    private final List<Map<String, String>> userInfoLogs = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private final Map<String, Map<String, String>> lastParams = new LinkedHashMap<>();

    private static final class ApiUser {
        final String key;
        int point;
        final List<String> productKeys = new ArrayList<>();

        ApiUser(String key) {
            this.key = key;
        }
    }

    /** An answer: status, content type and body bytes. */
    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private StandInServer() throws IOException {
        data = loadData();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
        base = "http://localhost:" + http.getAddress().getPort() + "/";
    }

    /**
     * Starts the stand-in once per class loader (later calls return the running one) and points
     * the five client settings at it.
     */
    public static synchronized StandInServer start() {
        if (running == null) {
            try {
                running = new StandInServer();
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server could not start", e);
            }
        }
        System.setProperty(PROP_API, running.base + "api/");
        System.setProperty(PROP_RES, running.base + "res/");
        System.setProperty(PROP_CONTENTS, running.base + "contents/");
        System.setProperty(PROP_ASUIRO, running.base + "asuiro/");
        System.setProperty(PROP_APPLINK, running.base + "applink/");
        return running;
    }

    /** Stops the server; a later {@link #start()} starts a fresh one with empty state. */
    public void stop() {
        synchronized (StandInServer.class) {
            http.stop(0);
            executor.shutdownNow();
            if (running == this) {
                running = null;
            }
        }
    }

    /** Root URL of the stand-in, e.g. {@code http://localhost:PORT/}. */
    public String baseUrl() {
        return base;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    // ---------------------------------------------------------------- test hooks

    /** Sets the menu-ad page URL that init data hands out ("{base}" for this server), as its operator would. */
    public synchronized void setMenuAdUrl(String url) {
        data.addProperty("menu_ad_url", url);
    }

    /**
     * Credits points to a user of the app API, as the offer wall (not here) would. Returns the
     * new total.
     */
    public synchronized int addPoints(String userKey, int points) {
        ApiUser u = users.get(userKey);
        if (u == null) {
            throw new IllegalArgumentException("no such user on the stand-in: " + userKey);
        }
        u.point += points;
        return u.point;
    }

    /** Keys of the users created by {@code POST users}, oldest first. */
    public synchronized List<String> userKeys() {
        return new ArrayList<>(users.keySet());
    }

    /** Points of a user, or -1 for an unknown key. */
    public synchronized int points(String userKey) {
        ApiUser u = users.get(userKey);
        return u == null ? -1 : u.point;
    }

    /** Product keys a user owns, or null for an unknown key. */
    public synchronized List<String> productKeys(String userKey) {
        ApiUser u = users.get(userKey);
        return u == null ? null : new ArrayList<>(u.productKeys);
    }

    /** The GCM registration id kept for a user, or null. */
    public synchronized String gcmRegistrationId(String userKey) {
        return gcmIds.get(userKey);
    }

    /** A stored contents user (user_key, app_key, birthday, blood_group, sex), or null. */
    public synchronized Map<String, Object> contentsUser(String userKey) {
        Map<String, Object> u = contentsUsers.get(userKey);
        return u == null ? null : new LinkedHashMap<>(u);
    }

    /**
     * A-SUIRO ad logs received, oldest first: ad_id, ad_frame_id, log_type ("0"/"1"), type
     * ("impression"/"click") and idfa when sent.
     */
    public synchronized List<Map<String, String>> adLogs() {
        return copy(adLogs);
    }

    /** A-SUIRO user-info logs received (all parameters as sent), oldest first. */
    public synchronized List<Map<String, String>> userInfoLogs() {
        return copy(userInfoLogs);
    }

    /** Requests answered, oldest first, as "METHOD /path" (no query string). */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /**
     * Parameters (query and form body) of the last request with this "METHOD /path", or null.
     */
    public synchronized Map<String, String> lastParams(String methodAndPath) {
        Map<String, String> p = lastParams.get(methodAndPath);
        return p == null ? null : new LinkedHashMap<>(p);
    }

    /** Forgets the request list, last parameters and the A-SUIRO logs (users are kept). */
    public synchronized void clearLogs() {
        requests.clear();
        lastParams.clear();
        adLogs.clear();
        userInfoLogs.clear();
    }

    private static List<Map<String, String>> copy(List<Map<String, String>> list) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> m : list) {
            out.add(new LinkedHashMap<>(m));
        }
        return out;
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        try {
            Map<String, String> params = readParams(ex);
            System.out.println("standin: " + method + " " + path);
            synchronized (this) {
                requests.add(method + " " + path);
                lastParams.put(method + " " + path, params);
                reply = route(method, path, params);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = json(500, error("stand-in failed: " + e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(String method, String path, Map<String, String> p) {
        String[] seg = path.replaceAll("^/+|/+$", "").split("/+");
        if (seg.length < 2) {
            return notFound();
        }
        String rest = String.join("/", java.util.Arrays.copyOfRange(seg, 1, seg.length));
        switch (seg[0]) {
            case "api":
                return appApi(method, rest, p);
            case "res":
                return resources(method, rest, p);
            case "contents":
                return contents(method, rest, p);
            case "asuiro":
                return asuiro(method, rest, p);
            case "applink":
                return appLink(method, rest);
            case "images":
                return image(method, rest);
            case "pages":
                return page(method, rest);
            default:
                return notFound();
        }
    }

    // ---------------------------------------------------------------- app API

    private Reply appApi(String method, String rest, Map<String, String> p) {
        boolean get = method.equals("GET");
        boolean post = method.equals("POST");
        if (post && rest.equals("users")) {
            ApiUser u = new ApiUser(UUID.randomUUID().toString().replace("-", ""));
            users.put(u.key, u);
            return json(200, wrap("user", userJson(u)));
        }
        if (get && rest.startsWith("users/") && rest.indexOf('/', 6) < 0) {
            ApiUser u = users.get(rest.substring(6));
            return u == null ? json(404, error("user not found")) : json(200, wrap("user", userJson(u)));
        }
        if (get && rest.equals("messages")) {
            ApiUser u = users.get(p.get("user_id"));
            if (u == null) {
                return json(404, error("user not found"));
            }
            JsonObject o = new JsonObject();
            o.addProperty("url", url("message_url"));
            return json(200, o);
        }
        if (get && rest.equals("apps/init")) {
            ApiUser u = users.get(p.get("user_id"));
            if (u == null) {
                return json(404, error("user not found"));
            }
            JsonObject o = wrap("user", userJson(u));
            o.addProperty("message_url", url("message_url"));
            o.addProperty("menu_ad_url", url("menu_ad_url"));
            return json(200, o);
        }
        if (get && rest.equals("apps/help")) {
            return new Reply(200, "text/plain; charset=utf-8", url("help_url").getBytes(StandardCharsets.UTF_8));
        }
        if (get && rest.equals("products/in_app_products")) {
            JsonArray a = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("products")) {
                a.add(productJson(e.getAsJsonObject()));
            }
            return json(200, a);
        }
        if ((get && rest.equals("products/check_lock_status")) || (post && rest.equals("products/unlock"))) {
            ApiUser u = users.get(p.get("user_id"));
            if (u == null) {
                return json(404, error("user not found"));
            }
            JsonObject product = product(p.get("key"));
            if (product == null) {
                return json(404, error("product not found"));
            }
            String key = product.get("key").getAsString();
            int cost = product.get("point").getAsInt();
            if (post && !u.productKeys.contains(key)) {
                if (u.point < cost) {
                    return json(403, lockStatus(u, product));
                }
                u.point -= cost;
                u.productKeys.add(key);
            }
            return json(200, lockStatus(u, product));
        }
        if (post && rest.equals("users/verify_signature")) {
            return storeCheck(p, "user_id", "key", "signature", "data");
        }
        if (post && rest.equals("users/verify_receipt_amazon")) {
            return storeCheck(p, "user_id", "amazon_id", "sku", "item_type", "purchase_token");
        }
        if (post && rest.equals("users/register_gcm")) {
            ApiUser u = users.get(p.get("user_id"));
            if (u == null) {
                return json(404, error("user not found"));
            }
            String id = p.get("registration_id");
            if (id == null || id.isEmpty()) {
                return json(400, error("registration_id is required"));
            }
            gcmIds.put(u.key, id);
            return json(200, new JsonObject());
        }
        if (post && rest.equals("users/unregister_gcm")) {
            ApiUser u = users.get(p.get("user_id"));
            if (u == null) {
                return json(404, error("user not found"));
            }
            gcmIds.remove(u.key);
            return json(200, new JsonObject());
        }
        return notFound();
    }

    /**
     * Purchase checks against the stores. The stores are not here, so no purchase can be shown
     * to be paid: the stand-in refuses (402, the client's onFailure) and leaves the user as is.
     */
    private Reply storeCheck(Map<String, String> p, String... required) {
        for (String name : required) {
            if (p.get(name) == null || p.get(name).isEmpty()) {
                return json(400, error(name + " is required"));
            }
        }
        ApiUser u = users.get(p.get("user_id"));
        if (u == null) {
            return json(404, error("user not found"));
        }
        return json(402, error("purchase not verified: the store reports no payment"));
    }

    private Reply resources(String method, String rest, Map<String, String> p) {
        if (!method.equals("GET") || !rest.equals("products/download")) {
            return notFound();
        }
        ApiUser u = users.get(p.get("user_id"));
        if (u == null) {
            return json(404, error("user not found"));
        }
        JsonObject product = product(p.get("key"));
        if (product == null) {
            return json(404, error("product not found"));
        }
        if (!u.productKeys.contains(product.get("key").getAsString())) {
            return json(403, lockStatus(u, product));
        }
        String content = product.has("content") ? product.get("content").getAsString() : "";
        return new Reply(200, "application/octet-stream", content.getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject lockStatus(ApiUser u, JsonObject product) {
        boolean unlocked = u.productKeys.contains(product.get("key").getAsString());
        JsonObject o = new JsonObject();
        o.add("user", userJson(u));
        o.add("product", productJson(product));
        o.addProperty("unlocked", unlocked);
        o.addProperty("need_to_unlock", !unlocked);
        o.addProperty("not_enough_point", u.point < product.get("point").getAsInt());
        return o;
    }

    private JsonObject product(String key) {
        if (key == null) {
            return null;
        }
        for (JsonElement e : data.getAsJsonArray("products")) {
            if (key.equals(e.getAsJsonObject().get("key").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The product as ProductGen reads it (the data file's "content" is not sent). */
    private static JsonObject productJson(JsonObject product) {
        JsonObject o = new JsonObject();
        for (String k : new String[] {"key", "name", "point", "title", "action_text",
                "is_visible_price", "price", "description"}) {
            o.add(k, product.get(k));
        }
        return o;
    }

    private JsonObject userJson(ApiUser u) {
        JsonObject o = new JsonObject();
        o.addProperty("key", u.key);
        o.addProperty("point", u.point);
        JsonArray keys = new JsonArray();
        for (String k : u.productKeys) {
            keys.add(k);
        }
        o.add("product_keys", keys);
        return o;
    }

    // ---------------------------------------------------------------- contents API

    private Reply contents(String method, String rest, Map<String, String> p) {
        if (method.equals("POST") && rest.equals("api/user")) {
            String key = p.get("user_key");
            if (key == null || key.isEmpty()) {
                return json(400, message("user_key is required"));
            }
            Map<String, Object> u = new LinkedHashMap<>();
            u.put("user_key", key);
            String bad = setProfile(u, p, true);
            if (bad != null) {
                return json(400, message(bad));
            }
            contentsUsers.put(key, u);
            return json(200, contentsUserJson(u));
        }
        if (rest.startsWith("api/user/") && rest.indexOf('/', 9) < 0) {
            Map<String, Object> u = contentsUsers.get(rest.substring(9));
            if (method.equals("GET")) {
                return u == null ? json(404, message("user not found")) : json(200, contentsUserJson(u));
            }
            if (method.equals("PUT")) {
                if (u == null) {
                    return json(404, message("user not found"));
                }
                Map<String, Object> changed = new LinkedHashMap<>(u);
                String bad = setProfile(changed, p, false);
                if (bad != null) {
                    return json(400, message(bad));
                }
                u.putAll(changed);
                return json(200, contentsUserJson(u));
            }
        }
        if (method.equals("GET") && rest.startsWith("fortunetelling/")) {
            return fortunePage(rest.split("/"));
        }
        return notFound();
    }

    /** Copies app_key, birthday, blood_group and sex from p; returns an error text or null. */
    private static String setProfile(Map<String, Object> u, Map<String, String> p, boolean all) {
        String app = p.get("app_key");
        String birthday = p.get("birthday");
        String blood = p.get("blood_group");
        String sex = p.get("sex");
        if (all && (birthday == null || blood == null || sex == null)) {
            return "birthday, blood_group and sex are required";
        }
        if (birthday != null && !birthday.matches("\\d{8}")) {
            return "birthday must be yyyyMMdd";
        }
        if (blood != null && !blood.matches("[1-4]")) {
            return "blood_group must be 1 (A), 2 (B), 3 (O) or 4 (AB)";
        }
        if (sex != null && !sex.matches("[12]")) {
            return "sex must be 1 (male) or 2 (female)";
        }
        if (app != null) {
            u.put("app_key", app);
        }
        if (birthday != null) {
            u.put("birthday", birthday);
        }
        if (blood != null) {
            u.put("blood_group", Integer.parseInt(blood));
        }
        if (sex != null) {
            u.put("sex", Integer.parseInt(sex));
        }
        return null;
    }

    private JsonObject contentsUserJson(Map<String, Object> u) {
        JsonObject o = message("ok");
        o.add("user", gson.toJsonTree(u));
        return o;
    }

    private static final String[] BLOOD = {"", "A", "B", "O", "AB"};
    private static final String[] SUBCONTENTS = {"運勢", "仕事運", "人間関係運", "恋愛運", "お金運", "健康・美容"};

    /**
     * fortunetelling/{app}/rich|default/{design}/{birthday}/{blood} and
     * fortunetelling/{app}/input_user_info/{design}/{userKey}: a page naming what was asked, with
     * the three links the fortune screen handles.
     */
    private Reply fortunePage(String[] s) {
        if (s.length != 6 && !(s.length == 5 && s[2].equals("input_user_info"))) {
            return notFound();
        }
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<title>fortunetelling</title></head><body>\n");
        h.append("<p>app: ").append(esc(s[1])).append(", kind: ").append(esc(s[2]))
                .append(", design: ").append(esc(s[3])).append("</p>\n");
        if (s[2].equals("input_user_info")) {
            String key = s.length > 4 ? s[4] : "";
            Map<String, Object> u = contentsUsers.get(key);
            h.append("<p>user: ").append(esc(key)).append(u == null ? " (not registered)"
                    : " birthday " + u.get("birthday") + ", blood group " + u.get("blood_group")
                    + ", sex " + u.get("sex")).append("</p>\n");
        } else {
            String birthday = s[4];
            String blood = s[5];
            int b = blood.matches("[1-4]") ? Integer.parseInt(blood) : 0;
            h.append("<p>birthday: ").append(esc(birthday)).append(", blood group: ")
                    .append(b == 0 ? esc(blood) : BLOOD[b]).append("</p>\n<ul>\n");
            JsonArray fortunes = data.getAsJsonArray("fortunes");
            for (int type = 0; type < SUBCONTENTS.length; type++) {
                int n = Math.floorMod((birthday + "/" + blood + "/" + type + "/"
                        + java.time.LocalDate.now()).hashCode(), fortunes.size());
                String text = fortunes.get(n).getAsString();
                h.append("<li>").append(SUBCONTENTS[type]).append(": ").append(esc(text))
                        .append(" <a href=\"zero-contents-fortunetelling-to-share://?share_text=")
                        .append(enc(text)).append("&amp;subcontents_type=").append(type)
                        .append("\">share</a></li>\n");
            }
            h.append("</ul>\n");
        }
        h.append("<p><a href=\"zero-contents-fortunetelling-to-input-user-info://\">input user info</a></p>\n");
        h.append("<p><a href=\"scheme-for-back-to-root://\">back</a></p>\n</body></html>\n");
        return html(200, h.toString());
    }

    // ---------------------------------------------------------------- A-SUIRO

    private Reply asuiro(String method, String rest, Map<String, String> p) {
        if (method.equals("POST") && rest.equals("api/log/user/info")) {
            if (p.get("project_id") == null || p.get("project_id").isEmpty()) {
                return json(400, error("project_id is required"));
            }
            userInfoLogs.add(new LinkedHashMap<>(p));
            return json(200, new JsonObject());
        }
        if (method.equals("POST") && rest.equals("api/log/ad")) {
            String type = p.get("log_type");
            if (p.get("ad_id") == null || p.get("ad_frame_id") == null
                    || !("0".equals(type) || "1".equals(type))) {
                return json(400, error("ad_id, ad_frame_id and log_type (0 or 1) are required"));
            }
            Map<String, String> log = new LinkedHashMap<>();
            log.put("ad_id", p.get("ad_id"));
            log.put("ad_frame_id", p.get("ad_frame_id"));
            log.put("log_type", type);
            log.put("type", type.equals("0") ? "impression" : "click");
            if (p.get("idfa") != null) {
                log.put("idfa", p.get("idfa"));
            }
            adLogs.add(log);
            return json(200, new JsonObject());
        }
        if (method.equals("GET") && rest.equals("api/ad")) {
            String frame = p.get("ad_frame_id");
            JsonObject ads = data.getAsJsonObject("ads");
            if (frame == null || !ads.has(frame)) {
                return json(404, error("no ad for frame " + frame));
            }
            JsonObject ad = ads.getAsJsonObject(frame);
            JsonObject o = new JsonObject();
            o.add("ad_id", ad.get("ad_id"));
            o.addProperty("image_url", base + "images/" + ad.get("image").getAsString());
            o.addProperty("link_url", fill(ad.get("link_url").getAsString()));
            return json(200, o);
        }
        return notFound();
    }

    // ---------------------------------------------------------------- app link

    private Reply appLink(String method, String rest) {
        String prefix = "api/v1/menu_item/";
        if (!method.equals("GET") || !rest.startsWith(prefix) || rest.length() == prefix.length()) {
            return notFound();
        }
        JsonObject all = data.getAsJsonObject("menu_items");
        String appKey = rest.substring(prefix.length());
        if (!all.has(appKey)) {
            return json(404, error("unknown app key " + appKey));
        }
        JsonArray items = new JsonArray();
        for (JsonElement e : all.getAsJsonArray(appKey)) {
            JsonObject item = new JsonObject();
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                item.addProperty(f.getKey(), fill(f.getValue().getAsString()));
            }
            items.add(item);
        }
        return json(200, wrap("menu_items", items));
    }

    // ---------------------------------------------------------------- images and pages

    private Reply image(String method, String name) {
        JsonObject images = data.getAsJsonObject("images");
        if (!method.equals("GET") || !images.has(name)) {
            return notFound();
        }
        JsonObject img = images.getAsJsonObject(name);
        int rgb = Integer.parseInt(img.get("color").getAsString().substring(1), 16);
        return new Reply(200, "image/png",
                png(img.get("width").getAsInt(), img.get("height").getAsInt(), rgb));
    }

    private Reply page(String method, String name) {
        JsonObject pages = data.getAsJsonObject("pages");
        if (!method.equals("GET") || !pages.has(name)) {
            return notFound();
        }
        return html(200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(name)
                + "</title></head><body>" + pages.get(name).getAsString() + "</body></html>\n");
    }

    /** A solid-colour RGB PNG, built by hand (signature, IHDR, one IDAT, IEND). */
    static byte[] png(int w, int h, int rgb) {
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0; // filter: none
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) {
            z.write(buf, 0, d.deflate(buf));
        }
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        byte[] ihdr = {0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0}; // 8-bit RGB
        putInt(ihdr, 0, w);
        putInt(ihdr, 4, h);
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
        byte[] head = new byte[8];
        putInt(head, 0, body.length);
        System.arraycopy(type.getBytes(StandardCharsets.US_ASCII), 0, head, 4, 4);
        CRC32 crc = new CRC32();
        crc.update(head, 4, 4);
        crc.update(body);
        byte[] tail = new byte[4];
        putInt(tail, 0, (int) crc.getValue());
        out.write(head, 0, 8);
        out.write(body, 0, body.length);
        out.write(tail, 0, 4);
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) (v >>> 24);
        b[at + 1] = (byte) (v >>> 16);
        b[at + 2] = (byte) (v >>> 8);
        b[at + 3] = (byte) v;
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject loadData() throws IOException {
        InputStream in = StandInServer.class.getResourceAsStream("/standin/standin.json");
        if (in == null) {
            throw new IOException("resource /standin/standin.json not found on the class path");
        }
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    /** A URL setting from the data file with {base} filled in. */
    private String url(String name) {
        return data.has(name) ? fill(data.get(name).getAsString()) : "";
    }

    private String fill(String s) {
        return s.replace("{base}", base);
    }

    private static Map<String, String> readParams(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = ex.getRequestBody().readAllBytes();
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parseForm(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static JsonObject wrap(String name, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(name, value);
        return o;
    }

    private static JsonObject error(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("error", text);
        return o;
    }

    private static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return o;
    }

    private Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json; charset=utf-8",
                gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply html(int status, String body) {
        return new Reply(status, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private Reply notFound() {
        return json(404, error("not found"));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /**
     * Starts the stand-in, prints its settings, then reads commands from standard input:
     * {@code points USERKEY N} credits points, {@code users} lists users, {@code quit} stops.
     * At the end of input it keeps serving (e.g. when started with standard input closed).
     */
    public static void main(String[] args) throws IOException {
        StandInServer s = start();
        for (String prop : new String[] {PROP_API, PROP_RES, PROP_CONTENTS, PROP_ASUIRO, PROP_APPLINK}) {
            System.out.println("-D" + prop + "=" + System.getProperty(prop));
        }
        System.out.println("commands: points USERKEY N | users | quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            String[] w = line.trim().split("\\s+");
            try {
                if (w[0].equals("points") && w.length == 3) {
                    System.out.println("points: " + s.addPoints(w[1], Integer.parseInt(w[2])));
                } else if (w[0].equals("users")) {
                    for (String k : s.userKeys()) {
                        System.out.println(k + " point=" + s.points(k) + " products=" + s.productKeys(k));
                    }
                } else if (w[0].equals("quit")) {
                    s.stop();
                    return;
                } else if (!w[0].isEmpty()) {
                    System.out.println("commands: points USERKEY N | users | quit");
                }
            } catch (RuntimeException e) {
                System.out.println("error: " + e.getMessage());
            }
        }
    }
}
