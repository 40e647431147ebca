/*
 * Screen for sharing one device with another user: it reads the device uid from the launch bundle,
 * checks the typed account through the view model, and asks the view model to send the invite. The
 * outcome comes back two ways. A true value on inviteUserMld shows a success toast and closes the
 * screen. Failed requests arrive in onRequestFailure, which maps error codes to messages.
 */
package iot.moershu.com.ui.device

import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer

import com.xb.viewlib.widget.InputEditText

import iot.moershu.com.R
import iot.moershu.com.commonlib.base.BaseActivity
import iot.moershu.com.commonlib.utils.Constant
import iot.moershu.com.vm.InviteUserVm

class ActivityForSDInviteUser : BaseActivity<InviteUserVm>() {

    private lateinit var deviceUid: String

    override fun initData() {
        super.initData()
        setDarkStatusBar(false)
        // If the extra is missing, the uid falls back to an empty string, and that value is passed
        // on to inviteUser as it is.
        deviceUid = bundle.getString(Constant.KEY_FOR_DEVICE_UID, "")

    }

    override fun initUi() {
        super.initUi()
        setToolBarBg(R.color.al_47a6ff)
        setTitle(R.string.sd_text_for_share_device)
        setLeft1Content("", R.drawable.al_closestool_btn_back)
        findViewById<InputEditText>(R.id.et_account_container_for_invite_user).requestFocus()
    }

    override fun subscribeEvents() {
        // Only a true value acts here, so a false emission leaves the screen open for another try.
        vm.inviteUserMld.observe(this@ActivityForSDInviteUser, Observer { t ->
            if (t) {
                playToast(resources.getString(R.string.sd_text_for_share_successfully), 1)
                this@ActivityForSDInviteUser.finish()
            }
        })
    }

    override fun initListener() {
        findViewById<TextView>(R.id.tv_sure_btn_for_invite_user).setOnClickListener(this)
    }

    override fun clickResponse(view: View) {
        when (view) {
            // This compares the clicked view against the button found by id.
            findViewById<TextView>(R.id.tv_sure_btn_for_invite_user) -> {
                val account =
                    findViewById<InputEditText>(R.id.et_account_container_for_invite_user).text.toString().trim()
                if (!vm.checkAccount(account)) {
                    playToast(resources.getString(R.string.sd_text_for_error_user_account), 1)
                } else {
                    vm.inviteUser(account, deviceUid)
                }
            }
        }
    }

    override fun onRequestFailure(errorCode: Int, errorMsg: String) {
        // Each listed code shows its own string, and any other code shows no toast at all.
        when (errorCode) {
            28 -> playToast(getString(R.string.sd_text_for_share_yourself))
            1 -> playToast(getString(R.string.sd_text_for_share_failure))
            22 -> playToast(getString(R.string.sd_text_for_share_not_exist))
            69 -> playToast(getString(R.string.sd_text_for_share_exist))
        }
    }

    override fun loadLayoutRes(): Int = R.layout.activity_for_sd_invite_user
}
