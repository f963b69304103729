/*
 * Stand-in for the member service (register, login, profile update, avatar upload on the https
 * host of UpdateUserInfoTask), the wallet and billing service (balances, orders, recharge records)
 * and the report service (on api.example). It keeps registered accounts, their tokens, balances,
 * orders and the reports it received in memory. An order stays unpaid until a test calls pay(..);
 * money arrives only through a test's recharge(..) call. Test side only.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Accounts {
    static final String USER_HOST = "zeus.d3dstore.com/v1.5/home/";
    static final String API_HOST = "api.example/api/v1/";
    static final String AVATAR_PATH = "/public/image/avatars/";

    /** The service's error codes (rtn). */
    public static final int BAD_REQUEST = 10001;
    public static final int ACCOUNT_EXISTS = 10002;
    public static final int WRONG_PASSWORD = 10003;
    public static final int TOKEN_INVALID = 10004;

    /** Order status: waiting for payment, as the album's "PAY" module reports it, or paid. */
    public static final int PAID = 1;
    public static final int UNPAID = 4;
    /** Wallet record types: a spending, a recharge. */
    public static final int RECORD_SPEND = 1;
    public static final int RECORD_RECHARGE = 2;
    public static final int VIRTUAL_CURRENCY = 6;

    static final class User {
        String password;
        JsonObject member = new JsonObject();
        Map<Integer, JsonObject> balances = new LinkedHashMap<>();
        List<JsonObject> records = new ArrayList<>();
    }

    private static final Map<String, User> BY_ACCOUNT = new LinkedHashMap<>();
    private static final Map<String, User> BY_TOKEN = new LinkedHashMap<>();
    private static final Map<String, JsonObject> ORDERS = new LinkedHashMap<>();
    private static final Map<String, byte[]> AVATARS = new LinkedHashMap<>();
    private static final JsonArray REPORTS = new JsonArray();
    private static long nextUserId = 1001;
    private static int nextToken = 1;

    private Accounts() {
    }

    static void addRoutes(Map<String, StandInServer.Route> routes) {
        routes.put(USER_HOST + "register", req -> reply(req, register(body(req))));
        routes.put(USER_HOST + "login", req -> reply(req, login(body(req))));
        routes.put(USER_HOST + "updateUserInfo", req -> reply(req, updateUserInfo(req.param("token", ""), body(req))));
        routes.put(USER_HOST + "uploadHeadImage", Accounts::uploadHeadImage);
        routes.put("images.example" + AVATAR_PATH, req -> {
            byte[] img = avatar(req.rest());
            if (img == null) {
                req.text(404, "no such image");
            } else {
                req.send(200, "image/jpeg", img);
            }
        });
        routes.put(API_HOST + "wallet/accounts", req -> reply(req, balances(req.param("token", ""))));
        routes.put(API_HOST + "wallet/recharges", req -> reply(req, records(req.param("token", ""),
                req.intParam("type", RECORD_RECHARGE), req.intParam("page", 1), req.intParam("size", 20))));
        routes.put(API_HOST + "orders", req -> reply(req, order(req.param("token", ""), body(req))));
        routes.put(API_HOST + "reports", req -> {
            JsonElement items = JsonParser.parseString(req.body());
            synchronized (Accounts.class) {
                REPORTS.addAll(items.isJsonArray() ? items.getAsJsonArray() : new JsonArray());
            }
            reply(req, rtn(items.isJsonArray() ? 0 : BAD_REQUEST));
        });
    }

    private static JsonObject body(StandInServer.Req req) throws IOException {
        try {
            return JsonParser.parseString(req.body()).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static void reply(StandInServer.Req req, JsonObject answer) throws IOException {
        req.json(200, answer.toString());
    }

    private static JsonObject rtn(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("rtn", code);
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static synchronized JsonObject register(JsonObject in) {
        String mobile = str(in, "mobile");
        String password = str(in, "password");
        if (mobile == null || mobile.isEmpty() || password == null || password.isEmpty()) {
            return rtn(BAD_REQUEST);
        }
        if (BY_ACCOUNT.containsKey(mobile)) {
            return rtn(ACCOUNT_EXISTS);
        }
        User u = new User();
        u.password = password;
        u.member.addProperty("userid", nextUserId++);
        u.member.addProperty("viplevel", 0);
        u.member.addProperty("account", mobile);
        u.member.addProperty("nickname", mobile);
        u.member.addProperty("mobile", mobile);
        u.member.addProperty("location", str(in, "countryCode"));
        u.member.addProperty("gender", "2");
        u.balances.put(VIRTUAL_CURRENCY, balance(VIRTUAL_CURRENCY, 0, "VC"));
        BY_ACCOUNT.put(mobile, u);
        return rtn(0);
    }

    static synchronized JsonObject login(JsonObject in) {
        User u = BY_ACCOUNT.get(String.valueOf(str(in, "account")));
        if (u == null || !u.password.equals(str(in, "password"))) {
            return rtn(WRONG_PASSWORD);
        }
        String token = "T" + (nextToken++) + "x" + Long.toHexString(System.nanoTime());
        BY_TOKEN.put(token, u);
        u.member.addProperty("token", token);
        JsonObject out = rtn(0);
        out.add("data", u.member);
        return out;
    }

    static synchronized JsonObject updateUserInfo(String token, JsonObject in) {
        User u = BY_TOKEN.get(token);
        if (u == null) {
            return rtn(TOKEN_INVALID);
        }
        for (Map.Entry<String, JsonElement> e : in.entrySet()) {
            if (!e.getKey().equals("userid") && !e.getKey().equals("token") && !e.getKey().equals("account")) {
                u.member.add(e.getKey(), e.getValue());
            }
        }
        return rtn(0);
    }

    /** Multipart upload of the part "headImage"; answers the image's URL on the image host. */
    private static void uploadHeadImage(StandInServer.Req req) throws IOException {
        String type = String.valueOf(req.header("Content-Type"));
        int b = type.indexOf("boundary=");
        String raw = new String(req.ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        int part = raw.indexOf("name=\"headImage\"");
        int start = part < 0 ? -1 : raw.indexOf("\r\n\r\n", part);
        int end = start < 0 || b < 0 ? -1 : raw.indexOf("\r\n--" + type.substring(b + 9), start + 4);
        synchronized (Accounts.class) {
            User u = BY_TOKEN.get(req.param("token", ""));
            if (u == null || end < 0) {
                reply(req, rtn(u == null ? TOKEN_INVALID : BAD_REQUEST));
                return;
            }
            String name = u.member.get("userid").getAsLong() + "_" + (AVATARS.size() + 1) + ".jpg";
            AVATARS.put(name, raw.substring(start + 4, end).getBytes(StandardCharsets.ISO_8859_1));
            JsonObject image = rtn(0);
            image.addProperty("httpUrl", "http://images.example" + AVATAR_PATH + name);
            JsonObject results = new JsonObject();
            results.add("headImage", image);
            JsonObject out = rtn(0);
            out.add("uploadResults", results);
            reply(req, out);
        }
    }

    static synchronized byte[] avatar(String name) {
        return AVATARS.get(name);
    }

    private static JsonObject balance(int currencyId, float amount, String symbol) {
        JsonObject o = new JsonObject();
        o.addProperty("currencyId", currencyId);
        o.addProperty("amount", amount);
        o.addProperty("symbol", symbol);
        return o;
    }

    static synchronized JsonObject balances(String token) {
        User u = BY_TOKEN.get(token);
        if (u == null) {
            return rtn(TOKEN_INVALID);
        }
        JsonObject out = rtn(0);
        out.add("data", new Gson().toJsonTree(u.balances.values()));
        return out;
    }

    /** The records of one type, newest first, one page (pages count from 1). */
    static synchronized JsonObject records(String token, int type, int page, int size) {
        User u = BY_TOKEN.get(token);
        if (u == null) {
            return rtn(TOKEN_INVALID);
        }
        List<JsonObject> match = new ArrayList<>();
        for (int i = u.records.size() - 1; i >= 0; i--) {
            if (u.records.get(i).get("type").getAsInt() == type) {
                match.add(u.records.get(i));
            }
        }
        JsonArray data = new JsonArray();
        for (int i = Math.max(0, (page - 1) * size); i < match.size() && i < page * size; i++) {
            data.add(match.get(i));
        }
        JsonObject out = rtn(0);
        out.addProperty("total", match.size());
        out.add("data", data);
        return out;
    }

    /** The user's order of a product: the existing one, or a new unpaid one. */
    static synchronized JsonObject order(String token, JsonObject in) {
        User u = BY_TOKEN.get(token);
        if (u == null) {
            return rtn(TOKEN_INVALID);
        }
        if (in.get("productId") == null || in.get("price") == null || in.get("currencyId") == null) {
            return rtn(BAD_REQUEST);
        }
        long userId = u.member.get("userid").getAsLong();
        String key = userId + "/" + in.get("productType") + "/" + in.get("productId");
        JsonObject order = ORDERS.get(key);
        if (order == null) {
            order = new JsonObject();
            order.addProperty("orderId", "O" + (ORDERS.size() + 1));
            order.addProperty("userId", userId);
            for (String f : new String[]{"productName", "productId", "productType", "price", "currencyId"}) {
                order.add(f, in.get(f));
            }
            order.addProperty("status", UNPAID);
            ORDERS.put(key, order);
        }
        JsonObject out = rtn(0);
        out.add("data", order);
        return out;
    }

    // ---- calls a test makes (through StandInServer.onServer("Accounts.<name>", ...)) ----

    /** Marks an order paid, as if the user paid it at the billing service; false if unknown. */
    public static synchronized boolean pay(String orderId) {
        for (JsonObject order : ORDERS.values()) {
            if (orderId.equals(order.get("orderId").getAsString())) {
                order.addProperty("status", PAID);
                return true;
            }
        }
        return false;
    }

    /** The user id a token signs in, or -1 (for routes that check a purchase). */
    public static synchronized long userId(String token) {
        User u = BY_TOKEN.get(token);
        return u == null ? -1 : u.member.get("userid").getAsLong();
    }

    /** Status of the user's order of a product (UNPAID, PAID), or 0 when there is none. */
    public static synchronized int orderStatus(long userId, int productType, int productId) {
        JsonObject order = ORDERS.get(userId + "/" + productType + "/" + productId);
        return order == null ? 0 : order.get("status").getAsInt();
    }

    /** Tops up an account's balance, as a payment provider would, and records the recharge. */
    public static synchronized boolean recharge(String account, int currencyId, int amount, String symbol) {
        User u = BY_ACCOUNT.get(account);
        if (u == null) {
            return false;
        }
        JsonObject b = u.balances.get(currencyId);
        float old = b == null ? 0 : b.get("amount").getAsFloat();
        u.balances.put(currencyId, balance(currencyId, old + amount, symbol));
        JsonObject record = balance(currencyId, amount, symbol);
        record.addProperty("amount", amount);
        record.addProperty("type", RECORD_RECHARGE);
        record.addProperty("createTime", System.currentTimeMillis());
        u.records.add(record);
        return true;
    }

    /** Ends every session of an account, as when its token expires. */
    public static synchronized void expireTokens(String account) {
        BY_TOKEN.values().removeIf(u -> u == BY_ACCOUNT.get(account));
    }

    /** The member as the service holds it (JSON), or null. */
    public static synchronized String member(String account) {
        User u = BY_ACCOUNT.get(account);
        return u == null ? null : u.member.toString();
    }

    /** Every report item received so far (a JSON array). */
    public static synchronized String reports() {
        return REPORTS.toString();
    }
}
