// Stand-in for the vendor backend and the loyalty API: an HTTP server on loopback that keeps what the app sends and answers from that state.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Paths match com.zenbenor.ofsugarcane.netapi.HttpService and LoyaltyHttpService; both base URLs may
 * point here (url()). Files put with putFile are served under files/.
 */
public class BackendStandIn {
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private final Gson gson = new Gson();
    private final HttpServer server;
    private final Map<String, List<String>> received = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, JsonObject> machines = new HashMap<>();
    private final Map<String, JsonObject> orders = new HashMap<>();
    private final Map<String, JsonObject> pickupCodes = new HashMap<>();
    private final Map<String, String> pickupTrades = new HashMap<>();
    private final Map<String, JsonElement> users = new HashMap<>();
    private final Set<String> paid = new HashSet<>();
    private final Set<String> feedbackDone = new HashSet<>();
    private JsonArray prices = new JsonArray(), ads = new JsonArray(), banners = new JsonArray();
    private JsonElement payTypes, cleanSetting, appUrl, version;

    /** Starts on 127.0.0.1; port 0 picks a free port. */
    public BackendStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    // ---- seeding ----

    public synchronized void addMachine(String machineNo, String machineId, String finexusEmail, String finexusPassword, String apiKey) {
        machines.put(machineNo, obj("machineId", machineId, "machineNo", machineNo, "finexusEmail", finexusEmail,
                "finexusPassword", finexusPassword, "apiKey", apiKey));
    }

    /** Objects (e.g. ProductPrice list) or JSON text. */
    public synchronized void setProductPrices(Object list) { prices = json(list).getAsJsonArray(); }

    public synchronized void setPayTypes(Object payTypeSwitch) { payTypes = json(payTypeSwitch); }

    public synchronized void setCleanSetting(Object cleanSetting) { this.cleanSetting = json(cleanSetting); }

    public synchronized void setAds(Object list) { ads = json(list).getAsJsonArray(); }

    public synchronized void setBanners(Object list) { banners = json(list).getAsJsonArray(); }

    public synchronized void setAppUrl(String androidUrl, String iosUrl) {
        appUrl = obj("id", 0, "androidUrl", androidUrl, "iosUrl", iosUrl);
    }

    /** Serves the apk under files/apkName. */
    public synchronized void setVersion(int vsCode, String vsName, String upContent, String apkName, byte[] apk) {
        version = obj("vsCode", vsCode, "vsName", vsName, "upContent", upContent, "apkName", apkName, "apkUrl", putFile(apkName, apk));
    }

    /** Serves bytes under files/name and returns their URL. */
    public synchronized String putFile(String name, byte[] bytes) {
        files.put(name, bytes);
        return url() + "files/" + name;
    }

    public synchronized void addPickupCode(String code, long productId, int productNum) {
        pickupCodes.put(code, obj("pickUpCode", code, "productDetail", obj("productId", productId, "productNum", productNum)));
    }

    /** A loyalty user (UserData object or JSON text); unknown phone numbers are created on request. */
    public synchronized void addUser(String phoneNumber, Object userData) { users.put(phoneNumber, json(userData)); }

    /** Marks a QR order paid; false when no QR code was asked for it. */
    public synchronized boolean markPaid(String machineTradeNo) {
        paid.add(machineTradeNo);
        return orders.containsKey(machineTradeNo);
    }

    // ---- what was received ----

    /** Bodies sent to path (JSON; form and query fields as a JSON object; multipart as part name to text or byte count). */
    public synchronized List<String> received(String path) {
        return new ArrayList<>(received.getOrDefault(path, List.of()));
    }

    /** Bytes of the last multipart part of that name (e.g. "screenshot", "realmFile", "logFile"). */
    public synchronized byte[] upload(String partName) { return uploads.get(partName); }

    // ---- server ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        byte[] in = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int status = 200;
        byte[] out = null;
        synchronized (this) {
            try {
                Map<String, String> q = form(ex.getRequestURI().getRawQuery());
                String text = new String(in, UTF_8);
                if (type.startsWith("multipart/")) {
                    text = multipart(in, type);
                } else if (type.startsWith("application/x-www-form-urlencoded")) {
                    q.putAll(form(text));
                    text = "";
                }
                if (text.isEmpty()) text = gson.toJson(q);
                received.computeIfAbsent(path, k -> new ArrayList<>()).add(text);
                if (path.startsWith("files/")) {
                    out = files.get(path.substring(6));
                } else {
                    JsonElement reply = answer(path, q, JsonParser.parseString(text), ex.getRequestHeaders().getFirst("Authorization"));
                    if (reply instanceof JsonNull) status = 401;
                    else if (reply != null) out = reply.toString().getBytes(UTF_8);
                    ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                }
            } catch (RuntimeException e) {
                status = 500;
            }
        }
        if (out == null && status == 200) status = 404;
        if (status != 200) out = new byte[0];
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The reply for path, null for an unknown path, JsonNull for a refused bearer token. */
    private JsonElement answer(String path, Map<String, String> q, JsonElement body, String auth) {
        JsonObject o = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        switch (path) {
            case "machine/active": {
                JsonObject m = machines.get(q.get("machineNo"));
                if (m == null) return reply(false, "unknown machine", null);
                if (!m.has("activeDate")) m.addProperty("activeDate", System.currentTimeMillis());
                return reply(true, "ok", m);
            }
            case "product/price":
                for (JsonElement p : body.getAsJsonArray()) {
                    for (int i = prices.size() - 1; i >= 0; i--) {
                        if (prices.get(i).getAsJsonObject().get("productId").equals(p.getAsJsonObject().get("productId"))) prices.remove(i);
                    }
                    prices.add(p);
                }
                return reply(true, "ok", true);
            case "product/list":
            case "product/sync":
                return reply(true, "ok", prices);
            case "paytype":
                return reply(payTypes != null, "pay types", payTypes);
            case "clean/setting":
                return reply(cleanSetting != null, "clean setting", cleanSetting);
            case "mqtt/feedback/check":
                o.addProperty("feedback", feedbackDone.contains(str(o, "machineId") + str(o, "message")) ? "1" : "0");
                return reply(true, "ok", o);
            case "mqtt/feedback":
                feedbackDone.add(str(o, "machineId") + str(o, "message"));
                return reply(true, "ok", o);
            case "pay/qrcode": {
                String no = str(o, "machineTradeNo");
                orders.put(no, o);
                return reply(true, "ok", obj("machineTradeNo", no, "qrcode", url() + "pay/" + no));
            }
            case "pay/result": {
                boolean p = paid.contains(q.get("machineTradeNo"));
                return reply(p, p ? "paid" : "unpaid", p);
            }
            case "order/result":
            case "pickup/result":
                orders.put(str(o, "machineTradeNo"), o);
                return reply(true, "ok", true);
            case "pickup/check": {
                JsonObject c = pickupCodes.get(str(o, "pickUpCode"));
                if (c == null) return reply(false, "invalid pick-up code", null);
                pickupTrades.put(str(o, "machineTradeNo"), str(o, "pickUpCode"));
                return reply(true, "ok", c);
            }
            case "pickup/confirm": {
                String code = pickupTrades.remove(q.get("machineTradeNo"));
                return reply(code != null && pickupCodes.remove(code) != null, "confirm", null);
            }
            case "fault":
                return reply(true, "ok", "ok");
            case "machine/temperature":
            case "clean/record":
            case "sale":
            case "cup/amount":
            case "payment":
            case "refund":
            case "refund/list":
            case "cashflow":
            case "upload/realm":
            case "upload/screenshot":
            case "upload/log":
                return reply(true, "ok", true);
            case "ads":
                return reply(true, "ok", ads);
            case "banner":
                return reply(true, "ok", banners.toString());
            case "app/url":
                return appUrl;
            case "app/version":
                return reply(version != null, "version", version);
            case "users": {
                if (!loyaltyKey(auth)) return JsonNull.INSTANCE;
                String phone = str(o, "phone_number");
                boolean known = users.containsKey(phone);
                if (!known) {
                    users.put(phone, obj("id", users.size() + 1, "name", "", "username", phone, "phone_number", phone,
                            "total_points", "0", "user_role_id", 1, "status_id", 1, "user_tiers", new JsonArray(), "user_rewards", new JsonArray()));
                }
                return obj("success", true, "status_code", known ? 200 : 201, "message", known ? "ok" : "created", "data", users.get(phone));
            }
            case "transactions":
                return loyaltyKey(auth) ? reply(true, "ok", true) : JsonNull.INSTANCE;
            default:
                return null;
        }
    }

    private boolean loyaltyKey(String auth) {
        for (JsonObject m : machines.values()) {
            if (("Bearer " + str(m, "apiKey")).equals(auth)) return true;
        }
        return false;
    }

    private JsonObject reply(boolean success, String msg, Object data) {
        return obj("success", success, "msg", msg, "data", data);
    }

    private JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], gson.toJsonTree(kv[i + 1]));
        return o;
    }

    private JsonElement json(Object v) {
        return v instanceof String ? JsonParser.parseString((String) v) : gson.toJsonTree(v);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        return m;
    }

    /** Keeps each part's bytes; returns part name to text (or byte count for a file part). */
    private String multipart(byte[] in, String type) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        JsonObject sum = new JsonObject();
        for (String part : new String(in, ISO_8859_1).split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher m = NAME.matcher(h < 0 ? "" : part.substring(0, h));
            if (!m.find()) continue;
            byte[] data = part.substring(h + 4, part.length() - 2).getBytes(ISO_8859_1);
            uploads.put(m.group(1), data);
            if (part.substring(0, h).contains("filename=")) sum.addProperty(m.group(1), data.length);
            else sum.addProperty(m.group(1), new String(data, UTF_8));
        }
        return sum.toString();
    }
}
