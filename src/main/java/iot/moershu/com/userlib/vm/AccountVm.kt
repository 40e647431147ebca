/*
 * Validates accounts and requests verification codes from the server. sendVerificationCode shows
 * loading, turns the caller's operation type into the request's type field through
 * getVerifyCodeType, and posts the request. Observers of sendVerificationCodeMld get true on
 * success and false only for the code-13 failure during account binding. Every other failure goes
 * to the base callback.
 */
package iot.moershu.com.userlib.vm

import androidx.lifecycle.MutableLiveData

import iot.moershu.com.commonlib.base.BaseViewModel
import iot.moershu.com.commonlib.base.CommonFormatCallBack
import iot.moershu.com.commonlib.utils.VerifyUtils
import iot.moershu.com.datalib.api.Api
import iot.moershu.com.datalib.net.HttpRequestManager
import iot.moershu.com.userlib.utils.UlConstant.OPERATE_TYPE_FOR_BIND_ACCOUNT
import iot.moershu.com.userlib.utils.UlConstant.OPERATE_TYPE_FOR_FORGET_PASSWORD
import iot.moershu.com.userlib.utils.UlConstant.OPERATE_TYPE_FOR_FP_FROM_MODIFY_ACCOUNT
import iot.moershu.com.userlib.utils.UlConstant.OPERATE_TYPE_FOR_MODIFY_ACCOUNT
import iot.moershu.com.userlib.utils.UlConstant.OPERATE_TYPE_FOR_MODIFY_PASSWORD

class AccountVm : BaseViewModel(){
    /**
     * Holds the outcome of the latest code request; nothing is posted here for failures handled by
     * the base callback.
     */
    val sendVerificationCodeMld = MutableLiveData<Boolean>()
    /**
     * 校验输入的账号
     */
    fun checkAccount(account: String):Boolean{
        //校验账号是否属于手机号或者邮箱
        return VerifyUtils.isEmail(account) || VerifyUtils.isMobileNumber(account)
    }

    /**
     * 发送验证码
     * @param account 账号
     * @param operateType 操作类型
     */
    fun sendVerificationCode(account: String, operateType: Int){
        showLoading(true)
        val params = HashMap<String, Any>()
        params.put("userName", account)
        params.put("companyId", "YOUR_COMPANY_ID")
        params.put("loginType", 3)
        // For example, a forget-password request sends type 2, the same as a forget-password
        // started from modify-account.
        params.put("type", getVerifyCodeType(operateType))
        HttpRequestManager.postRequest(Api.GET_VERIFICATION_CODE, params,
                object : CommonFormatCallBack<Any>(this) {
                    override fun onSuccess(data: Any?) {
                        super.onSuccess(data)
                        sendVerificationCodeMld.value = true
                    }

                    override fun onFailure(code: Int, error: String?) {
                        // Code 13 leaves the normal error path only for binding: loading is hidden
                        // by hand here and false is posted so the screen can react, while the same
                        // code for any other operation goes to super.
                        if(13 == code && operateType == OPERATE_TYPE_FOR_BIND_ACCOUNT){
                            showLoading(false)
                            sendVerificationCodeMld.value = false
                        }else{
                            super.onFailure(code, error)
                        }
                    }
                })
    }

    /**
     * 将操作类型转换为验证码接口的 type 参数
     */
    private fun getVerifyCodeType(operateType: Int): Int {
        // Any operation type without a branch here yields 0.
        return when(operateType){
            OPERATE_TYPE_FOR_FORGET_PASSWORD->2
            OPERATE_TYPE_FOR_MODIFY_PASSWORD->1
            OPERATE_TYPE_FOR_MODIFY_ACCOUNT->3
            OPERATE_TYPE_FOR_FP_FROM_MODIFY_ACCOUNT->2
            else->0
        }
    }
}
