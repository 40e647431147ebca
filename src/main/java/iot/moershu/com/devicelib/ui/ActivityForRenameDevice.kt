/*
 * Lets the user rename a device identified by the uid passed in the bundle. The name field is
 * pre-filled with the device's current name. On confirm, the trimmed text is checked, and a rename
 * is requested through the view model using the device's id. When the view model's `renameMld`
 * reports true, an EventBus event announces the rename and the screen closes.
 */
package iot.moershu.com.devicelib.ui

import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Observer
import iot.moershu.com.commonlib.base.BaseActivity
import iot.moershu.com.commonlib.event.EventData
import iot.moershu.com.commonlib.utils.Constant
import iot.moershu.com.datalib.utils.GlobalInfoManager
import iot.moershu.com.devicelib.R
import iot.moershu.com.devicelib.utils.DlConstant
import iot.moershu.com.devicelib.vm.RenameVm
import kotlinx.android.synthetic.main.activity_for_rename_device.*
import org.greenrobot.eventbus.EventBus

class ActivityForRenameDevice : BaseActivity<RenameVm>() {
    private lateinit var deviceUid: String
    override fun loadLayoutRes(): Int {
        return R.layout.activity_for_rename_device
    }

    override fun clickResponse(view: View) {
        when (view) {
            tv_sure_btn_for_rename_device -> {
                // Trimming means input made only of spaces counts as empty and triggers the toast
                // instead of a rename.
                val newName = iet_name_frame_for_rename_device.text.toString().trim()
                if (TextUtils.isEmpty(newName)) {
                    playToast(resources.getString(R.string.st_text_for_not_input_content))
                } else {
                    // If the uid matches no known device, the click does nothing.
                    GlobalInfoManager.getDeviceByDeviceUid(deviceUid)?.also {
                        vm.renameDevice(newName, it.deviceId)
                    }
                }
            }
        }
    }

    override fun initData() {
        super.initData()
        setDarkStatusBar(false)
        deviceUid = bundle.getString(Constant.KEY_FOR_DEVICE_UID, "")
    }

    override fun initUi() {
        super.initUi()
        setToolBarBg(R.color.dl_47a6ff)
        setTitle(R.string.st_text_for_rename)
        setLeft1Content("", R.drawable.dl_closestool_btn_back)
        GlobalInfoManager.getDeviceByDeviceUid(deviceUid)?.also {
            iet_name_frame_for_rename_device.setText(it.deviceName)
            // Puts the cursor after the last character of the current name.
            iet_name_frame_for_rename_device.setSelection(it.deviceName.length)
            iet_name_frame_for_rename_device.requestFocus()
        }
    }

    override fun subscribeEvents() {
        vm.renameMld.observe(this, Observer {
            // A false result is ignored, so the screen stays open for another try.
            if (it) {
                val eventData = EventData()
                eventData.action = DlConstant.EVENT_ACTION_FOR_RENAME_DEVICE_SUCCESSFULLY
                EventBus.getDefault().post(eventData)
                finish()
            }
        })
    }

    override fun initListener() {
        // Only the confirm button is registered, which is why `clickResponse` has a single branch.
        tv_sure_btn_for_rename_device.setOnClickListener(this)
    }
}
