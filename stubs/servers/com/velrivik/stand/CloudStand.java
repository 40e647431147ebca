/*
 * Stand-in for the TSmart IoT cloud's TCP access server (the app's cloud link), which can't be
 * had. Plain TCP on 127.0.0.1, frames of JniEncrypt. It answers key exchange (0), login (13,
 * token checked by a settable validator, e.g. the HTTP back-end stand-in), heartbeat (3), logout
 * (43), pass-through (57) and data points (60): those are applied to a stand-in device state per
 * uid and the changed points pushed back as cmd 52 to logged-in clients. Setting dp8 to 8 starts a
 * measuring walk (dp1 steps, dp4, then the dp28 result); dp8=0 or the time-out stop dp6=2 ends it
 * with dp1=0. It can push a share invitation (cmd 37,
 * infoType 1) and a kick (infoType 7). Pushes carry serial "0", which no request uses.
 */
package com.velrivik.stand;

import com.velrivik.lib.itv.DataTypeEnum;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

public class CloudStand extends FrameServer {

    public static final String PUSH_SERIAL = "0";

    private final Map<String, Map<Integer, JSONObject>> devices = new ConcurrentHashMap<>();
    private volatile Predicate<String> tokenValidator = token -> token != null && !token.isEmpty();
    private volatile long stepDelay = 1000;
    private volatile String measureResult = "0000000000000000000000000000";

    public static void main(String[] args) throws Exception {
        CloudStand stand = new CloudStand();
        System.out.println("CloudStand listening on 127.0.0.1:" + stand.start(args.length > 0 ? Integer.parseInt(args[0]) : 20001));
        Thread.currentThread().join();
    }

    /** Decides login (cmd 13) by its token; default: any non-empty token. */
    public void setTokenValidator(Predicate<String> validator) {
        tokenValidator = validator;
    }

    /** Time between the steps of the measuring walk, in ms (default 1000). */
    public void setStepDelay(long ms) {
        stepDelay = ms;
    }

    /** The dp28 result the measuring walk ends with (28 hex chars; default all normal). */
    public void setMeasureResult(String hex28) {
        measureResult = hex28;
    }

    /** Whether any client is logged in. */
    public boolean hasLogin() {
        for (Conn conn : conns) {
            if (conn.login) {
                return true;
            }
        }
        return false;
    }

    /** The device's current value of a data point, or null. */
    public String dataPoint(String uid, int i) {
        JSONObject point = points(uid).get(i);
        return point == null ? null : point.optString("v");
    }

    /** The device reports a data point: applied and pushed (cmd 52) to logged-in clients. */
    public void report(String uid, int i, String v, DataTypeEnum t) {
        apply(uid, new JSONArray().put(obj("i", i, "v", v, "t", t.getValue())));
    }

    public void pushShareInvitation(String inviteId, String phone, String email) {
        push(37, obj("infoType", 1, "data", obj("inviteId", inviteId, "phone", phone, "email", email)));
    }

    public void pushKick() {
        push(37, obj("infoType", 7, "data", new JSONObject()));
    }

    @Override
    protected void onRequest(Conn conn, JSONObject request) throws Exception {
        switch (request.optInt("cmd")) {
            case 13:
                conn.login = tokenValidator.test(request.optString("token"));
                conn.send(reply(request, conn.login ? 0 : 1));
                break;
            case 43:
                conn.login = false;
                conn.send(reply(request, 0));
                break;
            case 3:
            case 57:
                conn.send(reply(request, 0));
                break;
            case 60:
                conn.send(reply(request, 0));
                apply(request.optString("uid"), request.optJSONArray("payload"));
                break;
            default:
                conn.send(reply(request, 1));
                break;
        }
    }

    private Map<Integer, JSONObject> points(String uid) {
        return devices.computeIfAbsent(uid, k -> new ConcurrentHashMap<>());
    }

    private void apply(String uid, JSONArray data) {
        if (data == null) {
            return;
        }
        boolean measure = false;
        boolean stop = false;
        Map<Integer, JSONObject> points = points(uid);
        for (int n = 0; n < data.length(); n++) {
            JSONObject point = data.optJSONObject(n);
            points.put(point.optInt("i"), point);
            measure |= point.optInt("i") == 8 && "8".equals(point.optString("v"));
            stop |= point.optInt("i") == 6 && "2".equals(point.optString("v"));
        }
        push(52, obj("uid", uid, "data", data));
        if (stop && "8".equals(dataPoint(uid, 8))) {
            report(uid, 8, "0", DataTypeEnum.BYTE);
        }
        if (measure) {
            thread(() -> walk(uid));
        }
    }

    /**
     * dp1 through the measuring steps 1..10 (the app's step one at 1, two at 3, three at 7; dp4,
     * the response time in s, at 8, once step three is shown), then dp28.
     */
    private void walk(String uid) {
        try {
            for (int step = 1; step <= 10; step++) {
                Thread.sleep(stepDelay);
                if (!"8".equals(dataPoint(uid, 8))) {
                    report(uid, 1, "0", DataTypeEnum.BYTE);
                    return;
                }
                report(uid, 1, String.valueOf(step), DataTypeEnum.BYTE);
                if (step == 8) {
                    report(uid, 4, "60", DataTypeEnum.BYTE);
                }
            }
            Thread.sleep(stepDelay);
            report(uid, 28, measureResult, DataTypeEnum.VARCHAR);
            report(uid, 1, "0", DataTypeEnum.BYTE);
            report(uid, 8, "0", DataTypeEnum.BYTE);
        } catch (Exception ignored) {
        }
    }

    private void push(int cmd, JSONObject json) {
        putAll(json, "cmd", cmd, "serial", PUSH_SERIAL, "status", 0);
        for (Conn conn : conns) {
            if (conn.login) {
                conn.send(json);
            }
        }
    }

    private static JSONObject obj(Object... keyValues) {
        return putAll(new JSONObject(), keyValues);
    }

    private static JSONObject putAll(JSONObject json, Object... keyValues) {
        try {
            for (int n = 0; n < keyValues.length; n += 2) {
                json.put((String) keyValues[n], keyValues[n + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
