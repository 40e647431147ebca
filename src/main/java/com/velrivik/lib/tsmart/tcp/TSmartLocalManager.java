/*
 * Keeps one registry of devices reached over local TCP and turns app calls into commands submitted
 * to CommandFactory's command manager. connectLocalDevice sends command 13 and, on result 0,
 * stores the device by uid and starts its heartbeat. Later calls take that device object and
 * refuse with 262 or 2 when arguments are missing or the device is not connected. Incoming pushes
 * come back through onServerReceiveData and go to data point updates, the cached wifi scan list or
 * the pipe data listeners. TCP drops of devices marked auto-connect schedule a reconnect 15
 * seconds later on the main looper. init must run first, since every send path fails or does
 * nothing while init is false.
 */
package com.velrivik.lib.tsmart.tcp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velrivik.lib.itv.Base64Util;
import com.velrivik.lib.itv.ITVTools;
import com.velrivik.lib.itv.TBAttribute;
import com.velrivik.lib.itv.Tools;
import com.velrivik.lib.mina.socket.TcpConnectCallback;
import com.velrivik.lib.tsmart.constant.Cmd;
import com.velrivik.lib.tsmart.constant.RequestType;
import com.velrivik.lib.tsmart.entity.ApWifiInfo;
import com.velrivik.lib.tsmart.entity.Command;
import com.velrivik.lib.tsmart.entity.CommandReceive;
import com.velrivik.lib.tsmart.entity.RequestConfig;
import com.velrivik.lib.tsmart.entity.TBLocalDevice;
import com.velrivik.lib.tsmart.interfaces.CommandCallback;
import com.velrivik.lib.tsmart.interfaces.DeviceLocalConnectCallback;
import com.velrivik.lib.tsmart.interfaces.ICommand;
import com.velrivik.lib.tsmart.interfaces.ICommandReceive;
import com.velrivik.lib.tsmart.interfaces.ITSmartLocalManager;
import com.velrivik.lib.tsmart.interfaces.PipeDataCallback;
import com.velrivik.lib.tsmart.interfaces.ScanWifiListCallback;
import com.velrivik.lib.tsmart.interfaces.ServerDataCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The manager registers itself as ServerDataCallback and TcpConnectCallback, so pushed data and
 * socket drops from the command layer come back into this instance.
 */
public class TSmartLocalManager implements ITSmartLocalManager, ServerDataCallback, TcpConnectCallback {

    /**
     * Created lazily by instance(); release() sets it back to null, so the next instance() builds
     * a fresh manager that needs init again.
     */
    private static TSmartLocalManager manager;
    /**
     * Set by init() and cleared by release(); while false, sends return null or report 262 and the
     * reply handlers return early.
     */
    private boolean init;
    private ScanWifiListCallback scanWifiListCallback;
    /**
     * Scanned networks keyed by ssid, so a network reported twice keeps only its latest entry.
     * Emptied when a scan start succeeds, on stopScanWifi and after a setup is sent.
     */
    private Map<String, ApWifiInfo> wifiInfos = new HashMap<>(0);
    private Gson gson = new Gson();
    private List<PipeDataCallback> pipeDataCallbacks = new ArrayList<>();
    private DeviceLocalConnectCallback mConnectCallback;

    /**
     * Devices whose connect succeeded, keyed by the uid the device replied with; a later connect
     * reporting the same uid replaces the earlier entry. Reconnect matching and data point updates
     * both look devices up here.
     */
    private Map<String, TBLocalDevice> mDeviceMap = new HashMap<>(0);
    /**
     * Bound to the main looper, so delayed reconnects and status callbacks run on the main thread.
     * Message what 1 carries the ip in obj and the port in arg1, as built in autoLocalConnect.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Log.i("local", "cmd localLogin");
                // Other queued retries for the same ip are dropped first, so several disconnects
                // of one device within the 15 second window lead to only one reconnect attempt.
                TSmartLocalManager.this.mHandler.removeMessages(1, msg.obj);
                connectLocalDevice(msg.obj.toString(), msg.arg1, null);
            }
        }
    };

    public static ITSmartLocalManager instance() {
        if (manager == null) {
            synchronized (TSmartLocalManager.class) {
                if (manager == null) {
                    manager = new TSmartLocalManager();
                }
            }
        }
        return manager;
    }

    @Override
    public void init(Context context, String source, String companyId) {
        // The guard keeps repeated init calls from adding this manager as data callback more than
        // once; the arguments are not stored.
        if (!init) {
            init = true;
            CommandFactory.getCommandManager().addDataCallback(this);

        }
    }

    @Override
    public void release() {
        // Pending reconnects and posted status callbacks are dropped only if the manager was
        // initialised; the device map and pipe listeners are cleared either way.
        if (init) {
            init = false;
            mHandler.removeCallbacksAndMessages(null);
            stopScanWifi();
        }
        mDeviceMap.clear();
        pipeDataCallbacks.clear();
        // With mHandler null, autoLocalConnect stops scheduling reconnects for this instance.
        mHandler = null;
        manager = null;
    }

    @Override
    public void clearWifiInfos() {
        wifiInfos.clear();
    }

    @Override
    public void setScanWifiListCallback(ScanWifiListCallback scanWifiListCallback) {
        this.scanWifiListCallback = scanWifiListCallback;
    }

    /**
     * Returns a snapshot copy, so callers can iterate it while devices are added or removed.
     */
    public List<TBLocalDevice> getDeviceMap() {
        return new ArrayList<>(mDeviceMap.values());
    }

    @Override
    public void connectLocalDevice(final String ip, final int port, final DeviceLocalConnectCallback callback) {
        // Registering for this ip and port before sending means a later drop of that socket
        // reaches onTcpDisConnect and the reconnect path.
        CommandFactory.getCommandManager().setTcpConnectCallback(ip, port, this);
        // Command 13 goes out with empty parameters and a 50000 ms timeout set in
        // sendLocalCommand. Each reply builds a new TBLocalDevice rather than updating a stored
        // one.
        sendLocalCommand(new HashMap<String, Object>(0), 13, ip, port, new CommandCallback() {
            @Override

            public void onProgressMessage(ICommandReceive command) {
                // A reply arriving after release() is ignored, so the cleared map is not refilled
                // and no heartbeat starts.
                if (!init) {
                    return;
                }
                TBLocalDevice tbLocalDevice = new TBLocalDevice();
                tbLocalDevice.setLocalPort(port);
                tbLocalDevice.setLocalIp(ip);
                // Result 0 takes uid and product id from the reply's "uid" and "type" fields; any
                // other result hands back a device with only ip, port and connect false, and
                // nothing is stored.
                if (command.getResult() == 0) {
                    String uid = command.getJsonObject().optString("uid");
                    String productid = command.getJsonObject().optString("type");
                    tbLocalDevice.setUid(uid);
                    tbLocalDevice.setProductId(productid);
                    tbLocalDevice.setConnect(true);
                    mDeviceMap.put(uid, tbLocalDevice);
                    CommandFactory.getHeartbeatManager().start(uid);//增加心跳管理
                } else {
                    tbLocalDevice.setConnect(false);
                }
                if (callback != null) {
                    callback.onStatusChanged(tbLocalDevice);
                }
            }
        });
    }

    @Override
    public void disconnectDevice(TBLocalDevice tbLocalDevice) {
        // A missing device or uninitialised manager is ignored without any callback.
        if (!init || tbLocalDevice == null) {
            return;
        }
        CommandFactory.getCommandManager().disconnect(tbLocalDevice.getLocalIp(), tbLocalDevice.getLocalPort());
        // Removing the entry and clearing auto-connect both keep autoLocalConnect from scheduling
        // a reconnect for this device.
        mDeviceMap.remove(tbLocalDevice.getUid());
        tbLocalDevice.setConnect(false);
        tbLocalDevice.setAutoConnect(false);
    }

    @Override
    public TBLocalDevice getDeviceByUid(String uid) {
        return mDeviceMap.get(uid);
    }

    @Override
    public void startScanWifiList(TBLocalDevice tbLocalDevice, final ScanWifiListCallback callback) {
        // The callback is stored even when the checks below fail, so later wifi list reports go to
        // the most recent caller.
        setScanWifiListCallback(callback);
        if (tbLocalDevice == null) {
            if (callback != null) {
                callback.scanWifiFailed(262, "");
            }
            return;
        }
        if (!tbLocalDevice.isConnect()) {
            if (callback != null) {
                callback.scanWifiFailed(2, "");
            }
            return;
        }
        ICommand command = sendLocalCommand(tbLocalDevice, new JSONObject(), Cmd.VIHOME_AP_SCAN_WIFI_LIST, new CommandCallback() {
            @Override
            public void onProgressMessage(ICommandReceive command) {
                if (!init) {
                    return;
                }
                //仅仅是开始扫描结果的反馈。扫描的结果在81回掉中返回
                if (command.getResult() == 0) {
                    // Result 0 only acknowledges the start; emptying the cache here lets the
                    // reports that follow build a fresh list, while other results go to
                    // scanWifiFailed.
                    clearWifiInfos();
                } else {
                    if (callback != null) {
                        callback.scanWifiFailed(command.getResult(), "");
                    }
                }
            }
        });
        // No command when the manager is not initialised; 262 has been reported then.
        if (command != null) {
            command.getRequestConfig().setTimeoutTime(30 * 1000);
        }
    }

    @Override
    public void stopScanWifi() {
        clearWifiInfos();
    }

    @Override
    public void startSetupNet(TBLocalDevice tbDevice, ApWifiInfo apWifiInfo, final CommandCallback callback) {
        // A missing device or wifi info gets a synthetic reply with result 262; a disconnected
        // device gets 2 together with its ip and port.
        if (tbDevice == null || apWifiInfo == null) {
            if (callback != null) {
                ICommandReceive commandReceive = new CommandReceive();
                commandReceive.setResult(262);
                callback.onProgressMessage(commandReceive);
            }
            return;
        }
        if(!tbDevice.isConnect()){
            if (callback != null) {
                ICommandReceive commandReceive = new CommandReceive();
                commandReceive.setIp(tbDevice.getLocalIp());
                commandReceive.setPort(tbDevice.getLocalPort());
                commandReceive.setResult(2);
                callback.onProgressMessage(commandReceive);
            }
            return;
        }
        Map<String, Object> maps = new HashMap<>(0);
        maps.put("ssid", apWifiInfo.getSsid());
        maps.put("passwd", apWifiInfo.getPwd());
        maps.put("key_mgmt", apWifiInfo.getAuth());
        // utc_time is whole seconds: 5999 ms becomes 5 through integer division.
        maps.put("utc_time", System.currentTimeMillis() / 1000);
        maps.put("timezone", AppTool.getTimeZone());
        sendLocalCommand(maps, Cmd.VIHOME_AP_STEUP_NET, tbDevice.getLocalIp(), tbDevice.getLocalPort(), new CommandCallback() {
            @Override
            public void onProgressMessage(ICommandReceive command) {
                // Result 0 disconnects the device and drops it from the map, so a successful setup
                // ends the local session with no auto reconnect; the caller still gets the reply
                // either way.
                if (command.getResult() == 0) {
                    disconnectDevice(tbDevice);
                }
                if (callback != null) {
                    callback.onProgressMessage(command);
                }
            }
        });
        // Runs right after submitting, not after the reply, so the cached scan list is empty as
        // soon as setup starts.
        stopScanWifi();
    }

    @Override
    public List<ApWifiInfo> getWifiInfos() {
        // A copy in HashMap order, not in the order the device reported.
        return new ArrayList<>(wifiInfos.values());
    }

    @Override
    public void onServerReceiveData(ICommandReceive commandReceive) {
        if (!init) {
            return;
        }
        // Commands not matched below are passed on as raw messages.
        switch (commandReceive.getCmd()) {
            case Cmd.VIHOME_PUSH_DATA_POINT_BASE64_UPDATE://设备主动上报数据点
                updateDataPoint(commandReceive, false);
                break;
            case Cmd.VIHOME_PUSH_DATA_POINT_UPDATE://数据点下发状态的反馈
                updateDataPoint(commandReceive, true);
                break;
            case Cmd.VIHOME_AP_SEND_WIFI_LIST://扫描wifi信息的上报
                onReceiveWifiList(commandReceive);
                break;
            default:
                // Every pipe listener gets the raw message string rather than parsed JSON; null
                // entries are skipped.
                for (PipeDataCallback callback : pipeDataCallbacks) {
                    if (callback != null) {
                        callback.onPipeData(commandReceive.getMessage());
                    }
                }
                break;
        }
    }

    /**
     * Only result 0 pushes are used; "data" is hex when isHex is true and Base64 otherwise,
     * decoded to bytes and turned into points by ITVTools. Pushes for an unknown uid or with empty
     * data are dropped.
     */
    private void updateDataPoint(ICommandReceive commandReceive, boolean isHex) {
        if (commandReceive.getResult() == 0) {
            String uid = commandReceive.getJsonObject().optString("uid");
            String dataStr = commandReceive.getJsonObject().optString("data");
            TBLocalDevice tbLocalDevice = getDeviceByUid(uid);
            if (tbLocalDevice != null && !TextUtils.isEmpty(dataStr)) {
                tbLocalDevice.notifyDataPointUpdate(isHex
                        ? ITVTools.getPoints(Tools.hexStringToBytes(dataStr))
                        : ITVTools.getPoints(Base64Util.decode(dataStr)));
            }
        }
    }

    private void onReceiveWifiList(ICommandReceive commandReceive) {
        // The cmd check repeats the switch case, so calls for any other command do nothing.
        if (commandReceive.getCmd() == Cmd.VIHOME_AP_SEND_WIFI_LIST) {
            String json = commandReceive.getJsonObject().optString("aplist");
            Type type = new TypeToken<List<ApWifiInfo>>() {
            }.getType();
            List<ApWifiInfo> list = gson.fromJson(json, type);
            // An empty or missing aplist parses to null and is reported as an empty list.
            if (list == null) {
                list = new ArrayList<>();
            }
            for (ApWifiInfo info : list) {
                // Each batch is merged into the cache by ssid, but the callback gets only this
                // batch. Reports of A,B then B,C leave A, B and C in getWifiInfos while the second
                // callback sees B and C.
                wifiInfos.put(info.getSsid(), info);
            }
            if (scanWifiListCallback != null) {
                scanWifiListCallback.scanWifiResult(list);
            }
        }
    }

    @Override
    public void sendDataPoint(TBLocalDevice tbLocalDevice, List<TBAttribute> attributes, boolean isResponse, CommandCallback commandCallback) {
        // The hex and Base64 variants run the same checks and fields and differ only in command
        // number and attribute encoding.
        if (sendPointCheckNull(tbLocalDevice, attributes, commandCallback)) {
            return;
        }
        sendDataPoint(tbLocalDevice, Cmd.VIHOME_DATA_TO_DEVICE, isResponse, commandCallback, ITVTools.parseHex(attributes));
    }

    @Override
    public void sendBase64DataPoint(TBLocalDevice tbLocalDevice, List<TBAttribute> attributes, boolean isResponse, CommandCallback commandCallback) {
        if (sendPointCheckNull(tbLocalDevice, attributes, commandCallback)) {
            return;
        }
        sendDataPoint(tbLocalDevice, Cmd.VIHOME_DATA_BASE64_TO_DEVICE, isResponse, commandCallback, ITVTools.parseBase64(attributes));
    }

    private void sendDataPoint(TBLocalDevice tbLocalDevice, int cmd, boolean isResponse, CommandCallback commandCallback, String data) {
        Map<String, Object> maps = new HashMap<>(0);
        maps.put("data", data);
        maps.put("productId", tbLocalDevice.getProductId());
        maps.put("uid", tbLocalDevice.getUid());
        // 1 when isResponse is true, 0 otherwise.
        maps.put("ackRequire", isResponse ? 1 : 0);
        ICommand command = sendLocalCommand(maps, cmd, tbLocalDevice.getLocalIp(), tbLocalDevice.getLocalPort(), commandCallback);
        // Sends without acknowledgement switch the submitted command to RequestType.ONLY_REQUEST;
        // a null command means the manager was not initialised.
        if (!isResponse) {
            if (command != null) {
                command.getRequestConfig().setType(RequestType.ONLY_REQUEST);
            }
        }
    }

    /**
     * Returns true once it has reported a failure, so callers just return. commandCallback is
     * called without a null check; 262 covers no init or missing arguments, 2 a disconnected
     * device.
     */
    private boolean sendPointCheckNull(TBLocalDevice tbLocalDevice, List<TBAttribute> attributes, CommandCallback commandCallback) {
        if (!init || tbLocalDevice == null || attributes == null) {
            ICommandReceive commandReceive = new CommandReceive();
            commandReceive.setResult(262);
            commandCallback.onProgressMessage(commandReceive);
            return true;
        }
        if (!tbLocalDevice.isConnect()) {
            ICommandReceive commandReceive = new CommandReceive();
            commandReceive.setResult(2);
            commandCallback.onProgressMessage(commandReceive);
            return true;
        }
        return false;
    }

    /**
     * Builds a local-only command aimed at the given ip and port; when not initialised it returns
     * null without calling back, so callers check for null before touching the config.
     */
    private ICommand sendLocalCommand(Map<String, Object> cmdParams, int cmd, String ip, int port, CommandCallback callback) {
        if (!init) {
            return null;
        }
        JSONObject jsonObject = new JSONObject(cmdParams);
        ICommand command = new Command();
        command.setCmd(cmd);
        command.setJsonObject(jsonObject);
        command.setCmdType(0);
        command.setRequestConfig(RequestConfig.getOnlyLocalConfig());
        command.getRequestConfig().setServerIp(ip);
        command.getRequestConfig().setServerPort(port);
        command.setPayloadCallback(callback);
        // Command 13, the one connectLocalDevice sends, gets 50000 ms; other commands keep the
        // value from getOnlyLocalConfig.
        if (13 == cmd) {
            command.getRequestConfig().setTimeoutTime(50000);
        }
        Log.i("test", "session111");
        CommandFactory.getCommandManager().submitCommand(command);
        return command;
    }

    @Override
    public ICommand sendLocalCommand(TBLocalDevice tbLocalDevice, Map<String, Object> cmdParams, int cmd, CommandCallback callback) {
        // tbLocalDevice must be non-null, since its ip and port are read directly.
        return sendLocalCommand(cmdParams, cmd, tbLocalDevice.getLocalIp(), tbLocalDevice.getLocalPort(), callback);
    }


    @Override
    public ICommand sendLocalCommand(TBLocalDevice tbLocalDevice, JSONObject cmdParams, int cmd, CommandCallback callback) {
        // Failures here go to the callback as result 262, so callback must be non-null.
        if (!init || tbLocalDevice == null || cmdParams == null) {
            ICommandReceive commandReceive = new CommandReceive();
            commandReceive.setResult(262);
            callback.onProgressMessage(commandReceive);
            return null;
        }
        ICommand command = new Command();
        command.setCmd(cmd);
        command.setJsonObject(cmdParams);
        command.setCmdType(0);
        command.setRequestConfig(RequestConfig.getOnlyLocalConfig());
        command.getRequestConfig().setServerIp(tbLocalDevice.getLocalIp());
        command.getRequestConfig().setServerPort(tbLocalDevice.getLocalPort());
        command.setPayloadCallback(callback);
        if (13 == cmd) {
            command.getRequestConfig().setTimeoutTime(50000);
        }
        Log.i("test", "session333");
        CommandFactory.getCommandManager().submitCommand(command);
        return command;
    }

    @Override
    public void onTcpConnect(String ip, int port) {

    }

    @Override
    public void onTcpDisConnect(String ip, int port) {
        // ip must be non-null, since autoLocalConnect compares it with equals.
        Log.i("onTcpDisConnect", "onTcpDisConnect:" + ip);
        autoLocalConnect(ip, port);
    }

    private void autoLocalConnect(String ip, int port) {
        // Only stored devices matching both ip and port and marked auto-connect are scheduled; a
        // null handler after release ends the loop.
        for (TBLocalDevice device : mDeviceMap.values()) {
            if (mHandler != null) {
                if (ip.equals(device.getLocalIp()) && port == device.getLocalPort() && device.isAutoConnect()) {
                    // Marking the stored device disconnected first makes the status callback below
                    // report connect false.
                    device.setConnect(false);
                    Message message = mHandler.obtainMessage(1);
                    message.obj = ip;
                    message.arg1 = port;
                    // 15000 ms delay; the handler drops duplicate retries for the ip before
                    // reconnecting.
                    mHandler.sendMessageDelayed(message, 15000);
                    doConnectCallback(device);
                }
            } else {
                break;
            }

        }
    }

    /**
     * Posting to the main-looper handler delivers the status change on the main thread; the
     * callback is read again inside run in case it was cleared in between.
     */
    private void doConnectCallback(final TBLocalDevice device) {
        Log.i("onTcpDisConnect", "doConnectCallback:" + mConnectCallback);
        if (mConnectCallback != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mConnectCallback != null) {
                        mConnectCallback.onStatusChanged(device);
                    }
                }
            });
        }
    }

    @Override
    public void setConnectCallback(DeviceLocalConnectCallback connectCallback) {
        mConnectCallback = connectCallback;
    }

    @Override
    public void addPipeDataCallback(PipeDataCallback pipeDataCallback) {
        // A listener added twice gets each pipe message twice; remove takes out one entry per
        // call.
        pipeDataCallbacks.add(pipeDataCallback);
    }

    @Override
    public void removePipeDataCallback(PipeDataCallback pipeDataCallback) {
        pipeDataCallbacks.remove(pipeDataCallback);
    }
}
