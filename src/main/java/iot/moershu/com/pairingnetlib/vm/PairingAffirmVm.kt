/*
 * Runs the device-hotspot step of pairing. It reads Wi-Fi scan results and keeps only hotspots
 * whose SSID starts with "T-Smart_". If exactly one is found it joins it at once; if several are
 * found it hands the list to the UI so the user can pick one. init must run first, because it sets
 * the lateinit context and receivers that every other method uses. The flags isActiveRequired,
 * isConnectingDeviceWifi and hasCanceledOperation gate each callback, so late broadcasts or timers
 * change no LiveData once an attempt has ended or been cancelled.
 */
package iot.moershu.com.pairingnetlib.vm

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.IntentFilter
import android.net.wifi.WifiManager
import android.os.Build
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.velrivik.lib.tsmart.constant.Constant
import com.velrivik.lib.tsmart.entity.ApWifiInfo
import com.velrivik.lib.tsmart.entity.TBLocalDevice
import com.velrivik.lib.tsmart.interfaces.ScanWifiListCallback
import com.velrivik.lib.tsmart.interfaces.TSmartTcp
import iot.moershu.com.commonlib.base.BaseViewModel
import iot.moershu.com.commonlib.utils.AppUtils
import iot.moershu.com.commonlib.utils.LogUtil
import iot.moershu.com.datalib.utils.NetworkUtils
import iot.moershu.com.pairingnetlib.receiver.ConnectWifiUtils
import iot.moershu.com.pairingnetlib.receiver.WifiConnectReceiver
import iot.moershu.com.pairingnetlib.receiver.WifiScanResultReceiver
import java.util.Locale

class PairingAffirmVm : BaseViewModel(), ScanWifiListCallback, WifiConnectReceiver.ConnectedListener {
     /**
      * Set by startScanWifiList and cleared at the end of startConnectDeviceWifi. While it is
      * false, scan results and connect requests are ignored, so each scan leads to at most one
      * connect attempt.
      */
     private var isActiveRequired: Boolean=false


    /**
     * Stays true from the start of a scan or connect until a result is posted. A user request that
     * arrives meanwhile only raises isConnectingMld.
     */
    private var isConnectingDeviceWifi = false

    private val CONNECT_DEVICE_WIFI_TIME_OUT = 15000L
    private lateinit var scanReceiver:WifiScanResultReceiver
    private lateinit var connectReceiver:WifiConnectReceiver
    private lateinit var context: Context
    private var hasCanceledOperation = false//取消后不再更新任何结果

    val getDeviceWifiListMld = MutableLiveData<ArrayList<ApWifiInfo>?>()
    val connectDeviceWifiMld = MutableLiveData<String?>()
    val isConnectingMld = MutableLiveData<Boolean>()
    val needLocationPermissionMld = MutableLiveData<Boolean>()
    val needLocationServiceMld = MutableLiveData<Boolean>()

    lateinit var pairingWifiInfo:ApWifiInfo

    /**
     * Both receivers are registered on the activity, and onCleared unregisters them from the same
     * context.
     */
    fun init(activity: Activity,pairingWifiInfo:ApWifiInfo){
        this.pairingWifiInfo=pairingWifiInfo
        context=activity
        scanReceiver=WifiScanResultReceiver()
        scanReceiver.setScanWifiListCallback(this)
        val scanFilter= IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
        activity.registerReceiver(scanReceiver,scanFilter)


        connectReceiver = WifiConnectReceiver()
        connectReceiver.setConnectedListener(this)
        val filter = IntentFilter()
        filter.apply {
            addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
            addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
            addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)
            addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
        }
        activity.registerReceiver(connectReceiver, filter)

    }

    //======================获取Wifi列表===============================
    private fun checkRequirement() {
        // The checks run in this order, so at most one LiveData is raised per call: a missing
        // permission is reported before the location service state is looked at.
        if(!AppUtils.hasPermission(context,Manifest.permission.ACCESS_FINE_LOCATION)){
            //缺少安卓定位权限
            needLocationPermissionMld.value=true
        }else{
            if (!AppUtils.hasOpenLocationService(context)) {
                //需要打开定位开关
                needLocationServiceMld.value=true
            }
        }
    }

    fun startScanWifiList() {
        if(isConnectingDeviceWifi){
            //连接状态中
                isConnectingMld.value = true
        }else{

                val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                val  wifiInfoList = wifiManager.scanResults
                // An empty or null list skips the scan and goes to checkRequirement instead.
                if(!wifiInfoList.isNullOrEmpty()){
                    showLoading(true)
                    // Both flags are raised before the delayed scan, so scanWifiResult accepts the
                    // results and a second call meanwhile only reports busy.
                    isConnectingDeviceWifi = true
                    isActiveRequired = true

                    val localDevice = TBLocalDevice()
                    localDevice.localIp = NetworkUtils.getHostIp(context)
                    localDevice.localPort = Constant.LOCAL_PORT
                    // The 10000 ms delay can be dropped by cancel or by any
                    // removeCallbacksAndMessages call. The list converted below is the one read
                    // before the delay.
                    mHandler.postDelayed({
                        // 无法发起新的扫描时，直接使用已有的扫描结果；否则由扫描广播回调结果
                        if (!wifiManager.startScan())
                        {
                            val apWifiInfos = ArrayList<ApWifiInfo>()
                            wifiInfoList.forEach {
                                val apWifiInfo=ApWifiInfo()
                                apWifiInfo.ssid=it.SSID
                                apWifiInfo.bssid=it.BSSID

                                //加密方式获取
                                if (!TextUtils.isEmpty(it.capabilities)) {
                                    // WPA is tested before WEP, so "[WPA2-PSK-CCMP][ESS]" gives
                                    // WPA, "[WEP][ESS]" gives WEP and "[ESS]" gives OPEN.
                                    if (it.capabilities.uppercase(Locale.ROOT).contains("WPA")) {
                                        apWifiInfo.auth="WPA"
                                    } else  if (it.capabilities.uppercase(Locale.ROOT).contains("WEP")) {
                                        apWifiInfo.auth="WEP"
                                    } else {
                                        apWifiInfo.auth="OPEN"
                                    }
                                } else {
                                    apWifiInfo.auth="WPA"
                                }
                                if( Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                                  // The channel number is worked out from the frequency.
                                  apWifiInfo. channel=WifiScanResultReceiver.channelOf(it.frequency)
                                }
                                apWifiInfo. rssi=it.level
                                apWifiInfos.add(apWifiInfo)
                            }
                            scanWifiResult(apWifiInfos)
                        }
                    }, 10000)
                }else
                    checkRequirement()
             }
    }

    /**
     * isSelectedDeviceWifi is false only in the automatic call from scanWifiResult. That call gets
     * past the busy check below even though startScanWifiList left isConnectingDeviceWifi true.
     */
    fun startConnectDeviceWifi(apName: String, isSelectedDeviceWifi: Boolean) {
        if (!isActiveRequired) {
            return
        }
            if (isConnectingDeviceWifi && isSelectedDeviceWifi) {
              isConnectingMld.value = true
                return
            }
            if (isSelectedDeviceWifi) {
                // 自动选择连接时不在这里显示进度条
                showLoading(true)
            }
            LogUtil.i("开始连接设备wifi==>$apName")
            isConnectingDeviceWifi = true
            // cloudLogout runs before the switch to the open device hotspot; cloudLogin is called
            // in connectDeviceWifiFailure and cancel.
            TSmartTcp.getTSmartCloud().cloudLogout()
            connectReceiver.setDeviceWifiSsid(apName, true)
            ConnectWifiUtils.connectWifi(context, apName, "", "OPEN")
            // The timeout counts as a failure only if nothing has cleared isConnectingDeviceWifi
            // within 15000 ms.
            mHandler.postDelayed({
                if (isConnectingDeviceWifi) {
                    LogUtil.i("连接设备wifi超时")
                    connectDeviceWifiFailure()
                }
            }, CONNECT_DEVICE_WIFI_TIME_OUT)
            // Closing the gate here means a further scan callback or tap cannot start a second
            // attempt until startScanWifiList runs again.
            isActiveRequired = false

    }


    /**
     * Walks the list from last to first and drops repeats with the same SSID and BSSID. For
     * example, [T-Smart_1/aa, Home, T-Smart_1/aa] keeps only the third entry, so the list has one
     * item and that hotspot is joined at once.
     */
    override fun scanWifiResult(apWifiInfos: MutableList<ApWifiInfo>?) {
        if (!isActiveRequired) {
            return
        }
        val apWifiInfoList = ArrayList<ApWifiInfo>()
        LogUtil.i("获取的wifi列表为：$apWifiInfos")
        if (null != apWifiInfos) {
            var i = apWifiInfos.size
            while (--i >= 0) {
                val apWifiInfo: ApWifiInfo= apWifiInfos[i]
                if (apWifiInfo.ssid.startsWith("T-Smart_")) {
                    //扫描结果中的设备wifi，重复的直接跳过
                    var isExist = false
                    for (apWifi in apWifiInfoList) {
                        if (apWifi.ssid == apWifiInfo.ssid && apWifi.bssid == apWifiInfo.bssid) {
                            isExist = true
                            break
                        }
                    }
                    if (isExist) {
                        continue
                    }
                    apWifiInfoList.add(apWifiInfos[i])
                }
                // This check also runs for entries that are not device hotspots, so the pairing
                // network's auth follows the latest scan.
                if (apWifiInfo.ssid == pairingWifiInfo.ssid &&
                    apWifiInfo.bssid == pairingWifiInfo.bssid) {
                    // 如果 apWifiInfos 包含所选择的 Wi-Fi，属性更新一下 Wi-Fi 的 auth 属性。
                    pairingWifiInfo.auth=apWifiInfo.auth
                }
            }
        }
        // An empty list reports a failure, and a single entry connects without asking. Several
        // entries clear the busy flag so that the user's choice gets past the check in
        // startConnectDeviceWifi.
        if (apWifiInfoList.isEmpty()) {
            //扫描不到设备wifi
            scanWifiFailed(0,"Not find device wifi!")
        } else if (apWifiInfoList.size == 1) {
            //只扫描到一个设备wifi，立即连接设备wifi
            if (!hasCanceledOperation) {
                startConnectDeviceWifi(apWifiInfoList[0].ssid, false)
            }
        } else {
            //扫描到多个设备wifi，提示用户选择
            if (!hasCanceledOperation) {
                getDeviceWifiListMld.value = apWifiInfoList
                showLoading(false)
                isConnectingDeviceWifi = false
            }
        }
    }

    override fun scanWifiFailed(code: Int, message: String?) {
        // Only an attempt that is still running and not cancelled posts null, so a stray failure
        // after a result changes nothing.
        if (isConnectingDeviceWifi && !hasCanceledOperation) {
            isConnectingDeviceWifi = false
            getDeviceWifiListMld.value = null
            showLoading(false)
        }
    }

    //=========连接设备wifi===========================

    private fun connectDeviceWifiFailure() {
        TSmartTcp.getTSmartCloud().cloudLogin()
        if (isConnectingDeviceWifi && !hasCanceledOperation) {
            isConnectingDeviceWifi = false
            connectDeviceWifiMld.value = null
            // Clearing the handler drops the pending 15000 ms timeout, so it cannot report a
            // second failure.
            mHandler.removeCallbacksAndMessages(null)
            showLoading(false)
        }
    }

    /**
     * Posts the SSID reported by connectReceiver and clears the handler so the timeout cannot
     * later report a failure.
     */
    override fun onConnected(ssid: String) {
        if (isConnectingDeviceWifi && !hasCanceledOperation) {
            isConnectingDeviceWifi = false
            connectDeviceWifiMld.value = ssid
            mHandler.removeCallbacksAndMessages(null)
            showLoading(false)
        }
    }

    override fun onPasswordError() {
        if (isConnectingDeviceWifi) {
            //密码错误按连接失败处理
            connectDeviceWifiFailure()
        }
    }

    /**
     * After cancel no callback posts LiveData, and the delayed scan and connect timeout are
     * dropped. The receivers stay registered until onCleared.
     */
    fun cancel() {
        TSmartTcp.getTSmartCloud().cloudLogin()
        hasCanceledOperation = true
        mHandler.removeCallbacksAndMessages(null)
    }

    override fun onCleared() {
        context.unregisterReceiver(scanReceiver)
        context.unregisterReceiver(connectReceiver)
        super.onCleared()
    }


}
