/*
 * Carries one WiFi network's name, BSSID, password, auth type, channel and signal strength. It can
 * be passed between Android components as a Parcelable. The parcel constructor reads the fields in
 * the exact order writeToParcel writes them: four strings, then two ints.
 */
package com.velrivik.lib.tsmart.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * WiFi信息（扫描结果与配网参数）。auth: WPA / WEP / OPEN。
 */
public class ApWifiInfo implements Parcelable {

    private String ssid;
    private String bssid;
    /**
     * Kept as plain text and written into the parcel with the other fields.
     */
    private String pwd;
    private String auth;
    private int channel;
    private int rssi;

    public ApWifiInfo() {
    }

    /**
     * Must stay in step with writeToParcel. A new field has to go at the same position in both
     * methods, or every later field reads the wrong value.
     */
    protected ApWifiInfo(Parcel in) {
        ssid = in.readString();
        bssid = in.readString();
        pwd = in.readString();
        auth = in.readString();
        channel = in.readInt();
        rssi = in.readInt();
    }

    /**
     * Parcelable requires this field so Android can rebuild single instances and arrays from a
     * parcel.
     */
    public static final Creator<ApWifiInfo> CREATOR = new Creator<ApWifiInfo>() {
        @Override
        public ApWifiInfo createFromParcel(Parcel in) {
            return new ApWifiInfo(in);
        }

        @Override
        public ApWifiInfo[] newArray(int size) {
            return new ApWifiInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ssid);
        dest.writeString(bssid);
        dest.writeString(pwd);
        dest.writeString(auth);
        dest.writeInt(channel);
        dest.writeInt(rssi);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
}
