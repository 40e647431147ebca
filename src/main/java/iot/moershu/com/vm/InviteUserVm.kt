/*
 * Checks an account and shares a device with it. checkAccount accepts any value that passes the
 * email or mobile number check. inviteUser turns on loading and posts the account, the device uid
 * and two notify flags. On success it sets inviteUserMld to true.
 */
package iot.moershu.com.vm

import androidx.lifecycle.MutableLiveData
import iot.moershu.com.commonlib.base.BaseViewModel
import iot.moershu.com.commonlib.base.CommonFormatCallBack
import iot.moershu.com.commonlib.utils.VerifyUtils
import iot.moershu.com.datalib.api.Api
import iot.moershu.com.datalib.net.HttpRequestManager

class InviteUserVm : BaseViewModel() {

    val inviteUserMld = MutableLiveData<Boolean>()

    /**
     * Same rule as FeedbackVm.isContactWay: email or mobile number.
     */
    fun checkAccount(account: String): Boolean {
        return VerifyUtils.isEmail(account) || VerifyUtils.isMobileNumber(account)
    }

    fun inviteUser(account: String, deviceUid: String) {
        showLoading(true)
        val param = HashMap<String, Any>()
        param["userName"] = account
        param["uid"] = deviceUid
        // Notify flags are fixed: 0 for notifyDevice and 1 for notifyApp.
        param["notifyDevice"] = 0
        param["notifyApp"] = 1

        HttpRequestManager.postRequest(
            Api.MANAGER_SHARE_DEVICE,
            param,
            object : CommonFormatCallBack<Any?>(this) {
                override fun onSuccess(data: Any?) {
                    super.onSuccess(data)
                    inviteUserMld.value = true
                }

            }
        )
    }

}
