/* Stand-in for the app's server (the backend behind com.hk1949.anycare.url.URL): a JDK HttpServer on
 * the loopback address, state in memory seeded from data.json beside this file, and the files of
 * upload/ beside it (the ads' pictures, the update files) served with the uploaded ones. Replies are
 * {"result":"success"|"fail","message":...,"data":...}. Login codes are printed to System.out instead
 * of an SMS. Bodies may be JSON or form fields; query parameters are read as body fields too. */
package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class AppServer {
    private static final String ROOT = "/anycare/";
    /** Paths answered without a login; a token that is given must still be valid. */
    private static final List<String> OPEN = Arrays.asList("login/code", "login/verify", "login/password",
            "version/check", "city/query", "doctor/query", "doctor/get", "dept/query", "invite/scan",
            "module/display", "ad/query", "sysdict/query");
    private final HttpServer http;
    private final JsonObject db;
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Random random = new Random();

    private AppServer(HttpServer http) throws IOException {
        this.http = http;
        try (InputStream in = AppServer.class.getResourceAsStream("data.json")) {
            db = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        // Times below 1e11 ms in *Date/*Time fields are offsets from now, so the records stay recent.
        long now = System.currentTimeMillis();
        for (Map.Entry<String, JsonElement> list : db.entrySet()) {
            if (!list.getValue().isJsonArray()) continue;
            for (JsonElement e : list.getValue().getAsJsonArray()) {
                for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                    if (f.getKey().matches(".*(Date|Time|Datetime)") && f.getValue().getAsJsonPrimitive().isNumber()
                            && Math.abs(f.getValue().getAsLong()) < 1e11) {
                        f.setValue(new JsonPrimitive(now + f.getValue().getAsLong()));
                    }
                }
            }
        }
        http.createContext(ROOT, this::handle);
    }

    /** Port 0 takes a free port. */
    public static AppServer start(int port) throws IOException {
        AppServer server = new AppServer(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        AppServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("AppServer at " + server.getBaseUrl());
    }

    public String getBaseUrl() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + http.getAddress().getPort() + ROOT;
    }

    public void stop() {
        http.stop(0);
    }

    /** The live state, for tests. */
    public JsonObject data() {
        return db;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(ROOT.length());
        if (path.startsWith("upload/")) {
            InputStream seeded = AppServer.class.getResourceAsStream(path);
            byte[] file = seeded != null ? readAll(seeded) : uploads.get(path.substring(7));
            reply(ex, file == null ? 404 : 200, file == null ? new byte[0] : file);
            return;
        }
        byte[] raw = readAll(ex.getRequestBody());
        String route = path.startsWith("person/head/") ? "person/head" : path;
        JsonObject answer;
        synchronized (this) {
            try {
                JsonObject body = new JsonObject();
                String text = new String(raw, StandardCharsets.UTF_8).trim();
                if (text.startsWith("{")) body = JsonParser.parseString(text).getAsJsonObject();
                else if (!route.equals("person/head")) form(text, body);
                form(ex.getRequestURI().getRawQuery(), body);
                String token = str(body, "token");
                Integer me = token == null ? null : tokens.get(token);
                if (me == null && (!(token == null || token.isEmpty() || token.equals("null")) || !OPEN.contains(route))) {
                    answer = fail("登录已过期，请重新登录");
                } else {
                    answer = answer(route, path, body, me == null ? 0 : me, raw, ex.getRequestHeaders().getFirst("Content-Type"));
                }
            } catch (RuntimeException e) {
                answer = fail("参数错误：" + e.getMessage());
            }
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        reply(ex, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject answer(String route, String path, JsonObject b, int me, byte[] raw, String type) {
        JsonObject p = find("persons", "personId", me);
        String phone = str(b, "mobilephone");
        switch (route) {
            case "login/code": {
                if (phone == null || !phone.matches("1\\d{10}")) return fail("请输入正确的手机号码");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, code);
                System.out.println("[AppServer] login code for " + phone + ": " + code);
                return ok(null);
            }
            case "login/verify": {
                String code = codes.get(phone);
                if (code == null || !code.equals(str(b, "code"))) return fail("验证码错误");
                codes.remove(phone);
                p = find("persons", "mobilephone", phone);
                if (p == null) {
                    p = new JsonObject();
                    p.addProperty("personId", nextId("persons", "personId"));
                    p.addProperty("mobilephone", phone);
                    p.addProperty("personName", "用户" + phone.substring(7));
                    arr("persons").add(p);
                }
                return login(p);
            }
            case "login/password":
                p = find("persons", "mobilephone", phone);
                if (p == null) return fail("该手机号未注册");
                if (!String.valueOf(str(b, "password")).equals(str(p, "password"))) return fail("密码错误");
                return login(p);
            case "person/update":
                if (num(b, "personIdNo") != me) return fail("无权修改");
                copy(b, p, "personName", "sex", "dateOfBirth", "height");
                return ok(null);
            case "family/update": {
                JsonObject m = member(me, "familyIdNo", num(b, "familyIdNo"));
                if (m == null) return fail("家庭成员不存在");
                copy(b, m, "personName", "sex", "dateOfBirth", "height");
                return ok(null);
            }
            case "family/query":
                return ok(where(arr("familyMembers"), "ownerIdNo", me));
            case "person/password": {
                String pwd = String.valueOf(str(b, "newPwd"));
                if (!phone.equals(str(p, "mobilephone"))) return fail("手机号与当前用户不符");
                if (!String.valueOf(str(b, "oldPwd")).equals(str(p, "password"))) return fail("原密码错误");
                if (pwd.length() < 6 || pwd.length() > 20) return fail("密码长度为6-20位");
                p.addProperty("password", pwd);
                return ok(null);
            }
            case "person/head": {
                if (!path.endsWith("/" + me)) return fail("无权修改");
                String name = me + "_" + System.currentTimeMillis() + ".jpg";
                uploads.put(name, filePart(raw, type));
                p.addProperty("picPath", getBaseUrl() + "upload/" + name);
                return ok(p.get("picPath"));
            }
            case "invite/url":
                return ok(new JsonPrimitive(getBaseUrl() + "invite?code=" + str(p, "mobilephone")));
            case "invite/code": {
                String code = str(b, "inviteCode");
                JsonObject inviter = find("persons", "mobilephone", code);
                if (code == null || code.isEmpty()) return fail("请输入邀请码");
                if (inviter == null || inviter == p) return fail("邀请码无效");
                if (p.has("invitedBy")) return fail("您已填写过邀请码");
                p.add("invitedBy", inviter.get("personId"));
                return ok(null);
            }
            case "invite/scan": {
                if (find("persons", "personId", num(b, "inviteIdNo")) == null) return fail("无效的邀请");
                JsonObject invite = copy(b, new JsonObject(), "inviteIdNo", "invitedphone");
                invite.addProperty("time", System.currentTimeMillis());
                arr("invitations").add(invite);
                return ok(null);
            }
            case "module/display": {
                JsonObject data = new JsonObject();
                JsonElement groups = db.getAsJsonObject("modules").get(String.valueOf(str(b, "groupType")));
                data.add("objectList", groups == null ? new JsonArray() : groups);
                return ok(data);
            }
            case "ad/query": {
                JsonArray ads = arr("ads").deepCopy();
                for (JsonElement ad : ads) ad.getAsJsonObject().addProperty("adPathPic", getBaseUrl() + str(ad.getAsJsonObject(), "adPathPic"));
                return ok(ads);
            }
            case "city/query":
                return ok(arr("provinces"));
            case "sysdict/query": {
                JsonObject data = new JsonObject();
                for (JsonElement e : arr("sysDict")) {
                    String t = str(e.getAsJsonObject(), "type");
                    if (b.getAsJsonArray("types").contains(new JsonPrimitive(t))) {
                        if (!data.has(t)) data.add(t, new JsonArray());
                        data.getAsJsonArray(t).add(e);
                    }
                }
                return ok(data);
            }
            case "version/check": {
                JsonObject newest = null;
                for (JsonElement e : arr("versions")) {
                    if (newest == null || num(e.getAsJsonObject(), "versionCode") > num(newest, "versionCode")) newest = e.getAsJsonObject();
                }
                JsonObject data = new JsonObject();
                data.add("newVersionCode", newest.get("versionCode"));
                data.add("newVersionName", newest.get("versionName"));
                data.add("updateDesc", newest.get("updateDesc"));
                data.addProperty("url", getBaseUrl() + str(newest, "url"));
                return ok(data);
            }
            case "doctor/query": {
                String city = str(b.getAsJsonObject("location"), "cityCode");
                JsonArray found = new JsonArray();
                for (JsonElement e : arr("doctors")) {
                    JsonObject d = e.getAsJsonObject();
                    boolean typed = false;
                    for (JsonElement t : b.getAsJsonArray("serviceTypes")) {
                        typed |= d.getAsJsonArray("serviceTypes").contains(new JsonPrimitive(t.getAsInt()));
                    }
                    if (typed && (city == null || city.equals(str(d, "cityCode")))) found.add(doctor(d));
                }
                return ok(page(found, b));
            }
            case "doctor/get": {
                JsonObject d = find("doctors", "doctorIdNo", num(b, "doctorIdNo"));
                return d == null ? fail("医生不存在") : ok(doctor(d));
            }
            case "dept/query":
                return ok(arr("departments"));
            case "im/contacts": {
                JsonArray doctors = new JsonArray();
                for (JsonElement c : where(arr("contacts"), "personIdNo", me)) {
                    doctors.add(doctor(find("doctors", "doctorIdNo", num(c.getAsJsonObject(), "doctorIdNo"))));
                }
                return ok(doctors);
            }
            case "order/private": {
                JsonArray orders = new JsonArray();
                for (JsonElement e : where(arr("privateOrders"), "personIdNo", me)) {
                    JsonObject o = e.getAsJsonObject().deepCopy();
                    JsonObject d = doctor(find("doctors", "doctorIdNo", num(o, "doctorIdNo")));
                    o.add("doctorInfo", d);
                    o.add("doctorName", d.get("personName"));
                    JsonArray team = new JsonArray();
                    for (JsonElement id : o.getAsJsonArray("teamDoctorIds")) team.add(doctor(find("doctors", "doctorIdNo", id.getAsInt())));
                    o.add("teamDoctors", team);
                    orders.add(o);
                }
                return ok(page(orders, b));
            }
            case "collect/add": {
                JsonObject f = favorite(me, num(b, "doctorIdNo"));
                if (f == null) {
                    f = copy(b, new JsonObject(), "doctorIdNo", "modifyDateTime", "type");
                    f.addProperty("favroriteIdNo", nextId("favorites", "favroriteIdNo"));
                    f.addProperty("personIdNo", me);
                    arr("favorites").add(f);
                }
                return ok(f);
            }
            case "collect/is": {
                JsonObject f = favorite(me, num(b, "doctorIdNo"));
                return ok(f == null ? null : f.get("favroriteIdNo"));
            }
            case "collect/cancel": {
                JsonObject f = favorite(me, num(b, "doctorIdNo"));
                if (f == null) return fail("未收藏该医生");
                arr("favorites").remove(f);
                return ok(null);
            }
            case "plan/mine": {
                JsonArray regs = new JsonArray();
                for (JsonElement e : where(arr("planRegs"), "personIdNo", person(b, me))) {
                    JsonObject r = e.getAsJsonObject().deepCopy();
                    r.add("plan", find("plans", "planIdNo", num(r, "planIdNo")));
                    regs.add(r);
                }
                return ok(regs);
            }
            case "plan/delete":
                for (JsonElement e : where(arr("planRegs"), "registerIdNo", num(b, "registerIdNo"))) {
                    if (num(e.getAsJsonObject(), "personIdNo") == me) {
                        arr("planRegs").remove(e);
                        return ok(null);
                    }
                }
                return fail("计划不存在");
            case "address/add":
            case "address/update": {
                JsonObject a = route.equals("address/add") ? new JsonObject() : find("addresses", "addressIdNo", num(b, "addressIdNo"));
                if (a == null || a.has("personIdNo") && num(a, "personIdNo") != me) return fail("地址不存在");
                copy(b, a, "consignee", "province", "city", "county", "streetAddress", "zipCode", "mobilePhone");
                if (str(a, "consignee") == null || str(a, "mobilePhone") == null || str(a, "streetAddress") == null) return fail("地址信息不完整");
                if (!a.has("addressIdNo")) {
                    a.addProperty("addressIdNo", nextId("addresses", "addressIdNo"));
                    a.addProperty("personIdNo", me);
                    a.addProperty("defaultSign", false);
                    arr("addresses").add(a);
                }
                if (b.get("defaultSign").getAsBoolean()) setDefault(me, a);
                return ok(a);
            }
            case "address/default": {
                JsonObject a = find("addresses", "addressIdNo", num(b, "addressIdNo"));
                if (a == null || num(a, "personIdNo") != me) return fail("地址不存在");
                setDefault(me, a);
                return ok(a);
            }
            case "feedback/add": {
                String content = str(b, "feedbackContent");
                if (content == null || content.trim().isEmpty()) return fail("反馈内容不能为空");
                JsonObject f = copy(b, new JsonObject(), "feedbackContent", "currentStatus");
                f.addProperty("personIdNo", me);
                f.addProperty("time", System.currentTimeMillis());
                arr("feedbacks").add(f);
                return ok(null);
            }
            case "card/bind": {
                JsonObject card = find("rechargeCards", "shortUrl", str(b, "shortUrl"));
                if (card == null) return fail("充值卡不存在");
                if (num(card, "boundBy") != 0) return fail("该充值卡已被绑定");
                card.addProperty("boundBy", me);
                p.addProperty("balance", num(p, "balance") + num(card, "amount"));
                JsonObject data = copy(card, new JsonObject(), "cardNo", "amount");
                data.add("balance", p.get("balance"));
                return ok(data);
            }
            case "bp/query":
            case "bodyfat/query": {
                long from = b.has("startTime") ? b.get("startTime").getAsLong() : 0;
                JsonArray found = new JsonArray();
                for (JsonElement e : where(arr(route.startsWith("bp") ? "bloodPressures" : "bodyFats"), "personIdNo", person(b, me))) {
                    if (e.getAsJsonObject().get("measureDatetime").getAsLong() >= from) found.add(e);
                }
                return ok(found);
            }
            default:
                return fail("未知接口：" + path);
        }
    }

    private JsonObject login(JsonObject person) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, num(person, "personId"));
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        JsonObject pub = person.deepCopy();
        pub.remove("password");
        data.add("person", pub);
        return ok(data);
    }

    /** The posted personIdNo when it is the user or one of the user's family members, else the user. */
    private int person(JsonObject b, int me) {
        int id = b.has("personIdNo") ? num(b, "personIdNo") : 0;
        return id != 0 && member(me, "personId", id) != null ? id : me;
    }

    private JsonObject member(int owner, String key, int value) {
        for (JsonElement e : where(arr("familyMembers"), "ownerIdNo", owner)) {
            if (num(e.getAsJsonObject(), key) == value) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject favorite(int me, int doctor) {
        for (JsonElement e : where(arr("favorites"), "personIdNo", me)) {
            if (num(e.getAsJsonObject(), "doctorIdNo") == doctor) return e.getAsJsonObject();
        }
        return null;
    }

    private void setDefault(int me, JsonObject address) {
        for (JsonElement e : where(arr("addresses"), "personIdNo", me)) e.getAsJsonObject().addProperty("defaultSign", false);
        address.addProperty("defaultSign", true);
    }

    /** A doctor as the app reads it, with its department. */
    private JsonObject doctor(JsonObject d) {
        JsonObject copy = d.deepCopy();
        copy.add("deptInfo", find("departments", "deptCode", str(d, "deptCode")));
        return copy;
    }

    /** Page pageNo (from 1) of pageCount rows. */
    private static JsonObject page(JsonArray all, JsonObject b) {
        int count = num(b, "pageCount");
        int from = (num(b, "pageNo") - 1) * count;
        JsonArray rows = new JsonArray();
        for (int i = from; i < all.size() && i < from + count; i++) rows.add(all.get(i));
        JsonObject data = new JsonObject();
        data.add("objectList", rows);
        data.addProperty("totalCount", all.size());
        return data;
    }

    private JsonArray arr(String name) {
        return db.getAsJsonArray(name);
    }

    private JsonObject find(String list, String key, Object value) {
        JsonArray found = where(arr(list), key, value);
        return found.size() == 0 ? null : found.get(0).getAsJsonObject();
    }

    private static JsonArray where(JsonArray list, String key, Object value) {
        JsonArray found = new JsonArray();
        for (JsonElement e : list) {
            if (String.valueOf(value).equals(str(e.getAsJsonObject(), key))) found.add(e);
        }
        return found;
    }

    private int nextId(String list, String key) {
        int max = 0;
        for (JsonElement e : arr(list)) max = Math.max(max, num(e.getAsJsonObject(), key));
        return max + 1;
    }

    private static JsonObject copy(JsonObject from, JsonObject to, String... keys) {
        for (String k : keys) if (from.has(k)) to.add(k, from.get(k));
        return to;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int num(JsonObject o, String key) {
        String s = str(o, key);
        return s == null || s.isEmpty() ? 0 : Integer.parseInt(s);
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("result", "success");
        r.addProperty("message", "操作成功");
        r.add("data", data);
        return r;
    }

    private static JsonObject fail(String message) {
        JsonObject r = new JsonObject();
        r.addProperty("result", "fail");
        r.addProperty("message", message);
        return r;
    }

    private static void form(String text, JsonObject into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            try {
                into.addProperty(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The first file of a multipart body (the whole body when it is not multipart). */
    private static byte[] filePart(byte[] raw, String type) {
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) return raw;
        String s = new String(raw, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(at + 9).replace("\"", "");
        int start = s.indexOf("\r\n\r\n", s.indexOf(boundary)) + 4;
        return Arrays.copyOfRange(raw, start, s.indexOf("\r\n" + boundary, start));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        return buf.toByteArray();
    }

    private static void reply(HttpExchange ex, int code, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
