/*
 * Keeps one process-wide client for a cloud TCP server. It logs in with the user's token, tracks
 * the login state, and reacts to server pushes and lost connections. Outgoing requests go through
 * sendCommand, which wraps a map as JSON in a command submitted to the shared command manager;
 * replies come back through per-command payload callbacks. Server-initiated data arrives in
 * onServerReceiveData, which either updates device data points or queues information pushes that
 * are handed out one at a time, paced by nextInfoPushQueue. A disconnect or failed login starts a
 * new login while autoCloudLogin is set, either at once or ten seconds later on the main-thread
 * handler.
 */
package com.velrivik.lib.tsmart.tcp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.velrivik.lib.itv.ITVTools;
import com.velrivik.lib.itv.TBAttribute;
import com.velrivik.lib.mina.socket.TcpConnectCallback;
import com.velrivik.lib.mina.socket.impl.MinaSocketFactory;
import com.velrivik.lib.tsmart.constant.Cmd;
import com.velrivik.lib.tsmart.constant.Constant;
import com.velrivik.lib.tsmart.constant.RequestType;
import com.velrivik.lib.tsmart.entity.AttributePush;
import com.velrivik.lib.tsmart.entity.AttributeSend;
import com.velrivik.lib.tsmart.entity.Command;
import com.velrivik.lib.tsmart.entity.CommandReceive;
import com.velrivik.lib.tsmart.entity.InfoPush;
import com.velrivik.lib.tsmart.entity.InfoPushShareDevice;
import com.velrivik.lib.tsmart.entity.RequestConfig;
import com.velrivik.lib.tsmart.interfaces.AccountDelCallback;
import com.velrivik.lib.tsmart.interfaces.AccountKickCallback;
import com.velrivik.lib.tsmart.interfaces.BaseApi;
import com.velrivik.lib.tsmart.interfaces.CommandCallback;
import com.velrivik.lib.tsmart.interfaces.ICommand;
import com.velrivik.lib.tsmart.interfaces.ICommandReceive;
import com.velrivik.lib.tsmart.interfaces.IDeviceManager;
import com.velrivik.lib.tsmart.interfaces.ITBDevice;
import com.velrivik.lib.tsmart.interfaces.ITSmartCloud;
import com.velrivik.lib.tsmart.interfaces.IUserManager;
import com.velrivik.lib.tsmart.interfaces.PipeDataCallback;
import com.velrivik.lib.tsmart.interfaces.ServerDataCallback;
import com.velrivik.lib.tsmart.interfaces.TcpServerConnectStatusCallback;
import com.velrivik.lib.tsmart.interfaces.TcpServerPushCallback;
import com.velrivik.lib.tsmart.tcp.other.KeyCache;
import com.velrivik.lib.tsmart.utils.MyLogger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TBCloudManager extends BaseApi implements ServerDataCallback, TcpConnectCallback, ITSmartCloud {

    /**
     * Shared instance, created on the first call to instance() and kept until the process ends.
     */
    private static ITSmartCloud mManager;
    /**
     * Makes init take effect only once; release sets it back to false so init can run again.
     */
    private boolean init;
    //云端token登陆状态
    private boolean cloudLogin, isLoging;
    private Context mContext;
    private List<PipeDataCallback> pipeDataCallbacks;
    private Map<String, Integer> connectFailCount;
    private String companyId, source;
    private IUserManager mUserManager;
    private IDeviceManager deviceManager;
    private AccountKickCallback mKickCallback;
    private TcpServerPushCallback mServerPushCallback;
    private Gson mGson;
    private AccountDelCallback mAccountDelCallback;
    private TcpServerConnectStatusCallback mServerConnectCallback;
    /**
     * True by default. cloudLogout clears it and a successful login sets it again. It decides
     * whether a disconnect or a failed login leads to another login attempt.
     */
    private boolean autoCloudLogin = true;
    /**
     * Holds at most 100 pushes; when it is full, offer drops the new push. The head is the push
     * being handled and stays queued until nextInfoPushQueue(true) removes it.
     */
    private BlockingQueue<InfoPush<JsonObject>> infoPushQueue = new LinkedBlockingQueue<>(100);
    /**
     * Stays false until the consumer first calls nextInfoPushQueue, so earlier pushes only pile
     * up. clearPushQueue sets it back to false.
     */
    private boolean startPushQueue = false;
    /**
     * Runs the delayed reconnect on the main thread; release removes every pending post.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private TBCloudManager() {
        connectFailCount = new HashMap<>();
        pipeDataCallbacks = new ArrayList<>();
        mGson = new Gson();
    }

    /**
     * Double-checked locking, so only the first caller under the lock creates the instance.
     */
    public static ITSmartCloud instance() {
        if (mManager == null) {
            synchronized (TBCloudManager.class) {
                if (mManager == null) {
                    mManager = new TBCloudManager();
                }
            }
        }
        return mManager;
    }

    @Override
    public void init(Context context, String source, String companyId) {
        // Later calls are ignored until release, so this manager is added to the command manager's
        // data callbacks only once.
        if (!init) {
            this.init = true;
            mContext = context;
            this.companyId = companyId;
            this.source = source;
            CommandFactory.getCommandManager().addDataCallback(this);
        }
    }

    @Override
    public void release() {
        // The kick, push, connect-status and account-delete callbacks are kept; only the user and
        // device managers are dropped.
        init = false;
        cloudLogin = false;
        isLoging = false;
        pipeDataCallbacks.clear();
        mHandler.removeCallbacksAndMessages(null);
        connectFailCount.clear();
        CommandFactory.release();
        clearPushQueue();
        mUserManager = null;
        deviceManager = null;
    }

    @Override
    public void setUserManager(IUserManager userManager) {
        this.mUserManager = userManager;
    }

    @Override
    public void setDeviceManager(IDeviceManager deviceManager) {
        this.deviceManager = deviceManager;
    }

    @Override
    public boolean isCloudLogin() {
        return cloudLogin;
    }

    @Override
    public void setKickCallback(AccountKickCallback callback) {
        this.mKickCallback = callback;
    }

    @Override
    public void setServerPushCallback(TcpServerPushCallback serverPushCallback) {
        this.mServerPushCallback = serverPushCallback;
    }

    /**
     * 发送指令到服务器
     *
     * @param jsonMap 发送内容
     * @param cmd     指令集
     */
    public ICommand sendCommand(Map<String, Object> jsonMap, int cmd) {
        // Builds a command of type 0 that only goes to the remote server and submits it. The
        // command is returned so the caller can attach a payload callback or change the request
        // type.
        JSONObject jsonObject = new JSONObject(jsonMap);
        ICommand iCommand = new Command();
        iCommand.setCmd(cmd);
        iCommand.setJsonObject(jsonObject);
        iCommand.setCmdType(0);
        iCommand.setRequestConfig(RequestConfig.getOnlyRemoteConfig());
        CommandFactory.getCommandManager().submitCommand(iCommand);
        return iCommand;
    }

    @Override
    public void cloudLogin() {
        // Registers the server address and this connect callback before the in-flight check, so a
        // skipped login still refreshes that registration.
        CommandFactory.getCommandManager().setTcpConnectCallback(Constant.getServerIP(), Constant.SERVER_PORT, TBCloudManager.this);
        // Only one login request may be in flight; isLoging is cleared when the reply arrives or
        // in clearLoginStatus or release, so a lost reply blocks further logins until one of those runs.
        if (isLoging) {
            return;
        }
        isLoging = true;
        Map<String, Object> map = new LinkedHashMap<>();
        // Without a user manager the login request carries no token.
        if (mUserManager != null) {
            map.put("token", mUserManager.getToken());
        }

        // Clears cached keys before logging in, so the new session does not start with keys from
        // an earlier one.
        KeyCache.instance().clearAll();
        ICommand command = sendCommand(map, 13);
        command.setPayloadCallback(new CommandCallback() {
            @Override
            public void onProgressMessage(ICommandReceive commandReceive) {
                // A reply has arrived, so the in-flight flag is cleared and any pending retry is
                // cancelled before the result is checked.
                isLoging = false;
                mHandler.removeCallbacks(mReConnectRunnable);
                // Result 0 means success: mark logged in, re-enable auto-login, report the
                // connection and start the heartbeat.
                if (commandReceive.getResult() == 0) {
                    cloudLogin = true;
                    autoCloudLogin = true;
                    if (mServerConnectCallback != null) {
                        mServerConnectCallback.onStatusChanged(true, command.getIp(), command.getPort());
                    }
                    CommandFactory.getHeartbeatManager().start("");
                } else {
                    // On failure a retry is scheduled ten seconds later, but only if auto-login is
                    // still on.
                    autoConnectCloud();
                    cloudLogin = false;
                    if (mServerConnectCallback != null) {
                        mServerConnectCallback.onStatusChanged(false, command.getIp(), command.getPort());
                    }
                }
            }
        });
    }

    @Override
    public ICommand cloudLogout(CommandCallback callback) {
        // Cancels the pending retry and turns auto-login off first, so the disconnect caused by
        // logging out does not start a new login in onTcpDisConnect.
        mHandler.removeCallbacks(mReConnectRunnable);
        autoCloudLogin = false;
        if (cloudLogin) {
            Map<String, Object> jsonMap = new LinkedHashMap<>();
            if (mUserManager != null) {
                // Uses the phone number as the account and falls back to the email when the phone
                // is empty.
                if (TextUtils.isEmpty(mUserManager.getPhone())) {
                    jsonMap.put("account", mUserManager.getEmail());
                } else {
                    jsonMap.put("account", mUserManager.getPhone());
                }
            }
            jsonMap.put("token", "");
            ICommand command = sendCommand(jsonMap, Cmd.VIHOME_CMD_LO);
            command.setPayloadCallback(new CommandCallback() {
                @Override
                public void onProgressMessage(ICommandReceive commandReceive) {
                    // Once the logout reply arrives, this closes the connection the reply came
                    // from, drops queued pushes, resets login state, and only then forwards the
                    // reply to the caller.
                    MinaSocketFactory.getMinaSocket().disconnect(commandReceive.getIp(), commandReceive.getPort());
                    clearPushQueue();
                    clearLoginStatus();
                    if (callback != null) {
                        callback.onProgressMessage(commandReceive);
                    }
                }
            });
            return command;
        } else {
            // When not logged in, only local state is reset; null is returned and the caller's
            // callback is never invoked.
            clearLoginStatus();
        }
        return null;
    }

    @Override
    public void clearLoginStatus() {
        // Stops the heartbeat, clears cached keys and resets both flags. It leaves autoCloudLogin
        // and the socket unchanged.
        CommandFactory.getHeartbeatManager().stop();
        KeyCache.instance().clearAll();
        cloudLogin = false;
        isLoging = false;
    }

    @Override
    public String getCompanyId() {
        return companyId;
    }

    @Override
    public String getSource() {
        return source;
    }

    @Override
    public void nextInfoPushQueue(boolean handed) {
        MyLogger.commLog().i("nextInfoPushQueue:" + infoPushQueue.size());
        startPushQueue = true;
        if (handed) {
            infoPushQueue.poll();
        }
        MyLogger.commLog().i("nextInfoPushQueue22:" + infoPushQueue.size());
        if (!infoPushQueue.isEmpty()) {
            InfoPush<JsonObject> infoPush = infoPushQueue.element();
            handleProgressMessage(infoPush);
        }
    }

    @Override
    public void clearPushQueue() {
        startPushQueue = false;
        infoPushQueue.clear();
    }

    /**
     * 添加推送数据到队列
     */
    public void addInfoPushQueue(InfoPush<JsonObject> infoPush) {
        infoPushQueue.offer(infoPush);
        MyLogger.commLog().i("addInfoPushQueue:" + infoPushQueue.size());
        if (mUserManager != null && mUserManager.hasLogin()) {
            if (infoPushQueue.size() == 1 && startPushQueue) {
                handleProgressMessage(infoPush);
            }
        }
    }

    private void handleProgressMessage(InfoPush<JsonObject> infoPush) {
        // Picks the handling by info type: 6 goes to notices, 1 is parsed into a share-device
        // object, 7 is treated as a kick with code 49, and any other type goes to otherPush.
        switch (infoPush.getInfoType()) {
            case 6:
                if (mServerPushCallback != null) {
                    mServerPushCallback.notices(infoPush.getData());
                }
                break;
            case 1:
                InfoPushShareDevice pushShareDevice = new Gson().fromJson(infoPush.getData().toString(), InfoPushShareDevice.class);
                if (mServerPushCallback != null) {
                    mServerPushCallback.shareDevice(pushShareDevice);
                }
                break;
            case 7:
                //账号被删除，按踢下线处理
                doAccountKick(49);
                break;
            default:
                if (mServerPushCallback != null) {
                    mServerPushCallback.otherPush(infoPush);
                }
                break;
        }
    }

    /**
     * Logs out, which also turns off auto-login, and then reports the error code to the kick
     * callback with an empty message.
     */
    private void doAccountKick(int errorCode) {
        KeyCache.instance().clearAll();
        cloudLogout(null);
        if (mKickCallback != null) {
            mKickCallback.onAccountKick(errorCode, "");
        }
    }

    private void updateDataPoint(ICommandReceive commandReceive) {
        // Acts only on result 0 with a non-empty data field. It parses the whole reply, copies
        // each entry's v, i and t into a new attribute, and notifies the device whose uid matches
        // the reply. Nothing happens if no device manager or matching device exists.
        if (commandReceive.getResult() == 0) {
            List<TBAttribute> attributeList = new ArrayList<>();
            if (!TextUtils.isEmpty(commandReceive.getJsonObject().optString("data"))) {
                List<AttributeSend> attributeLists = mGson.fromJson(commandReceive.getJsonObject().toString(), AttributePush.class).getData();
                for (AttributeSend attributeSend : attributeLists) {
                    TBAttribute tbAttribute = TBAttribute.newTBAttribute();
                    tbAttribute.setV(attributeSend.getV());
                    tbAttribute.setI(attributeSend.getI());
                    tbAttribute.setT(attributeSend.getT());
                    attributeList.add(tbAttribute);
                }
                if (deviceManager != null) {
                    ITBDevice iitvDevice = deviceManager.findDeviceByDeviceUid(commandReceive.getUid());
                    if (iitvDevice != null) {
                        iitvDevice.notifyDataPointUpdate(attributeList);
                    }
                }
            }
        }
    }

    @Override
    public void sendDataPoint(ITBDevice iitvDevice, List<AttributeSend> attributeList, boolean ackRequire, CommandCallback callback) {
        try {
            Map<String, Object> map = new HashMap<>(0);
            // Converts the attributes with Gson and then to a JSONArray, so the payload is stored
            // as a JSON array rather than as a string.
            String attributeJson = mGson.toJson(attributeList);
            JSONArray jsonArray = new JSONArray(attributeJson);
            map.put("payload", jsonArray);
            map.put("deviceId", iitvDevice.getDeviceId());
            map.put("uid", iitvDevice.getDeviceUid());
            map.put("ackRequire", ackRequire ? 1 : 0);
            ICommand command = sendCommand(map, Cmd.VIHOME_DATA_TO_DEVICE);
            // Without an acknowledgement the request type becomes request-only, so no server reply
            // is expected.
            if (!ackRequire) {
                //不需要服务器响应
                command.getRequestConfig().setType(RequestType.ONLY_REQUEST);
            }
            command.setPayloadCallback(callback);
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                ICommandReceive iCommandReceive = new CommandReceive();
                iCommandReceive.setResult(262);
                callback.onProgressMessage(iCommandReceive);
            }
        }
    }

    @Override
    public void sendBase64DataPoint(ITBDevice iitvDevice, List<TBAttribute> attributeList, boolean ackRequire, CommandCallback callback) {
        Map<String, Object> map = new HashMap<>(0);
        // Sends the attributes as one base64 string with the product id, instead of the JSON array
        // that sendDataPoint uses.
        String base64 = ITVTools.parseBase64(attributeList);
        map.put("data", base64);
        map.put("productId", iitvDevice.getProductId());
        map.put("uid", iitvDevice.getDeviceUid());
        map.put("deviceId", iitvDevice.getDeviceId());
        map.put("ackRequire", ackRequire ? 1 : 0);
        ICommand command = sendCommand(map, Cmd.VIHOME_DATA_BASE64_TO_DEVICE);
        command.setPayloadCallback(callback);
        if (!ackRequire) {
            //不需要服务器响应
            command.getRequestConfig().setType(RequestType.ONLY_REQUEST);
        }
    }

    @Override
    public void onServerReceiveData(ICommandReceive commandReceive) {
        // Handles only two server commands: data-point updates and information pushes. Every other
        // command is ignored here.
        switch (commandReceive.getCmd()) {
            case Cmd.VIHOME_PUSH_DATA_POINT_UPDATE:
                updateDataPoint(commandReceive);
                break;
            case Cmd.VIHOME_INFO_PUSH:
                // The anonymous TypeToken keeps the generic JsonObject type, so Gson can fill
                // InfoPush's data field as a JsonObject.
                Type type = new TypeToken<InfoPush<JsonObject>>() {
                }.getType();
                InfoPush<JsonObject> infoPush = mGson.fromJson(commandReceive.getJsonObject().toString(), type);
                // An account deletion is handled here before it reaches the queue, so it is not
                // held back behind pushes that are still pending.
                if (infoPush.getInfoType() == 7) {
                    //账号被删除，按踢下线处理
                    doAccountKick(49);
                    return;
                }
                addInfoPushQueue(infoPush);
                break;
            default:
                break;
        }
    }

    @Override
    public void setServerConnectCallback(TcpServerConnectStatusCallback statusCallback) {
        this.mServerConnectCallback = statusCallback;
    }

    @Override
    public void onTcpDisConnect(String ip, int port) {
        MyLogger.commLog().i("onTcpDisConnect:" + ip);
        // Stops the heartbeat and starts a new login if auto-login is on. The status is then
        // reported as disconnected, using the address that dropped.
        CommandFactory.getHeartbeatManager().stop();
        if (autoCloudLogin) {
            cloudLogin();
        }
        cloudLogin = false;
        if (mServerConnectCallback != null) {
            mServerConnectCallback.onStatusChanged(false, ip, port);
        }

    }

    @Override
    public void onTcpConnect(String ip, int port) {

    }

    @Override
    public void setAutoCloudLogin(boolean auto) {
        autoCloudLogin = auto;
    }

    private void autoConnectCloud() {
        if (autoCloudLogin) {
            // Delays the retry by 10000 ms, and schedules it only while auto-login is on.
            mHandler.postDelayed(mReConnectRunnable, 10000);
        }
    }

    private Runnable mReConnectRunnable = new Runnable() {
        @Override
        public void run() {
            // Removes any other queued copies before logging in, so several scheduled retries turn
            // into a single attempt.
            mHandler.removeCallbacks(mReConnectRunnable);
            cloudLogin();
        }
    };

    @Override
    public void addPipeDataCallback(PipeDataCallback callback) {
        pipeDataCallbacks.add(callback);
    }

    @Override
    public void removePipeDataCallback(PipeDataCallback callback) {
        pipeDataCallbacks.remove(callback);
    }

    @Override
    public void subscribeCommonTopics() {

    }

    @Override
    public void subscribeDeviceTopics(List<ITBDevice> devices) {

    }

    @Override
    public void unSubscribeDeviceTics(ITBDevice device) {

    }

    @Override
    public void unSubscribeDeviceTics(String deviceUid) {

    }

    @Override
    public void setAccountDelCallback(AccountDelCallback accountDelCallback) {
        this.mAccountDelCallback = accountDelCallback;
    }

    @Override
    public void cloudLogout() {
        cloudLogout(null);
    }

    @Override
    public void onTokenUpdate() {
        cloudLogin();
    }

    @Override
    public String getClientId() {
        return "";
    }
}
