/*
 * Confirms the phone is on Wi‑Fi, shows the current network name, and fills in a password saved
 * under that name, then hands the name and typed password to ActivityForADPairingAffirm. Network
 * details are reread in onResume through checkSomeWifiInfo and whenever the registered broadcast
 * receiver fires, with a one-second throttle on the receiver. Both paths write the shared
 * wifiName/wifiBssid fields and enable or disable the next button. When Wi‑Fi is connected but the
 * name comes back empty, the screen requests location permission or, if it is already granted,
 * asks the user to turn on location service. An EventBus event closes the screen, and the bus
 * registration and receiver created in initData are released in onDestroy.
 */
package iot.moershu.com.pairingnetlib.ui

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.text.TextUtils
import android.view.View
import android.widget.ScrollView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.velrivik.lib.tsmart.entity.ApWifiInfo
import com.xb.viewlib.widget.InputEditText

import iot.moershu.com.commonlib.base.BaseActivity
import iot.moershu.com.commonlib.base.BasePopWindow
import iot.moershu.com.commonlib.base.BaseViewModel
import iot.moershu.com.commonlib.event.EventData
import iot.moershu.com.commonlib.utils.AppUtils
import iot.moershu.com.commonlib.utils.SoftKeyBoardListener
import iot.moershu.com.datalib.utils.NetworkUtils
import iot.moershu.com.datalib.utils.SpUtils
import iot.moershu.com.pairingnetlib.R
import iot.moershu.com.pairingnetlib.pop.PopForOpenLocationPermission
import iot.moershu.com.pairingnetlib.pop.PopForOpenLocationService
import iot.moershu.com.pairingnetlib.utils.PlConstant

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * WIFI检验界面
 */
class ActivityForADDetectWifi:BaseActivity<BaseViewModel>() {
    /**
     * Passed to the permissions manager and checked in both permission callbacks, so only this
     * request triggers the Wi‑Fi reread or the settings prompt.
     */
    private val LOCATION_REQUEST_CODE = 0x1001

    /**
     * 获取wifi 前置条件判断弹窗
     */
    lateinit var locationServicePop: PopForOpenLocationService

    /**
     * Created in initData and shown only from onPermissionsFailure.
     */
    private lateinit var locationPermissionPop:PopForOpenLocationPermission

    private lateinit var mWifiChangedReceiver:BroadcastReceiver

    /**
     * Milliseconds. With lastGetWifiInfoTime at 10000, a broadcast at 10400 is skipped because 400
     * < 1000, and one at 11000 triggers a reread. The initial value of 0 means the first broadcast
     * always rereads.
     */
    private val GET_WIFI_INFO_CACHE_TIME = 1000

    //上一次获取Wifi信息的时间
    private var lastGetWifiInfoTime = 0L

    //当前连接WIFI SSID
    private var wifiName = ""

    //当前连接WIFI BSSID
    private var wifiBssid = ""

    /**
     * Scroll view height before the keyboard first shrinks it; 0 means it has not been captured
     * yet. keyBoardHide restores it.
     */
    private var scrollRealHeight = 0

    override fun loadLayoutRes(): Int {
        return R.layout.activity_for_ad_detect_wifi
    }

    override fun initData() {
        super.initData()
        setDarkStatusBar(false)
        // Must be paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)
        locationPermissionPop = PopForOpenLocationPermission(this)
        locationServicePop = PopForOpenLocationService(this)
        val filter = IntentFilter()
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        // All five actions reach the same receiver, so one network change can fire several
        // broadcasts; the time window collapses them.
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION) //监听wifi连接
        mWifiChangedReceiver = WifiChangeReceive()
        registerReceiver(mWifiChangedReceiver, filter)
    }

    override fun subscribeEvents() {
    }

    override fun initUi() {
        super.initUi()
        setToolBarBg(R.color.pl_47a6ff)
        setLeft1Content(resources.getString(R.string.ad_text_for_cancel),-1)
        setLeftPadding(15)
        setTitle(R.string.ad_text_for_add_device)
    }

    /**
     * Delivered on the main thread, so finish() runs on the UI thread; other actions are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventMethod(event: EventData) {
        when(event.action){
            PlConstant.EVENT_ACTION_FOR_ADD_DEVICE_HAS_FINISHED -> {
                finish()
            }
        }
    }



    override fun onResume() {
        super.onResume()
        // Returning from Wi‑Fi, location or app settings lands here, so the checks rerun after
        // each of those screens.
        checkSomeWifiInfo()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        unregisterReceiver(mWifiChangedReceiver)
    }

    override fun initListener() {
        findViewById<TextView>(R.id.tv_change_wifi_for_detect_wifi).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_next_btn_for_detect_wifi).setOnClickListener(this)
        SoftKeyBoardListener.setListener(this,object :SoftKeyBoardListener.OnSoftKeyBoardChangeListener{
            override fun keyBoardShow(height: Int) {
                val containerHeight = findViewById<ConstraintLayout>(R.id.cl_page_container_for_detect_wifi).height
                val bottomBtnHeight = findViewById<ConstraintLayout>(R.id.cl_btn_container_for_detect_wifi).height
                // Captured before the first resize, so later keyboard shows do not record an
                // already-shrunk height.
                if (scrollRealHeight<=0){
                    scrollRealHeight = findViewById<ScrollView>(R.id.sv_content_container_for_detect_wifi).height
                }
                // Example: container 1800, keyboard 700 and button bar 150 give 700−150 > 0, so
                // the scroll view is set to 1800−700 = 1100. If the keyboard is no taller than the
                // button bar, nothing changes.
                if (height-bottomBtnHeight>0){
                    val layoutParams = findViewById<ScrollView>(R.id.sv_content_container_for_detect_wifi).layoutParams
                    layoutParams.height = containerHeight-height
                    findViewById<ScrollView>(R.id.sv_content_container_for_detect_wifi).layoutParams = layoutParams
                }
            }

            override fun keyBoardHide(height: Int) {
                val layoutParams = findViewById<ScrollView>(R.id.sv_content_container_for_detect_wifi).layoutParams
                layoutParams.height = scrollRealHeight
                findViewById<ScrollView>(R.id.sv_content_container_for_detect_wifi).layoutParams = layoutParams
            }
        })
    }

    private inner class WifiChangeReceive : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Every broadcast, of any of the registered actions, lands here and is decided only by
            // the current connection state.
            if (NetworkUtils.isWifiConnect(this@ActivityForADDetectWifi)) {
                //当前连接wifi
                if (System.currentTimeMillis() - lastGetWifiInfoTime >= GET_WIFI_INFO_CACHE_TIME) {
                    getWifiInfo()
                    lastGetWifiInfoTime = System.currentTimeMillis()
                }
            } else {
                // Clearing the name and disabling next keeps a stale network from being submitted
                // while disconnected.
                wifiName = ""
                wifiBssid = ""
                findViewById<TextView>(R.id.tv_name_frame_for_detect_wifi).text = resources.getString(R.string.ad_text_for_please_connect_wifi)
                findViewById<TextView>(R.id.tv_next_btn_for_detect_wifi).isEnabled = false
            }
        }
    }

    private fun checkSomeWifiInfo() {
        if (NetworkUtils.isWifiConnect(this)) {
            getWifiInfo()
            // An empty name while connected is treated as a missing location prerequisite. With
            // fine-location permission, the location service is checked; otherwise fine and coarse
            // location are both requested.
            if (TextUtils.isEmpty(wifiName)) {
                if (AppUtils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    //已有位置权限
                    needLocationService()
                } else {
                    // The result comes back through onPermissionsSuccess/onPermissionsFailure with
                    // LOCATION_REQUEST_CODE; if the manager is null, nothing is requested.
                    getPermissionsManager()?.requestPermissions(LOCATION_REQUEST_CODE, this,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION)
                }
            }
        }
    }

    private fun getWifiInfo() {
        val manage = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val wifiNetwork = manage.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        if (wifiNetwork?.isConnected == true) {
            val netWorkInfo:Array<String> = NetworkUtils.getWifiInfo(this)
            // Element 0 is used as the SSID and element 1 as the BSSID.
            wifiName = netWorkInfo[0]
            wifiBssid = netWorkInfo[1]
            if (!TextUtils.isEmpty(wifiName)) {
                findViewById<TextView>(R.id.tv_name_frame_for_detect_wifi).text = wifiName
                // The password is looked up in SpUtils by network name and defaults to an empty
                // string, so the field is cleared for networks with nothing saved. The cursor is
                // then moved to the end and the field focused.
                val wifiPwd = SpUtils.getString(wifiName, "")!!
                findViewById<InputEditText>(R.id.iet_password_frame_for_detect_wifi).setText(wifiPwd)
                findViewById<InputEditText>(R.id.iet_password_frame_for_detect_wifi).setSelection(wifiPwd.length)
                findViewById<InputEditText>(R.id.iet_password_frame_for_detect_wifi).requestFocus()
            }
        }
        // Runs even when the NetworkInfo check fails; in that case wifiName keeps its previous
        // value and the button follows it.
        findViewById<TextView>(R.id.tv_next_btn_for_detect_wifi).isEnabled = !TextUtils.isEmpty(wifiName)
    }

    private fun needLocationService() {
        // Nothing is shown when the location service is already on.
        if (!AppUtils.hasOpenLocationService(this)) {
            //没有开启定位服务
            mHandler.postDelayed({
                locationServicePop.initPopShow(object : BasePopWindow.OperationPopListener() {
                    override fun onSure(vararg any: Any) {
                        super.onSure(any)
                        AppUtils.goToLocationService(this@ActivityForADDetectWifi)
                    }
                })
            }, 666L)
        }
    }

    override fun onPermissionsSuccess(requestCode: Int) {
        super.onPermissionsSuccess(requestCode)
        if (requestCode == LOCATION_REQUEST_CODE) {
            // After permission is granted the network is reread, and the location-service prompt
            // appears only if the name is still empty.
            getWifiInfo()
            if (TextUtils.isEmpty(wifiName)) {
                needLocationService()
            }
        }
    }

    override fun onPermissionsFailure(requestCode: Int) {
        super.onPermissionsFailure(requestCode)
        if (requestCode == LOCATION_REQUEST_CODE) {
            // Confirming opens the app settings, and onResume rechecks when the user returns.
            locationPermissionPop.initPopShow(object : BasePopWindow.OperationPopListener() {
                override fun onSure(vararg any: Any) {
                    super.onSure(any)
                    AppUtils.gotoAppSetting(this@ActivityForADDetectWifi)
                }
            })
        }
    }

    override fun clickResponse(view: View) {
        if (view == findViewById<TextView>(R.id.tv_change_wifi_for_detect_wifi)){
            AppUtils.goToWifiSetting(this)
        }else if (view == findViewById<TextView>(R.id.tv_next_btn_for_detect_wifi)){
            // Reads the displayed name text rather than the wifiName field, which this local
            // shadows. The password is sent as typed, under the key
            // PlConstant.KEY_FOR_PAIRING_WIFI_INFO.
            val wifiName = findViewById<TextView>(R.id.tv_name_frame_for_detect_wifi).text.toString()
            val wifiPwd = findViewById<InputEditText>(R.id.iet_password_frame_for_detect_wifi).text.toString()
            val apWifiInfo = ApWifiInfo()
            apWifiInfo.ssid = wifiName
            apWifiInfo.pwd = wifiPwd
            switchToActivity(ActivityForADPairingAffirm::class.java, PlConstant.KEY_FOR_PAIRING_WIFI_INFO to apWifiInfo)
        }
    }
}
