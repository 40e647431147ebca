/*
 * Stand-in for the app's cloud REST back end (base-user-api, base-device-api, tcloud-app-back),
 * which can't be had. It is not the real service: a small in-memory HTTP server on this machine
 * (127.0.0.1) for tests and local runs, speaking the contract the app's callers read
 * (envelope {status, message, data}; see ../shared/stand-ins.md, "HTTP back end").
 * Verification codes are "sent" by printing them to stdout; tests read them with lastCode().
 * FAQ entries and health articles come from content.json next to this file.
 */
package iot.moershu.stand;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.BiConsumer;

public class BackendStand {

    /** Product id the app sends with its requests; given to devices first met in bindUser. */
    public static final String PRODUCT_ID = "YOUR_PRODUCT_ID";

    private static final String CONTENT = "iot/moershu/stand/content.json";

    private static class User {
        String userId, phone, email, password, nickName = "", companyId = "", thirdId, thirdName;
    }

    private static class Session {
        String userId, access, refresh;
        boolean expired, replaced;
    }

    private static class Device {
        /**
         * Every device here reports the same model and version, whereas the real back end reports
         * each device's own.
         */
        String deviceId, uid, productId, name, model = "MS-T1", version = "1.0.0", ownerId;
        boolean online;
        Set<String> sharees = new LinkedHashSet<>();
        Map<Integer, Map<String, Object>> points = new TreeMap<>();
    }

    private static class Invite {
        String inviteId, uid, fromId, toId;
    }

    private static class Record {
        String id, deviceId, userId, v;
        long createTime;
    }

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Session> refreshes = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<String, Invite> invites = new LinkedHashMap<>();
    private final List<Record> records = new ArrayList<>();
    private final List<Map<String, Object>> feedbacks = new ArrayList<>();
    private final List<Map.Entry<String, Map<String, Object>>> toNotify = new ArrayList<>();
    private int nextId = 10000;
    private JsonObject content;
    private HttpServer server;
    private BiConsumer<String, Map<String, Object>> inviteListener;

    public static void main(String[] args) throws Exception {
        BackendStand stand = new BackendStand();
        stand.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("BackendStand listening on " + stand.baseUrl());
    }

    /**
     * Starts listening on 127.0.0.1; port 0 takes any free port. Returns the port.
     */
    public synchronized int start(int port) throws Exception {
        content = loadContent();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return port();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base URL the app joins Api.kt's paths to (ends with "/"). */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    // ---------------------------------------------------------------- for tests and other stand-ins

    /** The last verification code "sent" to an account, or null. */
    public synchronized String lastCode(String account) {
        return lastCodes.get(account);
    }

    /** Marks one access token expired: the next request with it answers 17. */
    public synchronized void expireAccessToken(String accessToken) {
        Session s = sessions.get(accessToken);
        if (s != null) {
            s.expired = true;
        }
    }

    /** Marks every access token of an account expired. */
    public synchronized void expireAccessTokens(String account) {
        User u = findUser(account);
        for (Session s : sessions.values()) {
            if (u != null && s.userId.equals(u.userId)) {
                s.expired = true;
            }
        }
    }

    public synchronized boolean isAccessTokenValid(String token) {
        Session s = token == null ? null : sessions.get(token);
        return s != null && !s.expired && !s.replaced;
    }

    /** The account (phone, else e-mail) of a valid access token, or null. */
    public synchronized String accountOf(String token) {
        return isAccessTokenValid(token) ? account(users.get(sessions.get(token).userId)) : null;
    }

    public synchronized String userIdOf(String account) {
        User u = findUser(account);
        return u == null ? null : u.userId;
    }

    /** Adds a user with a plain password (kept as MD5 hex, as the app sends it). Returns its id. */
    public synchronized String addUser(String account, String password) {
        User u = new User();
        u.userId = newId();
        setAccount(u, account);
        u.password = md5(password);
        users.put(u.userId, u);
        return u.userId;
    }

    /** Binds a WeChat account (openid thirdId) to an account, as thirdPartyBindUser does; thirdId null unbinds. */
    public synchronized void setThird(String account, String thirdId, String thirdName) {
        User u = findUser(account);
        u.thirdId = thirdId;
        u.thirdName = thirdName;
    }

    /** The openid of the WeChat account bound to an account, or null. */
    public synchronized String thirdIdOf(String account) {
        return findUser(account).thirdId;
    }

    /** Adds a device, owned by ownerAccount (null: not bound). Returns its deviceId. */
    public synchronized String addDevice(String uid, String productId, String name, String ownerAccount, boolean online) {
        Device d = device(uid, true);
        d.productId = productId;
        d.name = name;
        d.ownerId = userIdOf(ownerAccount);
        d.online = online;
        return d.deviceId;
    }

    /** The name of the device uid if account owns it, else null (what bindUser and modifyDeviceName left). */
    public synchronized String ownedDeviceName(String uid, String account) {
        Device d = devices.get(uid);
        return d != null && d.ownerId != null && d.ownerId.equals(userIdOf(account)) ? d.name : null;
    }

    public synchronized void addShare(String uid, String shareeAccount) {
        devices.get(uid).sharees.add(userIdOf(shareeAccount));
    }

    public synchronized void setDeviceOnline(String uid, boolean online) {
        devices.get(uid).online = online;
    }

    /** Keeps a data point {i, v, t} of a device; deviceInfo and findMyDevices report them. */
    public synchronized void putDataPoint(String uid, int i, Object v, int t) {
        devices.get(uid).points.put(i, map("i", i, "v", v, "t", t));
    }

    /** Adds a health report (v: 28 hex chars) of a device; userId null for a guest. Returns its id. */
    public synchronized String addHealthRecord(String uid, String userId, String v, long createTime) {
        Record r = new Record();
        r.id = newId();
        r.deviceId = devices.get(uid).deviceId;
        r.userId = userId;
        r.v = v;
        r.createTime = createTime;
        records.add(r);
        return r.id;
    }

    public synchronized List<Map<String, Object>> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    /** Called (outside the server's lock) with the invitee's account and {inviteId, phone, email} of the inviter. */
    public synchronized void setInviteListener(BiConsumer<String, Map<String, Object>> listener) {
        inviteListener = listener;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        byte[] out;
        List<Map.Entry<String, Map<String, Object>>> notify;
        BiConsumer<String, Map<String, Object>> listener;
        synchronized (this) {
            if (path.startsWith("page/")) {
                out = page(path.substring(5));
            } else {
                String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
                Object reply;
                try {
                    JsonObject body = text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
                    reply = route(path, body, ex.getRequestHeaders().getFirst("Authorization"));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    reply = fail(1, "server error: " + e);
                }
                out = reply == null ? null : gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
            }
            notify = new ArrayList<>(toNotify);
            toNotify.clear();
            listener = inviteListener;
        }
        ex.getResponseHeaders().set("Content-Type", (path.startsWith("page/") ? "text/html" : "application/json") + "; charset=utf-8");
        ex.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (out != null) {
                os.write(out);
            }
        }
        for (Map.Entry<String, Map<String, Object>> n : notify) {
            listener.accept(n.getKey(), n.getValue());
        }
    }

    private Object route(String path, JsonObject b, String token) {
        switch (path) {
            case "base-user-api/appLogin/login": return login(b);
            case "base-user-api/appLogin/refreshAccessToken": return refresh(token);
            case "base-user-api/account/verification/getCode": return getCode(b);
            case "base-user-api/account/verification/checkCode":
                return checkCode(str(b, "userName"), num(b, "type"), str(b, "code")) ? ok(null) : fail(1, "验证码错误");
            case "base-user-api/account/regist": return regist(b);
            case "base-user-api/account/fetchPwd": return resetPassword(b, 2);
            case "base-user-api/account/modifyPwdByCode": return resetPassword(b, 1);
            case "base-user-api/account/thirdPartyLoginForBind": return thirdLogin(b);
            case "base-user-api/account/thirdPartyBindUser": return thirdBindUser(b);
            case "tcloud-app-back/appuserfeedback/save": return feedback(b, token);
            case "tcloud-app-back/faq/list": return faqList(b);
            case "tcloud-app-back/healthInfo/page": return articles(b);
            default: break;
        }
        Session s = token == null ? null : sessions.get(token);
        if (s == null || s.expired) {
            return fail(17, "登录已过期");
        }
        if (s.replaced) {
            return fail(49, "账号已在别处登录");
        }
        return routeSigned(path, b, users.get(s.userId), s);
    }

    private Object routeSigned(String path, JsonObject b, User me, Session s) {
        switch (path) {
            case "base-user-api/appLogin/logout":
                sessions.remove(s.access);
                refreshes.remove(s.refresh);
                return ok(null);
            case "base-user-api/account/getSelfInfo": return selfInfo(me);
            case "base-user-api/account/modifyAccountByCode": return modifyAccount(b, me);
            case "base-user-api/account/modifyNickName":
                me.nickName = str(b, "nickName") == null ? "" : str(b, "nickName");
                return ok(null);
            case "base-user-api/account/thirdPartyAccountInfo": return thirdInfo(me);
            case "base-user-api/account/unbindThirdPartyAccount":
                if (me.thirdId == null || !me.thirdId.equals(str(b, "thirdId"))) {
                    return fail(1, "未绑定该微信");
                }
                me.thirdId = null;
                me.thirdName = null;
                return ok(null);
            case "base-user-api/account/thirdPartyBindUserForLogin": return bindThird(me, b);
            case "base-device-api/findMyDevices": return myDevices(me);
            case "base-device-api/deviceInfo": return deviceInfo(b, me);
            case "base-device-api/findMyBindDevices": return bindDevices(me);
            case "base-device-api/modifyDeviceName":
            case "base-device-api/modifyDeviceNameAndShared": return rename(b, me);
            case "base-device-api/bindUser": return bindUser(b, me);
            case "base-device-api/unbind": return unbind(b, me);
            case "base-device-api/invite/shareUsers": return shareUsers(b, me);
            case "base-device-api/invite/removeSharedUser": return removeSharedUser(b, me);
            case "base-device-api/invite/removeShared": return removeShared(b, me);
            case "base-device-api/invite/shareInvitionByAccount": return invite(b, me);
            case "base-device-api/invite/acceptInvition": return accept(b, me);
            case "base-device-api/newdevice/selectHealthReport": return healthReports(b, me);
            case "base-device-api/newdevice/removeHealthReport": return removeHealthReport(b, me);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- accounts

    private Object login(JsonObject b) {
        User u = findUser(str(b, "userName"));
        if (u == null) {
            return fail(22, "账号不存在");
        }
        if (!u.password.equalsIgnoreCase(String.valueOf(str(b, "password")))) {
            return fail(1, "密码错误");
        }
        return newSession(u);
    }

    private Object refresh(String refreshToken) {
        Session old = refreshToken == null ? null : refreshes.get(refreshToken);
        if (old == null) {
            return fail(1, "登录已失效");
        }
        if (old.replaced) {
            return fail(49, "账号已在别处登录");
        }
        sessions.remove(old.access);
        refreshes.remove(old.refresh);
        Session s = session(old.userId);
        return ok(tokens(s));
    }

    /** A new login replaces the user's other sessions: their tokens then answer 49. */
    private Object newSession(User u) {
        for (Session s : sessions.values()) {
            if (s.userId.equals(u.userId)) {
                s.replaced = true;
            }
        }
        return ok(tokens(session(u.userId)));
    }

    private Session session(String userId) {
        Session s = new Session();
        s.userId = userId;
        s.access = randomToken();
        s.refresh = randomToken();
        sessions.put(s.access, s);
        refreshes.put(s.refresh, s);
        return s;
    }

    private Map<String, Object> tokens(Session s) {
        return map("token", s.access, "refresh_token", s.refresh);
    }

    /** type 0 register/bind and 3 modify account need a new account; 1 and 2 an existing one. */
    private Object getCode(JsonObject b) {
        String account = str(b, "userName");
        int type = num(b, "type");
        if (account == null || account.isEmpty()) {
            return fail(1, "账号不能为空");
        }
        boolean exists = findUser(account) != null;
        if ((type == 0 || type == 3) && exists) {
            return fail(13, "账号已存在");
        }
        if ((type == 1 || type == 2) && !exists) {
            return fail(22, "账号不存在");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(account + "/" + type, code);
        lastCodes.put(account, code);
        System.out.println("[BackendStand] verification code for " + account + " (type " + type + "): " + code);
        return ok(null);
    }

    private boolean checkCode(String account, int type, String code) {
        return code != null && code.equals(codes.get(account + "/" + type));
    }

    private Object regist(JsonObject b) {
        String account = str(b, "phone") != null ? str(b, "phone") : str(b, "email");
        if (account == null || account.isEmpty()) {
            return fail(1, "账号不能为空");
        }
        if (findUser(account) != null) {
            return fail(13, "账号已存在");
        }
        if (!checkCode(account, 0, str(b, "code"))) {
            return fail(1, "验证码错误");
        }
        codes.remove(account + "/0");
        User u = new User();
        u.userId = newId();
        setAccount(u, account);
        u.password = str(b, "password");
        u.nickName = str(b, "userName") == null ? "" : str(b, "userName");
        u.companyId = str(b, "companyId") == null ? "" : str(b, "companyId");
        users.put(u.userId, u);
        return ok(null);
    }

    /** fetchPwd (code type 2) and modifyPwdByCode (code type 1). */
    private Object resetPassword(JsonObject b, int type) {
        String account = str(b, "userName");
        User u = findUser(account);
        if (u == null) {
            return fail(22, "账号不存在");
        }
        if (!checkCode(account, type, str(b, "code"))) {
            return fail(1, "验证码错误");
        }
        codes.remove(account + "/" + type);
        u.password = str(b, "password");
        return ok(null);
    }

    private Object modifyAccount(JsonObject b, User me) {
        String account = str(b, "userName");
        if (findUser(account) != null) {
            return fail(13, "账号已存在");
        }
        if (!checkCode(account, 3, str(b, "code"))) {
            return fail(1, "验证码错误");
        }
        if (!me.password.equalsIgnoreCase(String.valueOf(str(b, "password")))) {
            return fail(1, "密码错误");
        }
        codes.remove(account + "/3");
        setAccount(me, account);
        return ok(null);
    }

    private Object selfInfo(User u) {
        return ok(map("userName", u.nickName.isEmpty() ? account(u) : u.nickName, "userId", u.userId,
                "phone", u.phone, "email", u.email, "userType", 2, "registerType", 0, "companyId", u.companyId));
    }

    // ---------------------------------------------------------------- WeChat (third party)

    private Object thirdInfo(User me) {
        List<Object> list = new ArrayList<>();
        if (me.thirdId != null) {
            list.add(map("thirdId", me.thirdId, "thirdName", me.thirdName));
        }
        return ok(list);
    }

    private Object thirdLogin(JsonObject b) {
        String thirdId = str(b, "thirdId");
        for (User u : users.values()) {
            if (thirdId != null && thirdId.equals(u.thirdId)) {
                return newSession(u);
            }
        }
        return fail(60, "微信未绑定账号");
    }

    private Object thirdBindUser(JsonObject b) {
        User u = findUser(str(b, "userName"));
        if (u == null) {
            return fail(22, "账号不存在");
        }
        if (!u.password.equalsIgnoreCase(String.valueOf(str(b, "password")))) {
            return fail(1, "密码错误");
        }
        return bindThird(u, b);
    }

    private Object bindThird(User u, JsonObject b) {
        String thirdId = str(b, "thirdId");
        if (thirdId == null || thirdId.isEmpty()) {
            return fail(1, "thirdId empty");
        }
        for (User other : users.values()) {
            if (thirdId.equals(other.thirdId)) {
                other.thirdId = null;
                other.thirdName = null;
            }
        }
        u.thirdId = thirdId;
        u.thirdName = str(b, "thirdName");
        return ok(null);
    }

    // ---------------------------------------------------------------- devices and shares

    private Map<String, Object> deviceJson(Device d, User me) {
        return map("deviceId", d.deviceId, "deviceUid", d.uid, "deviceName", d.name, "productId", d.productId,
                "model", d.model, "softwareVersion", d.version, "userType", owns(d, me) ? 0 : 1, "online", d.online, "extAddr", d.uid,
                "attributeMap", d.points);
    }

    private boolean canSee(Device d, User me) {
        return d != null && (me.userId.equals(d.ownerId) || d.sharees.contains(me.userId));
    }

    private boolean owns(Device d, User me) {
        return d != null && me.userId.equals(d.ownerId);
    }

    private Object myDevices(User me) {
        List<Object> list = new ArrayList<>();
        for (Device d : devices.values()) {
            if (canSee(d, me)) {
                list.add(deviceJson(d, me));
            }
        }
        return ok(list);
    }

    private Object deviceInfo(JsonObject b, User me) {
        Device d = devices.get(str(b, "uid"));
        return canSee(d, me) ? ok(deviceJson(d, me)) : fail(1, "设备不存在");
    }

    private Object bindDevices(User me) {
        List<Object> list = new ArrayList<>();
        for (Device d : devices.values()) {
            if (owns(d, me)) {
                list.add(map("deviceName", d.name, "model", d.model, "version", d.version, "gatewayUid", d.uid,
                        "productId", d.productId, "id", d.deviceId));
            }
        }
        return ok(list);
    }

    /** modifyDeviceNameAndShared {deviceId, deviceName}; modifyDeviceName also by uid. */
    private Object rename(JsonObject b, User me) {
        Device d = str(b, "uid") != null ? devices.get(str(b, "uid")) : byDeviceId(str(b, "deviceId"));
        String name = str(b, "deviceName");
        if (!canSee(d, me)) {
            return fail(1, "设备不存在");
        }
        if (name == null || name.trim().isEmpty()) {
            return fail(1, "名称不能为空");
        }
        d.name = name;
        return ok(null);
    }

    /** Pairing: binds the device to the caller; a device first met here is made, online (it just joined the network). */
    private Object bindUser(JsonObject b, User me) {
        String uid = str(b, "uid");
        if (uid == null || uid.isEmpty()) {
            return fail(1, "uid empty");
        }
        Device d = device(uid, false);
        if (d != null && d.ownerId != null && !owns(d, me)) {
            return fail(1, "设备已被绑定");
        }
        if (d == null) {
            d = device(uid, true);
            d.productId = PRODUCT_ID;
        }
        d.ownerId = me.userId;
        d.sharees.remove(me.userId);
        d.name = str(b, "deviceName") != null ? str(b, "deviceName") : uid;
        d.online = true;
        return ok(null);
    }

    private Object unbind(JsonObject b, User me) {
        Device d = devices.get(str(b, "uid"));
        if (!owns(d, me)) {
            return fail(1, "无权解绑");
        }
        d.ownerId = null;
        d.sharees.clear();
        for (Iterator<Invite> it = invites.values().iterator(); it.hasNext(); ) {
            if (it.next().uid.equals(d.uid)) {
                it.remove();
            }
        }
        return ok(null);
    }

    private Object shareUsers(JsonObject b, User me) {
        Device d = devices.get(str(b, "uid"));
        if (!owns(d, me)) {
            return fail(1, "无权查看");
        }
        List<Object> list = new ArrayList<>();
        for (String id : d.sharees) {
            User u = users.get(id);
            list.add(map("userId", u.userId, "phone", u.phone, "email", u.email));
        }
        return ok(list);
    }

    private Object removeSharedUser(JsonObject b, User me) {
        Device d = devices.get(str(b, "uid"));
        if (!owns(d, me) || !d.sharees.remove(str(b, "userId"))) {
            return fail(1, "取消分享失败");
        }
        return ok(null);
    }

    private Object removeShared(JsonObject b, User me) {
        Device d = devices.get(str(b, "uid"));
        if (d == null || !d.sharees.remove(me.userId)) {
            return fail(1, "删除失败");
        }
        return ok(null);
    }

    private Object invite(JsonObject b, User me) {
        Device d = devices.get(str(b, "uid"));
        if (!owns(d, me)) {
            return fail(1, "分享失败");
        }
        User to = findUser(str(b, "userName"));
        if (to == null) {
            return fail(22, "账号不存在");
        }
        if (to == me) {
            return fail(28, "不能分享给自己");
        }
        if (d.sharees.contains(to.userId)) {
            return fail(69, "已分享给该账号");
        }
        Invite inv = new Invite();
        inv.inviteId = newId();
        inv.uid = d.uid;
        inv.fromId = me.userId;
        inv.toId = to.userId;
        invites.put(inv.inviteId, inv);
        Map<String, Object> push = map("inviteId", inv.inviteId, "phone", me.phone, "email", me.email);
        if (inviteListener != null) {
            toNotify.add(new AbstractMap.SimpleEntry<>(account(to), push));
        }
        return ok(null);
    }

    /** flag 1 accepts, 2 declines. */
    private Object accept(JsonObject b, User me) {
        Invite inv = invites.get(str(b, "inviteId"));
        if (inv == null || !inv.toId.equals(me.userId)) {
            return fail(1, "邀请不存在");
        }
        invites.remove(inv.inviteId);
        Device d = devices.get(inv.uid);
        if (num(b, "flag") == 1) {
            if (d.ownerId == null || !d.ownerId.equals(inv.fromId)) {
                return fail(1, "邀请已失效");
            }
            d.sharees.add(me.userId);
        }
        return ok(null);
    }

    // ---------------------------------------------------------------- health reports

    /** hasUserId true: the caller's own reports of the device; false: its reports without a user. */
    private Object healthReports(JsonObject b, User me) {
        Device d = byDeviceId(str(b, "deviceId"));
        if (!canSee(d, me)) {
            return fail(1, "设备不存在");
        }
        boolean mine = b.has("hasUserId") && b.get("hasUserId").getAsBoolean();
        List<Map<String, Object>> rows = new ArrayList<>();
        List<Record> sorted = new ArrayList<>(records);
        sorted.sort((x, y) -> Long.compare(y.createTime, x.createTime));
        for (Record r : sorted) {
            if (r.deviceId.equals(d.deviceId) && (mine ? me.userId.equals(r.userId) : r.userId == null)) {
                rows.add(map("id", r.id, "v", r.v, "createTime", r.createTime, "hasUserId", r.userId != null));
            }
        }
        return ok(pageOf(rows, num(b, "pageNumber"), num(b, "pageSize")));
    }

    private Object removeHealthReport(JsonObject b, User me) {
        for (Iterator<Record> it = records.iterator(); it.hasNext(); ) {
            Record r = it.next();
            if (r.id.equals(str(b, "id"))) {
                if (!me.userId.equals(r.userId) && !owns(byDeviceId(r.deviceId), me)) {
                    return fail(1, "无权删除");
                }
                it.remove();
                return ok(null);
            }
        }
        return fail(1, "记录不存在");
    }

    // ---------------------------------------------------------------- tcloud-app-back

    private Object feedback(JsonObject b, String token) {
        Map<String, Object> m = map("type", num(b, "type"), "phone", str(b, "phone"), "content", str(b, "content"),
                "account", accountOf(token), "time", System.currentTimeMillis());
        feedbacks.add(m);
        System.out.println("[BackendStand] feedback: " + gson.toJson(m));
        return ok(null);
    }

    private Object faqList(JsonObject b) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (JsonElement e : content.getAsJsonArray("faq")) {
            JsonObject o = e.getAsJsonObject();
            if (!b.has("type") || !o.has("type") || o.get("type").getAsInt() == num(b, "type")) {
                rows.add(map("id", o.get("id").getAsString(), "title", o.get("title").getAsString(),
                        "url", baseUrl() + "page/" + o.get("page").getAsString()));
            }
        }
        return ok(pageOf(rows, num(b, "page"), num(b, "pageSize")));
    }

    private Object articles(JsonObject b) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (JsonElement e : content.getAsJsonArray("articles")) {
            JsonObject o = e.getAsJsonObject();
            rows.add(map("title", o.get("title").getAsString(), "releaseTime", o.get("releaseTime").getAsString(),
                    "url", baseUrl() + "page/" + o.get("page").getAsString()));
        }
        return ok(pageOf(rows, num(b, "page"), num(b, "pageSize")));
    }

    /** A tiny HTML page for a FAQ entry or an article of content.json, or null. */
    private byte[] page(String name) {
        for (String key : new String[]{"faq", "articles"}) {
            for (JsonElement e : content.getAsJsonArray(key)) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("page").getAsString().equals(name)) {
                    String title = o.get("title").getAsString();
                    String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                            + "</title></head><body><h3>" + title + "</h3><p>" + o.get("body").getAsString()
                            + "</p></body></html>";
                    return html.getBytes(StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    /** {rows, total} of one page; pages count from 1. */
    private Map<String, Object> pageOf(List<Map<String, Object>> all, int page, int size) {
        int from = Math.max(page, 1) - 1;
        from = size > 0 ? Math.min(from * size, all.size()) : 0;
        int to = size > 0 ? Math.min(from + size, all.size()) : all.size();
        return map("rows", new ArrayList<>(all.subList(from, to)), "total", all.size());
    }

    // ---------------------------------------------------------------- helpers

    private Map<String, Object> ok(Object data) {
        return map("status", 0, "message", "success", "data", data);
    }

    private Map<String, Object> fail(int status, String message) {
        return map("status", status, "message", message, "data", null);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static String str(JsonObject b, String key) {
        JsonElement e = b.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int num(JsonObject b, String key) {
        JsonElement e = b.get(key);
        return e == null || e.isJsonNull() ? 0 : (int) e.getAsDouble();
    }

    private User findUser(String account) {
        if (account == null || account.isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            if (account.equals(u.phone) || account.equalsIgnoreCase(String.valueOf(u.email))) {
                return u;
            }
        }
        return null;
    }

    private static String account(User u) {
        return u.phone != null ? u.phone : u.email;
    }

    /** An account with "@" is an e-mail, otherwise a mobile number; it replaces the user's former account. */
    private static void setAccount(User u, String account) {
        u.email = account.contains("@") ? account : null;
        u.phone = account.contains("@") ? null : account;
    }

    private Device device(String uid, boolean create) {
        Device d = devices.get(uid);
        if (d == null && create) {
            d = new Device();
            d.uid = uid;
            d.deviceId = newId();
            devices.put(uid, d);
        }
        return d;
    }

    private Device byDeviceId(String deviceId) {
        for (Device d : devices.values()) {
            if (d.deviceId.equals(deviceId)) {
                return d;
            }
        }
        return null;
    }

    private String newId() {
        return String.valueOf(++nextId);
    }

    private String randomToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    /** content.json from the class path, else from stubs/servers in the working directory. */
    private JsonObject loadContent() throws java.io.IOException {
        InputStream in = BackendStand.class.getClassLoader().getResourceAsStream(CONTENT);
        if (in == null) {
            in = Files.newInputStream(new File("stubs/servers/" + CONTENT).toPath());
        }
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }
}
