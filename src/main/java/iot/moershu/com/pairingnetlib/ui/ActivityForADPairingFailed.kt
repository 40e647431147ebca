/*
 * Shows the pairing-failed screen and lets the user choose what happens next. Tapping reconnect
 * posts a try-again action on the default EventBus and closes the screen. The help link opens
 * ActivityForADPairingHelp on top. The left toolbar cancel posts the finished action and closes
 * the screen. Subscribers can tell these outcomes apart only by the action string on EventData.
 */
package iot.moershu.com.pairingnetlib.ui

import android.view.View

import iot.moershu.com.commonlib.base.BaseActivity
import iot.moershu.com.commonlib.base.BaseViewModel
import iot.moershu.com.commonlib.event.EventData
import iot.moershu.com.pairingnetlib.R
import iot.moershu.com.pairingnetlib.utils.PlConstant

import kotlinx.android.synthetic.main.activity_for_ad_pairing_failed.*

import org.greenrobot.eventbus.EventBus

class ActivityForADPairingFailed:BaseActivity<BaseViewModel>() {
    override fun loadLayoutRes(): Int = R.layout.activity_for_ad_pairing_failed

    override fun initData() {
        super.initData()
        setDarkStatusBar(false)
    }

    override fun initUi() {
        super.initUi()
        setToolBarBg(R.color.pl_47a6ff)
        // The cancel text goes in the left toolbar slot, and onLeft1Click below handles its tap.
        setLeft1Content(resources.getString(R.string.ad_text_for_cancel), -1)
        setLeftPadding(15)
        setTitle(R.string.ad_text_for_add_device)
    }

    override fun initListener() {
        // Both views register this activity as their listener, so clickResponse tells them apart
        // by comparing the clicked view.
        tv_reconnect_btn_for_pairing_failed.setOnClickListener(this)
        tv_look_help_for_pairing_failed.setOnClickListener(this)
    }

    override fun subscribeEvents() {
    }

    override fun clickResponse(view: View) {
        when(view){
            tv_reconnect_btn_for_pairing_failed ->{
                // 重试
                val eventData = EventData()
                eventData.action = PlConstant.EVENT_ACTION_FOR_ADD_DEVICE_TRY_AGAIN
                // 发送重试通知
                EventBus.getDefault().post(eventData)
                finish()
            }
            tv_look_help_for_pairing_failed ->{
               // This screen is not finished here, so leaving the help screen returns to it.
               switchToActivity(ActivityForADPairingHelp::class.java)
            }
        }
    }

    /**
     * Cancel ends the whole add-device flow instead of retrying, so it sends the finished action.
     */
    override fun onLeft1Click(v: View) {
        val eventData = EventData()
        eventData.action = PlConstant.EVENT_ACTION_FOR_ADD_DEVICE_HAS_FINISHED
        // 发送配网结束通知
        EventBus.getDefault().post(eventData)
        finish()
    }
}
