// Backend stand-in, written for this project: the app's server as a plain JDK HTTP server on loopback,
// its state in memory, seeded from seed.json. Answers are JSON {code, mess, data}; code 1 is success,
// -1 an expired accessToken, 401 a missing or unknown one, 0 any other refusal.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.imageio.ImageIO;

public class BackendServer {
    static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final long TOKEN_TTL_MS = 2 * 3600_000L;
    static final String NO_PLUG = "设备未插枪，请插枪";
    static final String[] USER_FIELDS = {"id", "username", "phoneNumber", "email", "avatarUrl", "clientUserAddress"};
    static final String[] BILLING_FIELDS = {"invoiceTitle", "companyInvoiceName", "ein", "openingBank", "openingBankAccount",
            "registeredAddress", "registeredTel", "receivingEmail", "invoiceType", "addressee", "receivingAddress", "receivingTel"};
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String mess) {
            super(mess);
            this.code = code;
        }
    }

    record Ans(int code, String mess, JsonElement data) {
    }

    record Raw(int status, String type, byte[] bytes, String fileName) {
    }

    static class Token {
        final String userId;
        long expiresAt;

        Token(String userId, long expiresAt) {
            this.userId = userId;
            this.expiresAt = expiresAt;
        }
    }

    static class Req {
        String path, base;
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        JsonObject user;

        String s(String k) {
            String v = p.get(k);
            return v == null || v.isBlank() || v.equals("null") ? null : v.trim();
        }

        String need(String k) {
            String v = s(k);
            if (v == null) throw new Fail(0, "缺少参数" + k);
            return v;
        }

        Double d(String k) {
            try {
                return s(k) == null ? null : Double.valueOf(s(k));
            } catch (NumberFormatException e) {
                throw new Fail(0, "参数" + k + "格式不正确");
            }
        }
    }

    private final HttpServer server;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final Map<String, Function<Req, Object>> routes = new HashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>(), lastCodes = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, JsonObject> pendingStarts = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private JsonObject db;
    private long seq;

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + port + "/");
    }

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on port " + port, e);
        }
    }

    private BackendServer(int port) throws IOException {
        reset();
        pub("api/clientUser/sendVerificationCode", this::sendCode);
        pub("api/clientUser/login", this::login);
        pub("refreshAccessToken", this::refresh);
        pub("api/advertising/last", this::ads);
        pub("api/powerStation/search", this::search);
        pub("api/powerGunDevice/list", this::guns);
        pub("api/version/last", r -> version());
        pub("api/file/upload", this::upload);
        user("api/powerStation/collections", this::collections);
        user("api/powerStation/collections/add", r -> collect(r, true));
        user("api/powerStation/collections/delete", r -> collect(r, false));
        user("api/clientUser/info", r -> publicUser(r.user));
        user("api/clientUser/update", this::updateUser);
        user("api/userCoupon/list", this::coupons);
        user("api/chargeOrder/list", this::orders);
        user("api/chargeOrder/create", this::createOrder);
        user("api/chargeOrder/running", this::runningOrder);
        user("api/psComments/add", this::comment);
        user("api/invoice/billingInfo/last", this::billingInfoLast);
        user("api/invoice/apply", this::invoiceApply);
        user("api/invoice/list", r -> page(list(r.user, "billingApplies"), r));
        user("api/userWallet/list", r -> page(List.of(r.user.getAsJsonObject("wallet")), r));
        user("api/userWallet/log", r -> page(list(r.user, "walletLogs"), r));
        user("api/userCar/list", r -> page(list(r.user, "cars"), r));
        user("finance/payModule/unionUnifiedOrder", this::unifiedOrder);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::exchange);
        server.setExecutor(pool);
        server.start();
    }

    // ---- test and operator API ----

    /** Reloads the seed state and forgets tokens, codes, uploads and pending starts. */
    public synchronized void reset() {
        // In this stub all state lives in memory and is rebuilt from seed.json on every reset.
        // Anything done through the calls, such as logins, orders and uploads, is lost on reset or
        // when the process ends, whereas a real server keeps it.
        try (InputStream in = openSeed()) {
            db = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed.json", e);
        }
        LocalDate today = LocalDate.now(ZONE);
        for (JsonObject u : list(db, "users")) {
            for (JsonObject c : list(u, "coupons")) {
                if (c.has("endInDays")) c.addProperty("endDate", today.plusDays(c.remove("endInDays").getAsLong()).toString());
            }
        }
        tokens.clear();
        smsCodes.clear();
        lastCodes.clear();
        uploads.clear();
        pendingStarts.clear();
        seq = 200000;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The last verification code made for the number, or null. */
    public synchronized String codeFor(String phoneNumber) {
        return lastCodes.get(phoneNumber);
    }

    public synchronized void expireToken(String token) {
        Token t = tokens.get(token);
        if (t != null) t.expiresAt = 0;
    }

    /** A plug goes into the gun; a start refused for want of a plug then runs, as the pile would do. */
    public synchronized void plugIn(String gunId) {
        JsonObject gun = gun(gunId);
        gun.addProperty("plugged", true);
        JsonObject pending = pendingStarts.remove(gunId);
        JsonObject u = pending == null ? null : userById(pending.get("userId").getAsString());
        if (u != null && "0".equals(str(gun, "state")) && running(u) == null) {
            startOrder(u, gun, str(pending, "carInfo"), str(pending, "orderSource"));
        }
    }

    /** The live state (seed.json's shape), for tests that need to change it. */
    public synchronized JsonObject state() {
        return db;
    }

    // ---- HTTP plumbing ----

    private InputStream openSeed() throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("/seed.json");
        return in != null ? in : Files.newInputStream(Path.of("stubs/backend/seed.json"));
    }

    private void pub(String path, Function<Req, Object> h) {
        routes.put(path, h);
    }

    private void user(String path, Function<Req, Object> h) {
        routes.put(path, r -> {
            r.user = auth(r);
            return h.apply(r);
        });
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            r.path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            String host = ex.getRequestHeaders().getFirst("Host");
            r.base = "http://" + (host != null ? host : "localhost:" + server.getAddress().getPort()) + "/";
            parseForm(ex.getRequestURI().getRawQuery(), r.p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/")) parseMultipart(body, type, r);
            else if (body.length > 0) parseForm(new String(body, StandardCharsets.UTF_8), r.p);
            Object out;
            synchronized (this) {
                out = dispatch(r);
            }
            if (out instanceof Raw raw) {
                if (raw.fileName() != null) ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + raw.fileName() + "\"");
                send(ex, raw.status(), raw.type(), raw.bytes());
            } else {
                Ans a = (Ans) out;
                JsonObject json = new JsonObject();
                json.addProperty("code", a.code());
                json.addProperty("mess", a.mess());
                if (a.data() != null && !a.data().isJsonNull()) json.add("data", a.data());
                send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
    }

    private Object dispatch(Req r) {
        Function<Req, Object> h = routes.get(r.path);
        try {
            if (h == null && r.path.startsWith("api/advertising/clickTimes/")) return adClick(r.path.substring(27));
            if (h == null && r.path.startsWith("api/userCoupon/list/")) {
                r.user = auth(r);
                return orderCoupons(r, r.path.substring(20));
            }
            if (h == null) return staticFile(r);
            Object out = h.apply(r);
            return out instanceof Ans || out instanceof Raw ? out : new Ans(1, "操作成功", (JsonElement) out);
        } catch (Fail f) {
            return new Ans(f.code, f.getMessage(), null);
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String type, Req r) {
        int b = type.indexOf("boundary=");
        if (b < 0) return;
        byte[] delim = ("--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length + 2; // past the delimiter's CRLF
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attr(head, "name"), file = attr(head, "filename");
            if (name != null && file != null) {
                r.files.put(name, content);
                r.fileNames.put(name, file);
            } else if (name != null) {
                r.p.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] x, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - x.length; i++) {
            for (int j = 0; j < x.length; j++) if (a[i + j] != x[j]) continue outer;
            return i;
        }
        return -1;
    }

    private Raw staticFile(Req r) {
        String path = r.path;
        JsonObject pages = db.getAsJsonObject("pages"), images = db.getAsJsonObject("images"), files = db.getAsJsonObject("files");
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("public/") && pages.has(name)) {
            JsonArray pg = pages.getAsJsonArray(name);
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + pg.get(0).getAsString()
                    + "</title></head><body><h1>" + pg.get(0).getAsString() + "</h1><p>" + pg.get(1).getAsString() + "</p></body></html>";
            return new Raw(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8), null);
        }
        // In this stub each seeded image path answers with a plain 64 by 64 PNG filled with the
        // colour stored in seed.json. A real server returns the stored picture itself.
        if (images.has(path)) return new Raw(200, "image/png", png(images.get(path).getAsString()), null);
        if (uploads.containsKey(path)) return new Raw(200, contentType(name), uploads.get(path), null);
        if (files.has(path)) return new Raw(200, contentType(name), files.get(path).getAsString().getBytes(StandardCharsets.UTF_8), name);
        return new Raw(404, "application/json;charset=UTF-8", "{\"code\":404,\"mess\":\"not found\"}".getBytes(StandardCharsets.UTF_8), null);
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    private static byte[] png(String color) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Integer.parseInt(color.substring(1), 16);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---- state helpers ----

    private static List<JsonObject> list(JsonObject o, String key) {
        if (!o.has(key)) o.add(key, new JsonArray());
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : o.getAsJsonArray(key)) out.add(e.getAsJsonObject());
        return out;
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    private static double num(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsDouble() : 0;
    }

    private static JsonObject find(List<JsonObject> items, String id) {
        for (JsonObject o : items) if (o.get("id").getAsString().equals(id)) return o;
        return null;
    }

    private String nextId() {
        return String.valueOf(++seq);
    }

    private static String now() {
        return LocalDateTime.now(ZONE).format(TIME);
    }

    private static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static double haversine(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static JsonObject page(List<JsonObject> items, Req r) {
        int no = r.s("pageNo") == null ? 1 : Math.max(1, r.d("pageNo").intValue());
        int size = r.s("pageSize") == null ? Math.max(1, items.size()) : Math.max(1, r.d("pageSize").intValue());
        JsonArray out = new JsonArray();
        for (int i = (no - 1) * size; i < Math.min(items.size(), no * size); i++) out.add(items.get(i));
        JsonObject data = new JsonObject();
        data.add("list", out);
        data.addProperty("total", items.size());
        return data;
    }

    private JsonObject auth(Req r) {
        String tok = r.s("accessToken");
        if (tok == null) throw new Fail(401, "请先登录");
        Token t = tokens.get(tok);
        if (t == null || userById(t.userId) == null) throw new Fail(401, "登录已失效，请重新登录");
        if (t.expiresAt < System.currentTimeMillis()) throw new Fail(-1, "accessToken已过期");
        return userById(t.userId);
    }

    private String newToken(String userId) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        String tok = java.util.HexFormat.of().formatHex(b);
        tokens.put(tok, new Token(userId, System.currentTimeMillis() + TOKEN_TTL_MS));
        return tok;
    }

    private JsonObject userById(String id) {
        return find(list(db, "users"), id);
    }

    private JsonObject userByPhone(String phone) {
        for (JsonObject u : list(db, "users")) if (phone.equals(str(u, "phoneNumber"))) return u;
        return null;
    }

    private static JsonObject publicUser(JsonObject u) {
        JsonObject o = new JsonObject();
        for (String f : USER_FIELDS) if (u.has(f)) o.add(f, u.get(f).deepCopy());
        return o;
    }

    private static String checkPhone(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) throw new Fail(0, "手机号码格式不正确");
        return phone;
    }

    private JsonObject station(String id) {
        JsonObject s = id == null ? null : find(list(db, "stations"), id);
        if (s == null) throw new Fail(0, "电站不存在");
        return s;
    }

    private JsonObject gun(String id) {
        for (JsonObject s : list(db, "stations")) {
            JsonObject g = find(list(s, "guns"), id);
            if (g != null) return g;
        }
        throw new Fail(0, "充电枪不存在");
    }

    private JsonObject stationOfGun(String gunId) {
        for (JsonObject s : list(db, "stations")) if (find(list(s, "guns"), gunId) != null) return s;
        return null;
    }

    private JsonObject pileModel(JsonObject station, JsonObject gun) {
        String id = gun.has("pileModel") ? str(gun, "pileModel") : str(station, "pileModel");
        return find(list(db, "pileModels"), id);
    }

    /** The price slot of the station's scheme that covers the current time of day. */
    private JsonObject currentPriceSet(JsonObject station) {
        LocalTime t = LocalTime.now(ZONE);
        int m = t.getHour() * 60 + t.getMinute();
        for (JsonObject slot : list(db.getAsJsonObject("priceSchemes"), str(station, "priceScheme"))) {
            if (minutes(str(slot, "startTime")) <= m && m < minutes(str(slot, "endTime"))) return slot.deepCopy();
        }
        return null;
    }

    private static int minutes(String hhmm) {
        String[] p = hhmm.split(":");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }

    private JsonObject stationView(JsonObject s, Double uLat, Double uLng) {
        JsonObject o = new JsonObject();
        for (String f : new String[]{"id", "name", "address", "lat", "lng", "siteLogo", "operators"}) o.add(f, s.get(f));
        o.addProperty("parkingInstructions", s.has("parkingInstructions") ? str(s, "parkingInstructions") : "");
        int free = 0;
        List<JsonObject> guns = list(s, "guns");
        for (JsonObject g : guns) if ("0".equals(str(g, "state"))) free++;
        o.addProperty("deviceFreeCount", free);
        o.addProperty("deviceGunCount", guns.size());
        o.add("thisTimePowerPriceSet", currentPriceSet(s));
        if (uLat != null && uLng != null) o.addProperty("userDistance", Math.round(haversine(uLat, uLng, num(s, "lat"), num(s, "lng"))));
        return o;
    }

    private JsonObject gunView(JsonObject station, JsonObject g) {
        JsonObject m = pileModel(station, g), o = new JsonObject();
        String id = str(g, "id");
        o.addProperty("id", id);
        o.addProperty("num", "3101" + String.format("%06d", Long.parseLong(id)));
        o.addProperty("power", str(m, "power"));
        o.addProperty("inputVoltage", str(m, "inputVoltage"));
        o.addProperty("powerSupply", str(m, "powerSupply"));
        o.addProperty("state", str(g, "state"));
        JsonObject pm = new JsonObject();
        for (String f : new String[]{"id", "name", "inputVoltage"}) pm.add(f, m.get(f));
        o.add("powerPileModel", pm);
        return o;
    }

    private JsonObject orderView(JsonObject order) {
        JsonObject o = order.deepCopy();
        JsonObject s = find(list(db, "stations"), str(order, "powerStationId"));
        if (s != null) {
            o.addProperty("powerStationName", str(s, "name"));
            o.addProperty("operators", str(s, "operators"));
            JsonObject g = find(list(s, "guns"), str(order, "powerGunDeviceId"));
            if (g != null) o.addProperty("powerGunDeviceName", str(gunView(s, g), "num"));
        }
        return o;
    }

    private static List<String> favourites(JsonObject user) {
        List<String> out = new ArrayList<>();
        if (user.has("favourites")) for (JsonElement e : user.getAsJsonArray("favourites")) out.add(e.getAsString());
        return out;
    }

    private JsonObject running(JsonObject user) {
        for (JsonObject o : list(user, "orders")) if ("1".equals(str(o, "orderSta"))) return o;
        return null;
    }

    private static boolean match(JsonObject o, String field, String want) {
        return want == null || want.equals(str(o, field));
    }

    // ---- calls ----

    private Object sendCode(Req r) {
        String phone = checkPhone(r.s("phoneNumber"));
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(phone, code);
        lastCodes.put(phone, code);
        // In this stub the verification code is only printed to standard output and kept in
        // lastCodes for codeFor, so no text message reaches the phone. The real login service
        // sends the code to the number by SMS, which is what the answer 验证码已发送 reports.
        System.out.println("[SMS] verification code for " + phone + ": " + code);
        return new Ans(1, "验证码已发送", null);
    }

    private Object login(Req r) {
        String phone = checkPhone(r.s("phoneNumber"));
        String code = smsCodes.get(phone);
        if (code == null) throw new Fail(0, "请先获取验证码");
        if (!code.equals(r.s("code"))) throw new Fail(0, "验证码错误");
        smsCodes.remove(phone);
        JsonObject u = userByPhone(phone);
        if (u == null) {
            u = new JsonObject();
            u.addProperty("id", nextId());
            u.addProperty("username", "用户" + phone.substring(7));
            u.addProperty("phoneNumber", phone);
            u.add("clientUserAddress", new JsonObject());
            JsonObject wallet = new JsonObject();
            wallet.addProperty("id", nextId());
            wallet.addProperty("personalBalance", 0);
            wallet.addProperty("enterpriseBalance", 0);
            u.add("wallet", wallet);
            db.getAsJsonArray("users").add(u);
        }
        JsonObject out = publicUser(u);
        out.addProperty("accessToken", newToken(str(u, "id")));
        return new Ans(1, "登录成功", out);
    }

    private Object refresh(Req r) {
        Token t = r.s("accessToken") == null ? null : tokens.get(r.s("accessToken"));
        if (t == null || userById(t.userId) == null) throw new Fail(401, "登录已失效，请重新登录");
        t.expiresAt = Math.min(t.expiresAt, System.currentTimeMillis() - 1);
        JsonObject data = new JsonObject();
        data.addProperty("accessToken", newToken(t.userId));
        return data;
    }

    private Object ads(Req r) {
        List<JsonObject> ads = list(db, "ads");
        ads.sort(Comparator.comparingLong((JsonObject a) -> a.get("id").getAsLong()).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject a : ads) {
            if (!match(a, "advertisingLocation", r.s("advertisingLocation")) || !match(a, "deliveryArea", r.s("deliveryArea"))
                    || !match(a, "advertisingType", r.s("advertisingType"))) continue;
            JsonObject o = a.deepCopy();
            String link = str(a, "linkUrl");
            if (link != null && !link.startsWith("http")) o.addProperty("linkUrl", r.base + link);
            out.add(o);
        }
        return out;
    }

    private Object adClick(String id) {
        JsonObject ad = find(list(db, "ads"), id);
        if (ad == null) throw new Fail(0, "广告不存在");
        ad.addProperty("clickTimes", (long) num(ad, "clickTimes") + 1);
        return new Ans(1, "操作成功", ad.get("clickTimes"));
    }

    private Object search(Req r) {
        Double lat = r.d("lat"), lng = r.d("lng"), dist = r.d("distance"), uLat = r.d("userLat"), uLng = r.d("userLng");
        String key = r.s("searchKey");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : list(db, "stations")) {
            if (key != null && !str(s, "name").contains(key) && !str(s, "address").contains(key)) continue;
            if (lat != null && lng != null && dist != null && haversine(lat, lng, num(s, "lat"), num(s, "lng")) > dist) continue;
            out.add(stationView(s, uLat, uLng));
        }
        if (uLat != null && uLng != null) out.sort(Comparator.comparingDouble(o -> num(o, "userDistance")));
        else if (lat != null && lng != null) out.sort(Comparator.comparingDouble(o -> haversine(lat, lng, num(o, "lat"), num(o, "lng"))));
        return page(out, r);
    }

    private Object guns(Req r) {
        JsonObject s = station(r.s("powerStationId"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : list(s, "guns")) out.add(gunView(s, g));
        return page(out, r);
    }

    private Object collections(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (String id : favourites(r.user)) {
            JsonObject s = find(list(db, "stations"), id);
            if (s != null) out.add(stationView(s, r.d("userLat"), r.d("userLng")));
        }
        return page(out, r);
    }

    private Object collect(Req r, boolean add) {
        String id = str(station(r.s("powerStationId")), "id");
        List<String> favs = favourites(r.user);
        favs.remove(id);
        if (add) favs.add(0, id);
        r.user.add("favourites", GSON.toJsonTree(favs));
        return new Ans(1, add ? "收藏成功" : "已取消收藏", null);
    }

    private Object updateUser(Req r) {
        JsonObject u = r.user;
        if (r.s("id") != null && !r.s("id").equals(str(u, "id"))) throw new Fail(0, "无权修改该用户");
        String phone = r.s("phoneNumber") == null ? str(u, "phoneNumber") : checkPhone(r.s("phoneNumber"));
        JsonObject other = userByPhone(phone);
        if (other != null && other != u) throw new Fail(0, "该手机号已被使用");
        String email = r.s("email");
        if (email != null && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(0, "邮箱格式不正确");
        u.addProperty("phoneNumber", phone);
        if (email != null) u.addProperty("email", email);
        if (r.s("avatarUrl") != null) u.addProperty("avatarUrl", r.s("avatarUrl"));
        JsonObject addr = u.has("clientUserAddress") ? u.getAsJsonObject("clientUserAddress") : new JsonObject();
        for (String f : new String[]{"provinceName", "cityName", "countyName", "address"}) {
            String v = r.s("clientUserAddress." + f);
            if (v != null) addr.addProperty(f, v);
        }
        u.add("clientUserAddress", addr);
        return new Ans(1, "信息更新成功", publicUser(u));
    }

    /** stat 1 unused, 2 used, 3 expired (unused and past its endDate). */
    private static String couponStat(JsonObject c) {
        if (c.has("used") && c.get("used").getAsBoolean()) return "2";
        return LocalDate.parse(str(c, "endDate")).isBefore(LocalDate.now(ZONE)) ? "3" : "1";
    }

    private Object coupons(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : list(r.user, "coupons")) {
            JsonObject o = c.deepCopy();
            o.addProperty("stat", couponStat(c));
            if (match(o, "stat", r.s("stat"))) out.add(o);
        }
        out.sort(Comparator.comparing(o -> str(o, "endDate")));
        return page(out, r);
    }

    private Object orderCoupons(Req r, String orderId) {
        JsonObject order = find(list(r.user, "orders"), orderId);
        if (order == null) throw new Fail(0, "订单不存在");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : list(r.user, "coupons")) {
            if ("1".equals(couponStat(c)) && num(order, "orderMoney") >= num(c, "minOrderMoney")) out.add(c);
        }
        out.sort(Comparator.comparing(o -> str(o, "endDate")));
        return new Ans(1, "操作成功", page(out, r));
    }

    private Object orders(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list(r.user, "orders")) {
            if (match(o, "invoiceSta", r.s("invoiceSta")) && match(o, "billingCode", r.s("billingCode")) && match(o, "orderSta", r.s("orderSta"))) {
                out.add(orderView(o));
            }
        }
        out.sort(Comparator.comparing((JsonObject o) -> str(o, "createTime")).reversed());
        return page(out, r);
    }

    private Object createOrder(Req r) {
        String gunId = r.need("powerGunDeviceId");
        JsonObject gun = gun(gunId);
        if (running(r.user) != null) throw new Fail(0, "您有正在进行的充电订单");
        if ("1".equals(str(gun, "state"))) throw new Fail(0, "充电枪正在使用中");
        if (!"0".equals(str(gun, "state"))) throw new Fail(0, "充电枪暂不可用");
        JsonObject w = r.user.getAsJsonObject("wallet");
        if (num(w, "personalBalance") + num(w, "enterpriseBalance") <= 0) throw new Fail(0, "账户余额不足，请先充值");
        if (gun.has("plugged") && !gun.get("plugged").getAsBoolean()) {
            JsonObject pending = new JsonObject();
            pending.addProperty("userId", str(r.user, "id"));
            pending.addProperty("carInfo", r.s("carInfo"));
            pending.addProperty("orderSource", r.s("orderSource"));
            pendingStarts.put(gunId, pending);
            throw new Fail(0, NO_PLUG);
        }
        return new Ans(1, "启动成功", orderView(startOrder(r.user, gun, r.s("carInfo"), r.s("orderSource"))));
    }

    private JsonObject startOrder(JsonObject user, JsonObject gun, String carInfo, String source) {
        // In this stub a started order keeps chargeCapacity, orderMoney and electricityFees at 0
        // and stays at orderSta 1. No call here ever advances or ends it. With a real pile, the
        // energy and money would grow while charging, and the order would close when charging
        // stops.
        String id = nextId();
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("chargeNum", "CD" + LocalDateTime.now(ZONE).format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + id);
        o.addProperty("orderSta", "1");
        o.addProperty("carInfo", carInfo == null ? "" : carInfo);
        o.addProperty("chargeCapacity", 0);
        o.addProperty("createTime", now());
        o.addProperty("actuallyMoney", 0);
        o.addProperty("orderMoney", 0);
        o.addProperty("electricityFees", 0);
        o.addProperty("powerStationId", str(stationOfGun(str(gun, "id")), "id"));
        o.addProperty("powerGunDeviceId", str(gun, "id"));
        o.addProperty("orderSource", source);
        o.addProperty("invoiceSta", "0");
        o.addProperty("billingCode", "0");
        list(user, "orders");
        user.getAsJsonArray("orders").add(o);
        gun.addProperty("state", "1");
        return o;
    }

    private Object runningOrder(Req r) {
        JsonObject o = running(r.user);
        return new Ans(1, o == null ? "没有进行中的订单" : "操作成功", o == null ? null : orderView(o));
    }

    private Object comment(Req r) {
        JsonObject s = station(r.s("powerStationId"));
        String text = r.s("comments");
        if (text == null) throw new Fail(0, "请输入评论信息");
        JsonObject c = new JsonObject();
        c.addProperty("id", nextId());
        c.addProperty("userId", str(r.user, "id"));
        c.addProperty("comments", text);
        c.addProperty("createTime", now());
        if (!s.has("comments")) s.add("comments", new JsonArray());
        s.getAsJsonArray("comments").add(c);
        return new Ans(1, "评论成功", null);
    }

    private Object billingInfoLast(Req r) {
        JsonArray out = new JsonArray();
        if (r.user.has("billingInfo")) out.add(r.user.get("billingInfo"));
        return out;
    }

    private Object invoiceApply(Req r) {
        JsonObject order = find(list(r.user, "orders"), r.need("orderId"));
        if (order == null) throw new Fail(0, "订单不存在");
        if (!"2".equals(str(order, "orderSta")) || !"0".equals(str(order, "invoiceSta")) || !"1".equals(str(order, "billingCode"))) {
            throw new Fail(0, "该订单不可开票");
        }
        JsonObject info = new JsonObject();
        for (String f : BILLING_FIELDS) {
            if (r.s(f) == null) throw new Fail(0, "请填写完整的开票信息");
            info.addProperty(f, r.s(f));
        }
        if (!r.s("invoiceType").matches("[12]")) throw new Fail(0, "发票类型不正确");
        JsonObject apply = info.deepCopy();
        apply.addProperty("id", nextId());
        apply.addProperty("orderId", str(order, "id"));
        apply.addProperty("operatorsName", str(orderView(order), "operators"));
        apply.addProperty("electricityFees", round2(num(order, "electricityFees")));
        apply.addProperty("serviceFee", round2(num(order, "orderMoney") - num(order, "electricityFees")));
        apply.addProperty("createTime", now());
        apply.addProperty("applyType", "1");
        JsonArray applies = new JsonArray();
        applies.add(apply);
        applies.addAll(r.user.has("billingApplies") ? r.user.getAsJsonArray("billingApplies") : new JsonArray());
        r.user.add("billingApplies", applies);
        r.user.add("billingInfo", info);
        order.addProperty("invoiceSta", "1");
        return new Ans(1, "申请成功", apply);
    }

    private Object unifiedOrder(Req r) {
        String type = r.s("payType");
        if (!"WX".equals(type) && !"ALI".equals(type)) throw new Fail(0, "不支持的支付方式");
        long amt;
        try {
            amt = Long.parseLong(r.need("totalAmt"));
        } catch (NumberFormatException e) {
            amt = 0;
        }
        if (amt <= 0) throw new Fail(0, "充值金额不正确");
        JsonObject pay = db.getAsJsonObject("pay");
        String id = nextId(), tradeNo = "CZ" + LocalDateTime.now(ZONE).format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + id;
        JsonObject recharge = new JsonObject();
        recharge.addProperty("id", id);
        recharge.addProperty("tradeNo", tradeNo);
        recharge.addProperty("payType", type);
        recharge.addProperty("totalAmt", amt);
        recharge.addProperty("state", "0");
        recharge.addProperty("createTime", now());
        if (!r.user.has("recharges")) r.user.add("recharges", new JsonArray());
        r.user.getAsJsonArray("recharges").add(recharge);
        JsonObject data = new JsonObject();
        if ("WX".equals(type)) {
            byte[] nonce = new byte[8];
            random.nextBytes(nonce);
            data.addProperty("appid", str(pay, "wxAppId"));
            data.addProperty("partnerid", str(pay, "wxPartnerId"));
            // In this stub the prepay id is made up locally from the trade number, and no request
            // is sent to WeChat Pay. A real server gets the prepay id from WeChat Pay's unified
            // order call, and the WeChat app checks that id when the client calls sendReq.
            data.addProperty("prepayid", "wx" + tradeNo);
            data.addProperty("noncestr", java.util.HexFormat.of().formatHex(nonce));
            data.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            data.addProperty("package", "Sign=WXPay");
            data.addProperty("sign", sign("appid=" + str(data, "appid") + "&noncestr=" + str(data, "noncestr") + "&package=Sign=WXPay&partnerid="
                    + str(data, "partnerid") + "&prepayid=" + str(data, "prepayid") + "&timestamp=" + str(data, "timestamp"), str(pay, "key")));
        } else {
            // In this stub the Alipay order string carries only app_id, biz_content and method,
            // and it is signed with the same MD5 key scheme as the WeChat data. Alipay's app
            // payment also requires charset, sign_type, timestamp and version, and an RSA2
            // signature made with the merchant's private key.
            String content = "app_id=" + str(pay, "aliAppId") + "&biz_content=" + URLEncoder.encode("{\"out_trade_no\":\"" + tradeNo
                    + "\",\"total_amount\":\"" + String.format("%.2f", amt / 100.0) + "\"}", StandardCharsets.UTF_8) + "&method=alipay.trade.app.pay";
            data.addProperty("orderStr", content + "&sign=" + sign(content, str(pay, "key")));
        }
        return new Ans(1, "下单成功", data);
    }

    private static String sign(String content, String key) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest((content + "&key=" + key).getBytes(StandardCharsets.UTF_8));
            return java.util.HexFormat.of().withUpperCase().formatHex(d);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object version() {
        return db.getAsJsonObject("version").deepCopy();
    }

    private Object upload(Req r) {
        byte[] bytes = r.files.get("file");
        if (bytes == null || bytes.length == 0) throw new Fail(0, "请选择文件");
        String name = r.fileNames.get("file"), ext = name != null && name.contains(".") ? name.substring(name.lastIndexOf('.')).toLowerCase() : ".jpg";
        String path = "upload/" + nextId() + ext;
        uploads.put(path, bytes);
        return new Ans(1, "上传成功", new JsonPrimitive(path));
    }
}
