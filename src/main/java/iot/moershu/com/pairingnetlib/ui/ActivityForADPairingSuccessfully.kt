/*
 * Shows the screen that appears after pairing succeeds, where the user names the new device. The
 * device UID comes from the launch bundle and is used to pre-fill a default name. Save sends the
 * trimmed name to PairingSuccessfullyVm. When the view model's saveNameMld emits true, the screen
 * posts the finished action on EventBus and closes. The right toolbar skip posts the same action
 * straight away. The left toolbar button does nothing, so save and skip are the only exits wired
 * here.
 */
package iot.moershu.com.pairingnetlib.ui

import android.text.TextUtils
import android.view.View

import androidx.lifecycle.Observer

import iot.moershu.com.commonlib.base.BaseActivity
import iot.moershu.com.commonlib.event.EventData
import iot.moershu.com.pairingnetlib.R
import iot.moershu.com.pairingnetlib.utils.PlConstant
import iot.moershu.com.pairingnetlib.vm.PairingSuccessfullyVm

import kotlinx.android.synthetic.main.activity_for_ad_pairing_successfully.*

import org.greenrobot.eventbus.EventBus

class ActivityForADPairingSuccessfully:BaseActivity<PairingSuccessfullyVm>() {

    /**
     * This is set in initData and read by initUi and by save, so it must be assigned before either
     * runs.
     */
    private lateinit var pairingDeviceUid: String

    override fun loadLayoutRes(): Int = R.layout.activity_for_ad_pairing_successfully

    override fun initData() {
        super.initData()
        setDarkStatusBar(false)
        // The !! throws if the bundle has no entry under the UID key.
        pairingDeviceUid = bundle.getString(PlConstant.KEY_FOR_PAIRING_DEVICE_UID)!!
    }

    override fun initUi() {
        super.initUi()
        setToolBarBg(R.color.pl_47a6ff)
        setRight1Content(resources.getString(R.string.ad_text_for_skip_rename_device), -1)
        setRightPadding(15)
        setTitle(R.string.ad_text_for_set_device_name)
        // The default name is a fixed prefix plus the UID's last four characters, so a UID of
        // "A1B2C3D4" gives the suffix "C3D4". A UID shorter than four characters makes the start
        // index negative, and substring throws.
        iet_name_frame_for_pairing_successfully.setText("我的马桶${pairingDeviceUid.substring(pairingDeviceUid.length - 4)}")
    }

    override fun subscribeEvents() {
        vm.saveNameMld.observe(this,
            Observer<Boolean>{ t ->
                if (t){
                    val eventData = EventData()
                    eventData.action = PlConstant.EVENT_ACTION_FOR_ADD_DEVICE_HAS_FINISHED
                    // 发送配网结束通知
                    EventBus.getDefault().post(eventData)
                    finish()
                }
            }
        )
    }

    override fun initListener() {
       tv_save_btn_for_pairing_successfully.setOnClickListener(this)
    }

    override fun onRight1Click(v: View) {
        super.onRight1Click(v)
        val eventData = EventData()
        eventData.action = PlConstant.EVENT_ACTION_FOR_ADD_DEVICE_HAS_FINISHED
        // 发送配网结束通知
        EventBus.getDefault().post(eventData)
        finish()
    }

    /**
     * This empty override turns off the left toolbar action on this screen.
     */
    override fun onLeft1Click(v: View) {}

    override fun clickResponse(view: View) {
        when(view){
            tv_save_btn_for_pairing_successfully ->{
                // The text is trimmed first, so input made only of spaces counts as empty and
                // triggers the reminder toast.
                val name = iet_name_frame_for_pairing_successfully.text.toString().trim()
                if (TextUtils.isEmpty(name)){
                    playToast(resources.getString(R.string.ad_text_for_input_name_remind), 1)
                    return
                }
                // The result comes back asynchronously through saveNameMld, which is observed in
                // subscribeEvents.
                vm.saveDeviceName(pairingDeviceUid, name)
            }
        }
    }
}
