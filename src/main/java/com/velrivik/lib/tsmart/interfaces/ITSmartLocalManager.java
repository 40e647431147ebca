/*
 * Contract for controlling devices on the local network: init with app source and company, connect
 * or disconnect a device by address, send commands or data points with reply callbacks, run
 * AP-mode Wi-Fi scanning and network setup, and register raw pipe-data listeners.
 */
package com.velrivik.lib.tsmart.interfaces;

import android.content.Context;

import com.velrivik.lib.itv.TBAttribute;
import com.velrivik.lib.tsmart.entity.ApWifiInfo;
import com.velrivik.lib.tsmart.entity.TBLocalDevice;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public interface ITSmartLocalManager {

    void init(Context context, String source, String companyId);

    void setConnectCallback(DeviceLocalConnectCallback callback);

    void connectLocalDevice(String ip, int port, DeviceLocalConnectCallback callback);

    void disconnectDevice(TBLocalDevice device);

    /**
     * 发送本地命令
     * @param device 设备
     * @param params 参数
     * @param cmd 本地命令
     * @param callback 发送结果回调
     */
    ICommand sendLocalCommand(TBLocalDevice device, JSONObject params, int cmd, CommandCallback callback);

    /**
     * Overload taking the parameters as a map instead of a JSONObject.
     */
    ICommand sendLocalCommand(TBLocalDevice device, Map<String, Object> params, int cmd, CommandCallback callback);

    /**
     * 本地发送数据点
     * @param device
     * @param dataPoints
     * @param needAck
     * @param callback
     */
    void sendDataPoint(TBLocalDevice device, List<TBAttribute> dataPoints, boolean needAck, CommandCallback callback);

    /**
     * 本地发送base64数据点
     */
    void sendBase64DataPoint(TBLocalDevice device, List<TBAttribute> dataPoints, boolean needAck, CommandCallback callback);

    /**
     * 启动Wifi扫描
     *
     * @param callback
     */
    void startScanWifiList(TBLocalDevice device, ScanWifiListCallback callback);

    /**
     * Sets the scan listener separately from startScanWifiList, which also takes one.
     */
    void setScanWifiListCallback(ScanWifiListCallback callback);

    /**
     * 获取WiFi列表数据
     *
     * @return
     */
    List<ApWifiInfo> getWifiInfos();

    /**
     * 清除列表数据
     */
    void clearWifiInfos();

    /**
     * Stops a scan started by startScanWifiList.
     */
    void stopScanWifi();

    /**
     * 下发配网
     * @param callback
     */
    void startSetupNet(TBLocalDevice device, ApWifiInfo wifiInfo, CommandCallback callback);


    /**
     * Looks up a local device by its uid.
     */
    TBLocalDevice getDeviceByUid(String uid);

    void release();

    void addPipeDataCallback(PipeDataCallback callback);


    /**
     * Counterpart to addPipeDataCallback; pass the same instance that was added.
     */
    void removePipeDataCallback(PipeDataCallback callback);
}
