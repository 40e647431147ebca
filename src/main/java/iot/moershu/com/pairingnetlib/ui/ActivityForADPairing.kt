/*
 * Shows the screen that runs while a device is being paired. It reads the ApWifiInfo passed in the
 * bundle, hands it to PairingVm.init, and spins an indicator image. Two view model LiveData values
 * drive the UI: a countdown number shown as text, and an add-device result. A non-empty result
 * opens the success screen with that value as the device uid, and an empty one opens the failure
 * screen; either way this screen finishes. Cancel and back both call vm.cancel first.
 */
package iot.moershu.com.pairingnetlib.ui

import android.text.TextUtils
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.velrivik.lib.tsmart.entity.ApWifiInfo
import iot.moershu.com.commonlib.base.BaseActivity
import iot.moershu.com.commonlib.event.EventData
import iot.moershu.com.commonlib.utils.LogUtil
import iot.moershu.com.pairingnetlib.R
import iot.moershu.com.pairingnetlib.utils.PlConstant
import iot.moershu.com.pairingnetlib.vm.PairingVm
import org.greenrobot.eventbus.EventBus

class ActivityForADPairing : BaseActivity<PairingVm>() {
    override fun clickResponse(view: View) {
    }

    override fun loadLayoutRes(): Int = R.layout.activity_for_ad_pairing

    override fun initListener() {
    }

    override fun initData() {
        super.initData()
        setDarkStatusBar(false)
        // The !! throws if the extra is absent, so every caller must put KEY_FOR_PAIRING_WIFI_INFO
        // into the bundle, as ActivityForADPairingAffirm does.
        val wifiInfo =
            bundle.getParcelable<ApWifiInfo>(PlConstant.KEY_FOR_PAIRING_WIFI_INFO)!!
        vm.init(this,wifiInfo)
    }

    override fun initUi() {
        super.initUi()
        setToolBarBg(R.color.pl_47a6ff)
        setLeft1Content(resources.getString(R.string.ad_text_for_cancel), -1)
        setLeftPadding(15)
        setTitle(R.string.ad_text_for_add_device)

        // The linear interpolator keeps the rotation at a constant speed instead of easing in and
        // out on each cycle.
        val animation = AnimationUtils.loadAnimation(this, R.anim.rotate_pairing).apply {
            interpolator = LinearInterpolator()
        }
        findViewById<ImageView>(R.id.iv_top_img_for_pairing_point).animation = animation
    }

    override fun subscribeEvents() {
        vm.countDownMld.observe(this, Observer {
            findViewById<TextView>(R.id.tv_count_down_text_for_pairing_affirm).text =
                resources.getString(R.string.ad_text_for_count_down_time,it)
        })
        vm.addDeviceResultMld.observe(this, Observer {
            // TextUtils.isEmpty treats null and "" alike, so both route to the failure screen.
            if (!TextUtils.isEmpty(it)){
                LogUtil.i("设备添加成功")
                val eventData = EventData().apply {
                    this.action = PlConstant.EVENT_ACTION_FOR_ADD_DEVICE_HAS_FINISHED
                }
                // Posting the finished event lets ActivityForADPairingAffirm, which subscribes to
                // it, close itself before the success screen appears.
                EventBus.getDefault().post(eventData)
                switchToActivity(ActivityForADPairingSuccessfully::class.java, PlConstant.KEY_FOR_PAIRING_DEVICE_UID to it)
            }else{
                switchToActivity(ActivityForADPairingFailed::class.java)
            }
            finish()
        })
    }

    override fun onLeft1Click(v: View) {
        vm.cancel()
        val eventData = EventData().apply {
            this.action = PlConstant.EVENT_ACTION_FOR_ADD_DEVICE_HAS_FINISHED
        }
        EventBus.getDefault().post(eventData)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the rotation so the view holds no running animation after the screen is gone.
        findViewById<ImageView>(R.id.iv_top_img_for_pairing_point).clearAnimation()
    }

    override fun onBackPressed() {
        // Unlike the cancel button, back posts no finished event, so the previous screen stays in
        // the stack.
        vm.cancel()
        super.onBackPressed()
    }

}
