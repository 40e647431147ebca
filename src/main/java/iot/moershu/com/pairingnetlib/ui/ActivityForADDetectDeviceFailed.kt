/*
 * Shows a screen after device detection fails, with a button that opens the system Wi‑Fi settings.
 * It closes itself with RESULT_OK when the phone is on a connected Wi‑Fi network whose name starts
 * with "T-Smart_". The check runs in onResume, so it repeats each time the user comes back from
 * the settings screen. A receiver for network state broadcasts is registered in initData and must
 * be unregistered in onDestroy; the two steps share the lateinit receiver field.
 */
package iot.moershu.com.pairingnetlib.ui

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.util.Log
import android.view.View
import android.widget.TextView

import iot.moershu.com.commonlib.base.BaseActivity
import iot.moershu.com.commonlib.base.BaseViewModel
import iot.moershu.com.commonlib.utils.AppUtils
import iot.moershu.com.datalib.utils.NetworkUtils
import iot.moershu.com.pairingnetlib.R

class ActivityForADDetectDeviceFailed:BaseActivity<BaseViewModel>() {

   /**
    * Assigned and registered in initData and released in onDestroy, so onDestroy depends on
    * initData having run first or the lateinit read throws.
    */
   private lateinit var mWifiChangedReceiver:BroadcastReceiver
    override fun loadLayoutRes(): Int {
        return R.layout.activity_for_ad_detect_device_failed
    }

    override fun initData() {
        super.initData()
        setDarkStatusBar(false)
        val filter = IntentFilter()
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        mWifiChangedReceiver = WifiChangeReceive()
        registerReceiver(mWifiChangedReceiver, filter)
    }

    override fun initUi() {
        super.initUi()
        setToolBarBg(R.color.pl_47a6ff)
        setLeft1Content("", R.drawable.pl_closestool_btn_back)
        setTitle(R.string.ad_text_for_add_device)
    }

    override fun onResume() {
        super.onResume()
        // Uses the per-type NetworkInfo query; the safe call below treats a null result as not
        // connected.
        val manage = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val wifiNetwork = manage.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        if (wifiNetwork?.isConnected == true){
            val wifiInfo = NetworkUtils.getWifiInfo(this)
            // Only the first element returned by NetworkUtils.getWifiInfo is tested, by prefix:
            // "T-Smart_01" finishes the screen, while "Home" leaves it open.
            if (wifiInfo[0].startsWith("T-Smart_")){
                // An empty Intent, so the caller gets RESULT_OK with no extras.
                setResult(Activity.RESULT_OK,Intent())
                finish()
            }
        }
    }

    override fun subscribeEvents() {
    }

    override fun onDestroy() {
        unregisterReceiver(mWifiChangedReceiver)
        super.onDestroy()
    }

    override fun initListener() {
        findViewById<TextView>(R.id.tv_to_setting_btn_for_detect_dv_failed).setOnClickListener(this)
    }

    override fun clickResponse(view: View) {
       // The clicked view is matched against the button found by id, so other views routed here do
       // nothing.
       if (view == findViewById<TextView>(R.id.tv_to_setting_btn_for_detect_dv_failed)){
           AppUtils.goToWifiSetting(this)
       }
    }

    private inner class WifiChangeReceive : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                // This is the only action added to the filter in initData.
                WifiManager.NETWORK_STATE_CHANGED_ACTION -> {
                    Log.e("dddd", "CHANGED == true")
                        if (NetworkUtils.isWifiConnect(this@ActivityForADDetectDeviceFailed)) {
                            Log.e("dddd", "isWifiConnect == true")
                            val wifiInfo = NetworkUtils.getWifiInfo(this@ActivityForADDetectDeviceFailed)
                            if (wifiInfo[0].startsWith("T-Smart_")){

                            }
                        }

                }
            }
        }
    }
}
