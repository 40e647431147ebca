/*
 * Checks and requests verification codes through HttpRequestManager. Both requests send the
 * account, the company id, loginType 3 and a code type derived from the caller's operate type.
 * Success is published through verifyCodeMld or resendVerificationCodeMld. getVerifyCodeType does
 * the translation, so the same operate constants work for both requests.
 */
package iot.moershu.com.userlib.vm

import androidx.lifecycle.MutableLiveData
import iot.moershu.com.commonlib.base.BaseViewModel
import iot.moershu.com.commonlib.base.CommonFormatCallBack
import iot.moershu.com.datalib.api.Api
import iot.moershu.com.datalib.net.HttpRequestManager
import iot.moershu.com.userlib.utils.UlConstant.OPERATE_TYPE_FOR_FORGET_PASSWORD
import iot.moershu.com.userlib.utils.UlConstant.OPERATE_TYPE_FOR_FP_FROM_MODIFY_ACCOUNT
import iot.moershu.com.userlib.utils.UlConstant.OPERATE_TYPE_FOR_MODIFY_ACCOUNT
import iot.moershu.com.userlib.utils.UlConstant.OPERATE_TYPE_FOR_MODIFY_PASSWORD

class VerificationCodeVm : BaseViewModel() {
    /**
     * Set true only when the server accepts the code.
     */
    val verifyCodeMld = MutableLiveData<Boolean>()
    val resendVerificationCodeMld = MutableLiveData<Boolean>()


    /**
     * Shows loading, then checks the code for the given operate type; failure does not touch
     * verifyCodeMld.
     */
    fun verifyCode(account: String, code: String, operateType: Int) {
        showLoading(true)
        val map = HashMap<String, Any>()
        map["userName"] = account
        map["code"] = code
        map["companyId"] = "YOUR_COMPANY_ID"
        map["loginType"] = 3
        map["type"] = getVerifyCodeType(operateType)
        HttpRequestManager.postRequest(Api.CHECK_VERIFICATION_CODE, map, object : CommonFormatCallBack<Any>(this) {
            override fun onSuccess(data: Any?) {
                super.onSuccess(data)
                verifyCodeMld.value = true
            }
        })
    }

    /**
     * Asks the server to send a new code for the account.
     */
    fun resendVerificationCode(account: String, operateType: Int) {
        showLoading(true)
        val map = HashMap<String, Any>()
        map["userName"] = account
        map["companyId"] = "YOUR_COMPANY_ID"
        map["loginType"] = 3
        map["type"] = getVerifyCodeType(operateType)
        HttpRequestManager.postRequest(Api.GET_VERIFICATION_CODE, map, object : CommonFormatCallBack<Any>(this) {
            override fun onSuccess(data: Any?) {
                super.onSuccess(data)
                resendVerificationCodeMld.value = true
            }
        })
    }

    // Maps the caller's operate type to the code type expected by the server
    private fun getVerifyCodeType(operateType: Int): Int {
        // Unmatched operate types send 0. Forget password and FP from modify account both map to
        // 2, so the server treats them alike.
        var verifyCodeType = 0
        when (operateType) {
            OPERATE_TYPE_FOR_FORGET_PASSWORD -> verifyCodeType = 2
            OPERATE_TYPE_FOR_MODIFY_PASSWORD -> verifyCodeType = 1
            OPERATE_TYPE_FOR_MODIFY_ACCOUNT -> verifyCodeType = 3
            OPERATE_TYPE_FOR_FP_FROM_MODIFY_ACCOUNT -> verifyCodeType = 2
        }
        return verifyCodeType
    }

}
