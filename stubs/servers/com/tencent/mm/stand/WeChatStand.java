/*
 * Stand-in for WeChat, a sign-in service that can't be had here; not the real service.
 * (a) The WeChat app on the phone: install() registers the package com.tencent.mm in Robolectric's
 * package manager, signed with the public certificate the OpenSDK checks for (read from the SDK),
 * so its install check and sendReq work as on a phone with WeChat; its entry activity
 * (com.tencent.mm.plugin.base.stub.WXEntryActivity here) answers the app's requests.
 * (b) WeChat's OAuth web API (sns/oauth2/access_token, sns/oauth2/refresh_token, sns/userinfo) as a
 * small HTTP server on 127.0.0.1; the app reaches it through the system property moershu.wxBaseUrl.
 * One WeChat user is signed in on the phone; share requests are recorded for tests.
 */
package com.tencent.mm.stand;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public class WeChatStand {

    /** The stand-in the entry activity answers for (set by install). */
    public static WeChatStand current;

    /** A share the app asked for: scene 0 chat, 1 Moments. */
    public static class Share {
        public int scene;
        public String url, title;
    }

    public String openId = "wx-openid-1", nickName = "微信用户";

    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> accessTokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final List<String> expired = new ArrayList<>();
    private final List<Share> shares = new ArrayList<>();
    private HttpServer server;

    /** Starts the web API on 127.0.0.1 (any free port) and points the app at it. */
    public WeChatStand start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("moershu.wxBaseUrl", baseUrl());
        return this;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("moershu.wxBaseUrl");
        current = null;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/sns/";
    }

    /** Installs the WeChat app on the phone. */
    public WeChatStand install() throws Exception {
        java.lang.reflect.Field f = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        f.setAccessible(true);
        PackageInfo p = new PackageInfo();
        p.packageName = "com.tencent.mm";
        p.signatures = new Signature[]{new Signature((String) f.get(null))};
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = p.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
        current = this;
        return this;
    }

    /** Makes every access token given so far expired (userinfo answers 42001). */
    public synchronized void expireAccessTokens() {
        expired.addAll(accessTokens.keySet());
    }

    public synchronized List<Share> shares() {
        return new ArrayList<>(shares);
    }

    /** The user approved the app's auth request: a one-time code for the signed-in user. */
    public synchronized String newCode() {
        String code = UUID.randomUUID().toString();
        codes.put(code, openId);
        return code;
    }

    public synchronized void share(int scene, String url, String title) {
        Share s = new Share();
        s.scene = scene;
        s.url = url;
        s.title = title;
        shares.add(s);
    }

    private synchronized Map<String, Object> answer(String path, Map<String, String> q) {
        switch (path) {
            // appid, secret and grant_type are never read here. The real endpoint rejects a call
            // whose appid and secret do not match.
            case "sns/oauth2/access_token": return token(codes.remove(q.get("code")), 40029, "invalid code");
            case "sns/oauth2/refresh_token": return token(refreshTokens.get(q.get("refresh_token")), 40030, "invalid refresh_token");
            case "sns/userinfo": {
                String token = q.get("access_token");
                if (expired.contains(token)) return error(42001, "access_token expired");
                String owner = accessTokens.get(token);
                if (owner == null || !owner.equals(q.get("openid"))) return error(40014, "invalid access_token");
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("openid", openId);
                m.put("nickname", nickName);
                m.put("headimgurl", "");
                m.put("privilege", new ArrayList<>());
                return m;
            }
            default: return error(40001, "unknown api " + path);
        }
    }

    private Map<String, Object> token(String openId, int errcode, String errmsg) {
        if (openId == null) return error(errcode, errmsg);
        String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        accessTokens.put(access, openId);
        refreshTokens.put(refresh, openId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("access_token", access);
        // expires_in is only reported: a token here stays valid until expireAccessTokens is
        // called. WeChat's tokens lapse after that many seconds.
        m.put("expires_in", 7200);
        m.put("refresh_token", refresh);
        m.put("openid", openId);
        m.put("scope", "snsapi_userinfo");
        return m;
    }

    private static Map<String, Object> error(int errcode, String errmsg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("errcode", errcode);
        m.put("errmsg", errmsg);
        return m;
    }

    private void handle(HttpExchange ex) throws java.io.IOException {
        Map<String, String> q = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        for (String kv : query == null ? new String[0] : query.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        byte[] out = new Gson().toJson(answer(ex.getRequestURI().getPath().substring(1), q)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
