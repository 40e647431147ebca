/*
 * Shows the confirmation step before pairing. It receives the ApWifiInfo, creates three popups,
 * and passes the info to PairingAffirmVm.init. The view model's LiveData then drive the flow: a
 * need for location permission or the location service opens a popup whose confirm either requests
 * permission or opens location settings. Granted permission starts a Wi-Fi scan, a scanned list
 * shows a device picker whose choice starts a connection, and the connection result routes to
 * pairing or failure. The activity is registered on EventBus from initData until onDestroy, and it
 * finishes itself on the finished or try-again events.
 */
package iot.moershu.com.pairingnetlib.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.velrivik.lib.tsmart.entity.ApWifiInfo
import iot.moershu.com.commonlib.base.BasePopWindow
import iot.moershu.com.commonlib.base.BaseActivity
import iot.moershu.com.commonlib.event.EventData
import iot.moershu.com.commonlib.utils.AppUtils
import iot.moershu.com.commonlib.utils.LogUtil
import iot.moershu.com.datalib.utils.NetworkUtils
import iot.moershu.com.pairingnetlib.R
import iot.moershu.com.pairingnetlib.pop.PopForOpenLocationPermission
import iot.moershu.com.pairingnetlib.pop.PopForOpenLocationService
import iot.moershu.com.pairingnetlib.pop.PopForSelectDevicesList
import iot.moershu.com.pairingnetlib.utils.PlConstant
import iot.moershu.com.pairingnetlib.vm.PairingAffirmVm
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ActivityForADPairingAffirm : BaseActivity<PairingAffirmVm>() {

    /**
     * Assigned in initData, and read in clickResponse and onActivityResult, so it is set before
     * any click can happen.
     */
    private lateinit var pairingWifiInfo: ApWifiInfo

    private lateinit var locationPermissionPop: PopForOpenLocationPermission
    private lateinit var locationServicePop: PopForOpenLocationService
    private lateinit var selectDevicePop: PopForSelectDevicesList

    /**
     * Matched in onPermissionsSuccess to tell the location request apart from other permission
     * requests.
     */
    val LOCATION_REQUEST_CODE = 4098

    override fun clickResponse(view: View) {
        if (view == findViewById<TextView>(R.id.tv_affirm_btn_for_pairing_affirm)) {
            // Compares the first entry returned by NetworkUtils.getWifiInfo against a fixed name
            // prefix. A match goes straight to pairing; otherwise the detect-failed screen opens
            // for a result.
            if (NetworkUtils.getWifiInfo(this)[0].startsWith("T-Smart_")){
                switchToActivity(
                    ActivityForADPairing::class.java,
                    PlConstant.KEY_FOR_PAIRING_WIFI_INFO to pairingWifiInfo
                )
            }else{
                val intent = Intent(this, ActivityForADDetectDeviceFailed::class.java)
                startActivityForResult(intent,1)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 is the one used for the detect-failed screen, so RESULT_OK from it
        // continues into pairing with the same Wi-Fi info.
        if (resultCode == Activity.RESULT_OK && requestCode == 1){
            switchToActivity(
                ActivityForADPairing::class.java,
                PlConstant.KEY_FOR_PAIRING_WIFI_INFO to pairingWifiInfo
            )
        }
    }

    override fun loadLayoutRes(): Int = R.layout.activity_for_ad_pairing_affirm

    override fun initListener() {
        findViewById<TextView>(R.id.tv_affirm_btn_for_pairing_affirm).setOnClickListener(this)
    }

    override fun initData() {
        super.initData()
        // Registration here is paired with unregister in onDestroy; eventMethod only receives
        // events between the two.
        EventBus.getDefault().register(this)
        setDarkStatusBar(false)
        selectDevicePop = PopForSelectDevicesList(this)
        pairingWifiInfo =
            bundle.getParcelable<ApWifiInfo>(PlConstant.KEY_FOR_PAIRING_WIFI_INFO)!!
        locationPermissionPop = PopForOpenLocationPermission(this)
        locationServicePop = PopForOpenLocationService(this)
        vm.init(this, pairingWifiInfo)
    }

    override fun initUi() {
        super.initUi()
        setToolBarBg(R.color.pl_47a6ff)
        setLeft1Content(resources.getString(R.string.ad_text_for_cancel), -1)
        setLeftPadding(15)
        setTitle(R.string.ad_text_for_add_device)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventMethod(event: EventData) {
        when (event.action) {
            // ActivityForADPairing posts the finished event on success and on cancel, so this
            // screen closes behind it in both cases.
            PlConstant.EVENT_ACTION_FOR_ADD_DEVICE_HAS_FINISHED,
            PlConstant.EVENT_ACTION_FOR_ADD_DEVICE_TRY_AGAIN -> {
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun subscribeEvents() {
        vm.needLocationPermissionMld.observe(this, Observer {
            if (it) {
                locationPermissionPop.initPopShow(object : BasePopWindow.OperationPopListener() {
                    override fun onSure(vararg args: Any?) {
                        super.onSure(*args)
                        // Because of the safe call, a null permissionsManager sends no request,
                        // and the scan in onPermissionsSuccess then never starts.
                        permissionsManager?.requestPermissions(LOCATION_REQUEST_CODE,
                                this@ActivityForADPairingAffirm,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION)
                    }
                })
            }
        })
        vm.needLocationServiceMld.observe(this, Observer {
            if (it) {
                locationServicePop.initPopShow(object : BasePopWindow.OperationPopListener() {
                    override fun onSure(vararg args: Any?) {
                        super.onSure(*args)
                        AppUtils.goToLocationService(this@ActivityForADPairingAffirm)
                    }
                })
            }
        })
        vm.getDeviceWifiListMld.observe(this, Observer {
            // A null list is logged as a failed fetch, and an empty list means nothing was found.
            // Both open the detect-failed screen without finishing this one.
            if (it == null || it.isEmpty()) {
                if (it == null) {
                    LogUtil.i("获取wifi列表失败！")
                }
                switchToActivity(ActivityForADDetectDeviceFailed::class.java)
            } else {
                selectDevicePop.initPopShow(object : BasePopWindow.OperationPopListener() {
                    override fun onSure(vararg args: Any?) {
                        super.onSure(*args)
                        try {
                            // An empty args array throws inside the try, and the catch only prints
                            // the stack trace, so no connection starts.
                            if (args[0] is ApWifiInfo) {
                                val selectedWifiInfo = args[0] as ApWifiInfo
                                LogUtil.i("发现多个可链接设备wifi,选中的设备wifi信息为==>$selectedWifiInfo")
                                vm.startConnectDeviceWifi(selectedWifiInfo.ssid, true)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }, it)
            }
        })
        vm.isConnectingMld.observe(this, Observer {
            if (it) {
                playToast(resources.getString(R.string.ad_text_for_is_pairing))
            }
        })
        // Passes the view model's pairingWifiInfo rather than this activity's field, so pairing
        // uses whatever value the view model holds after connecting.
        vm.connectDeviceWifiMld.observe(this, Observer {
            if (!TextUtils.isEmpty(it)) {
                switchToActivity(
                    ActivityForADPairing::class.java,
                    PlConstant.KEY_FOR_PAIRING_WIFI_INFO to vm.pairingWifiInfo
                )
            }else{
                switchToActivity(ActivityForADPairingFailed::class.java)
            }

        })
    }

    /**
     * This does not call finish directly. The event posted below reaches this activity's own
     * eventMethod, which finishes it.
     */
    override fun onLeft1Click(v: View) {
        vm.cancel()
        val eventData = EventData().apply {
            this.action = PlConstant.EVENT_ACTION_FOR_ADD_DEVICE_HAS_FINISHED
        }
        EventBus.getDefault().post(eventData)
    }

    override fun onBackPressed() {
        // Cancels the view model's work before the default back handling closes the screen.
        vm.cancel()
        super.onBackPressed()
    }

    override fun onPermissionsSuccess(requestCode: Int) {
        super.onPermissionsSuccess(requestCode)
        // The Wi-Fi scan starts only after the location permissions requested under
        // LOCATION_REQUEST_CODE are granted.
        if (requestCode == LOCATION_REQUEST_CODE) {
            vm.startScanWifiList()
        }
    }
}
