/*
 * Keeps one cloud device's info and its data points keyed by index, and lets observers follow
 * point changes. updateDeviceInfo copies another instance's fields in and merges its points
 * without notifying anyone. notifyDataPointUpdate takes pushed points, merges them into the same
 * map, then hands observers a map of only that push's points. Both paths add or overwrite points
 * by index and never remove one.
 */
package iot.moershu.com.datalib.entity;

import com.velrivik.lib.itv.TBAttribute;
import com.velrivik.lib.tsmart.interfaces.ITBDevice;

import java.util.HashMap;
import java.util.List;
import java.util.Observable;

/**
 * 云端设备。数据点以序号为键存放在 attributeMap 中；TCP 推送的数据点更新后，
 * 以本次更新的数据点（Map<Integer, TBAttributeRec>）通知观察者。
 */
public class TBDevice extends Observable implements ITBDevice {

    private String deviceId = "";
    private String deviceUid = "";
    private String deviceName = "";
    private String productId = "";
    private String model;
    private String softwareVersion;
    private String extAddr;
    /**
     * 0 拥有者，其他为被分享者
     */
    private int userType;
    private boolean online;
    /**
     * getAttributeMap hands out this same instance, so changes made through it land here.
     */
    private HashMap<Integer, TBAttributeRec> attributeMap = new HashMap<>();

    @Override
    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public String getDeviceUid() {
        return deviceUid;
    }

    @Override
    public String getProductId() {
        return productId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getModel() {
        return model;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public String getExtAddr() {
        return extAddr;
    }

    public int getUserType() {
        return userType;
    }

    public boolean isOnline() {
        return online;
    }

    public HashMap<Integer, TBAttributeRec> getAttributeMap() {
        return attributeMap;
    }

    public TBAttributeRec getDataPoint(int index) {
        // Null when no point with this index is stored.
        return attributeMap.get(index);
    }

    /**
     * 用接口返回的设备信息更新本对象，观察者保持不变
     */
    public void updateDeviceInfo(TBDevice device) {
        deviceId = device.deviceId;
        deviceUid = device.deviceUid;
        deviceName = device.deviceName;
        productId = device.productId;
        model = device.model;
        softwareVersion = device.softwareVersion;
        extAddr = device.extAddr;
        userType = device.userType;
        online = device.online;
        // Merging keeps points the incoming device lacks: a stored point 3 survives when the
        // incoming map holds only 1 and 2.
        if (device.attributeMap != null) {
            attributeMap.putAll(device.attributeMap);
        }
    }

    @Override
    public void notifyDataPointUpdate(List<TBAttribute> attributes) {
        HashMap<Integer, TBAttributeRec> updated = new HashMap<>();
        for (TBAttribute attribute : attributes) {
            // If one push lists an index twice, the later entry wins.
            updated.put(attribute.getI(), new TBAttributeRec(attribute.getI(), attribute.getV(), attribute.getT()));
        }
        attributeMap.putAll(updated);
        // Without setChanged, notifyObservers does nothing; observers then run on this calling
        // thread with the partial map.
        setChanged();
        notifyObservers(updated);
    }
}
