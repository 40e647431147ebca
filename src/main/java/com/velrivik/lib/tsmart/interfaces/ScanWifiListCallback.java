package com.velrivik.lib.tsmart.interfaces;

import com.velrivik.lib.tsmart.entity.ApWifiInfo;

import java.util.List;

/**
 * Exactly one of the two methods reports the outcome of a scan.
 */
public interface ScanWifiListCallback {
    /**
     * wifi列表
     *
     * @param wifiList
     */
    void scanWifiResult(List<ApWifiInfo> wifiList);

    /**
     * 扫描失败
     *
     * @param code
     * @param msg
     */
    void scanWifiFailed(int code, String msg);
}
