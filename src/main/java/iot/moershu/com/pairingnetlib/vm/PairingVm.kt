/*
 * Adds a device by joining its access point, sending it the home Wi-Fi details, then binding it to
 * the user's account over HTTP. init starts a 90 s countdown, requests a Wi-Fi network on API 21+,
 * and after 6 s binds the process to that network and opens a local TCP connection to the device.
 * A connected device with a uid gets the Wi-Fi info; once it accepts, the SSID and password are
 * stored, and after a wait of up to 30 s the uid is bound. addDeviceResultMld gets the uid on
 * success or null on failure, and the two flags decide whether the countdown's end or a cancel may
 * still post a result. init must run before cancel, because the timer is lateinit.
 */
package iot.moershu.com.pairingnetlib.vm

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.CountDownTimer
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.lib.tsmart.constant.Constant
import com.velrivik.lib.tsmart.entity.ApWifiInfo
import com.velrivik.lib.tsmart.entity.TBLocalDevice
import com.velrivik.lib.tsmart.interfaces.TSmartTcp
import iot.moershu.com.commonlib.base.BaseViewModel
import iot.moershu.com.commonlib.base.CommonFormatCallBack
import iot.moershu.com.commonlib.utils.LogUtil
import iot.moershu.com.datalib.api.Api
import iot.moershu.com.datalib.net.HttpRequestManager
import iot.moershu.com.datalib.utils.GlobalInfoManager
import iot.moershu.com.datalib.utils.NetworkUtils
import iot.moershu.com.datalib.utils.SpUtils
import iot.moershu.com.pairingnetlib.receiver.ConnectWifiUtils

class PairingVm : BaseViewModel() {
    private lateinit var context : Context
    /**
     * Set by the onAvailable callback from getNetWork; startConnectAp passes whatever is held at
     * that moment, which may still be null.
     */
    private var network: Network? = null
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    private lateinit var pairingWifiInfo : ApWifiInfo

    private lateinit var countDownTimer: CountDownTimer
    //添加设备结果
    val addDeviceResultMld = MutableLiveData<String>()
    /**
     * Set by success, by failure and by the start of set-up; only onFinish reads it.
     */
    private var isAddDeviceFinished = false
    /**
     * Set only by cancel; once true, neither result method posts to addDeviceResultMld.
     */
    private var hasCanceledAddDevice = false

    val countDownMld = MutableLiveData<String>()

    //已经连接到的次数
    private var hasConnectedTimes = 0
    // 连接的次数
    private val CONNECT_TIMES = 3
    //倒计时剩余秒数
    private var remainTime: Long = 60

    fun init(context: Context,pairingWifiInfo : ApWifiInfo){
        this.context = context
        this.pairingWifiInfo = pairingWifiInfo

        // The countdown runs 90 s with 1 s ticks, and each tick also updates remainTime. If
        // nothing has finished by the end, onFinish reports failure; isAddDeviceFinished keeps
        // that from overriding an earlier result or a bind that the device's set-up has started.
        countDownTimer = object : CountDownTimer(90000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                countDownMld.value = getCountDownText(millisUntilFinished)
            }
            override fun onFinish() {
                if (!isAddDeviceFinished) addDeviceFailure()
            }
        }
        countDownTimer.start()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getNetWork()
        }

         //监听连接状态和IP
        startConnectAp(context,pairingWifiInfo)
    }

    /**
     * Any exception is printed and swallowed, which leaves network and networkCallback null.
     */
    private fun getNetWork() {
        try {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val request = NetworkRequest.Builder()
            request.addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            connectivityManager.requestNetwork(
                request.build(),
                object : ConnectivityManager.NetworkCallback() {
                    override fun onAvailable(network: Network) {
                        this@PairingVm.network = network
                    }
                }.also { networkCallback = it })
        } catch (e: java.lang.Exception ) {
            e.printStackTrace()
        }
    }

    /**
     * 尝试连接手机上的WiFi设备
     */
    private fun startConnectAp(context: Context,pairingWifiInfo : ApWifiInfo) {
        // Each attempt, retries included, waits 6 s first. hasConnectedTimes counts the callbacks,
        // so failures one and two retry (1 < 3, 2 < 3) and the third reports failure. If the
        // current SSID lacks the "T-Smart_" prefix, nothing retries and nothing is reported, so
        // the countdown's end gives the result.
        mHandler.postDelayed({
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ConnectWifiUtils.bindProcessToNetwork(context, network)
            }
            val hostIP: String? = NetworkUtils.getHostIp(context)
            TSmartTcp.getTSmartLocal().connectLocalDevice(hostIP, Constant.LOCAL_PORT
            ) { device ->
                hasConnectedTimes++
                if (device != null && device.isConnect && !TextUtils.isEmpty(device.uid)) {
                    connectedLocalDevice = device
                    LogUtil.i( "所要配网的设备uid为：" + device.uid)
                    startDeviceParing(device,pairingWifiInfo)
                } else {
                    if (hasConnectedTimes < CONNECT_TIMES) {
                        LogUtil.i( "第" + hasConnectedTimes + "次连接失败，尝试再次重连")
                        // The check uses only the first element that getWifiInfo returns.
                        if (NetworkUtils.getWifiInfo(context)[0].startsWith("T-Smart_")) startConnectAp(context,pairingWifiInfo)
                    } else {
                        addDeviceFailure()
                    }
                }
            }
        }, 6000)

    }

    /**
     * 配网
     * @param localDevice TBLocalDevice
     */
    private fun startDeviceParing(localDevice: TBLocalDevice,pairingWifiInfo : ApWifiInfo) {

        // Any nonzero result counts as failure.
        TSmartTcp.getTSmartLocal().startSetupNet(localDevice, pairingWifiInfo) { receive ->
            if (receive.result != 0) {
                addDeviceFailure()
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    //清除手动连接
                    ConnectWifiUtils.bindProcessToNetwork(context, null)
                }
                val ssid = pairingWifiInfo.ssid
                val pwd = pairingWifiInfo.pwd
                SpUtils.put(ssid,pwd)
                // From here the bind's answer gives the result, even when the wait below reaches
                // the countdown's end.
                isAddDeviceFinished = true

                // remainTime comes from the last tick: with 45 s left the wait is 30000 ms, and
                // with 20 s left it is 20000 ms.
                val needWaitMillis = if (remainTime > 30) 30000L else remainTime * 1000
                LogUtil.i( "设备配网成功！等待${needWaitMillis / 1000}s后开始绑定设备")
                mHandler.postDelayed({
                    val uid = localDevice.uid
                    bindDevice(uid)
                }, needWaitMillis)
            }
        }
    }

    /**
     * 添加设备成功
     */
    private fun addDeviceSuccessfully() {
        // The uid comes from the stored device, with an empty string if that is null, so an empty
        // value still means success and is distinct from the null of failure.
        if (!hasCanceledAddDevice){
            isAddDeviceFinished = true
            TSmartTcp.getTSmartCloud().cloudLogin()
            addDeviceResultMld.value = connectedLocalDevice?.uid?:""
        }
    }

    /**
     * 添加设备失败
     */
    private fun addDeviceFailure() {
        // cloudLogin runs even after cancel; only the posted result is held back.
        TSmartTcp.getTSmartCloud().cloudLogin()
        if (!hasCanceledAddDevice){
            isAddDeviceFinished = true
            addDeviceResultMld.value = null
        }
    }

    /**
     * 重新连接手机有效网络
     */
    private fun reconnectedValidWifi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConnectWifiUtils.releaseNetRequest()
        }
        LogUtil.i( "重新连接wifi的名称为：" + pairingWifiInfo.ssid)
        val ssid = pairingWifiInfo.ssid
        val pwd = pairingWifiInfo.pwd
        ConnectWifiUtils.connectWifi(context, ssid, pwd,pairingWifiInfo.auth)
    }


    /**
     * Also writes remainTime, using integer division: 9500 ms gives 9 and "09", and 61000 ms gives
     * "61".
     */
    private fun getCountDownText(millisUntilFinished: Long): String {
        remainTime = millisUntilFinished / 1000
        return if (remainTime < 10) "0$remainTime" else remainTime.toString()
    }

    /**
     * The flag is set first, so a callback that arrives later posts nothing. Clearing the handler
     * drops any pending connect retry or delayed bind, but a bind request already sent still calls
     * back, and the flag then stops it from posting.
     */
    fun cancel(){
        this.hasCanceledAddDevice = true
        //取消配网
        if (connectedLocalDevice != null) {
            TSmartTcp.getTSmartLocal().disconnectDevice(connectedLocalDevice)
        }
        TSmartTcp.getTSmartCloud().cloudLogin()
        countDownTimer.cancel()
        mHandler.removeCallbacksAndMessages(null)
    }

    override fun onCleared() {
        // The Wi-Fi request of getNetWork ends with the screen.
        networkCallback?.let {
            (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).unregisterNetworkCallback(it)
        }
        super.onCleared()
    }

    /**
     * Set on a successful connect, and read by addDeviceSuccessfully and cancel.
     */
    private var connectedLocalDevice : TBLocalDevice ?= null

    /**
     * Needs a logged-in user with a userId, or the !! throws. The device name is a fixed prefix
     * plus the uid's last four characters: for a uid ending "5678", the prefix plus "5678".
     */
    private fun bindDevice(uid: String){
        val params = HashMap<String, Any>()
        params["uid"] = uid
        params["userId"] = GlobalInfoManager.user!!.userId!!
        //修改设备名称为UID后面四位
        params["deviceName"] = "我的马桶" + uid.substring(uid.length - 4)
        params["checkOnline"] = 1
        // The callback gets this view model; the bind server's answer alone decides success or
        // failure.
        HttpRequestManager.postRequest(Api.BIND_DEVICE,
            params,object :CommonFormatCallBack<JsonObject>(this){
                override fun onSuccess(data: JsonObject?) {
                    addDeviceSuccessfully()
                }
                override fun onFailure(code: Int, error: String?) {
                   addDeviceFailure()
                }
            }
        )

    }

}
