/*
 * Drives registration, login, WeChat binding and password or account changes. Each one posts a
 * parameter map through HttpRequestManager and reports its outcome through Boolean LiveData
 * fields. Registration chains into toLogin, which stores the returned tokens, optionally binds
 * WeChat, then requests user info and starts the TCP login. The getUserInfo response is what
 * finally sets autoLoginMld. Each password parameter is sent as AppUtils.getMD5 of the plain text.
 * Global user state lives in GlobalInfoManager, and the stored account and tokens live in SpUtils;
 * the success callbacks update both.
 */
package iot.moershu.com.userlib.vm

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import iot.moershu.com.commonlib.base.BaseViewModel
import iot.moershu.com.commonlib.base.CommonFormatCallBack
import iot.moershu.com.commonlib.utils.AppUtils
import iot.moershu.com.commonlib.utils.VerifyUtils
import iot.moershu.com.commonlib.wx.WeiXinUtils
import iot.moershu.com.datalib.api.Api
import iot.moershu.com.datalib.entity.User
import iot.moershu.com.datalib.entity.UserToken
import iot.moershu.com.datalib.net.HttpRequestManager
import iot.moershu.com.datalib.tcp.TcpCouldManager
import iot.moershu.com.datalib.utils.GlobalInfoManager
import iot.moershu.com.datalib.utils.SpUtils

class PasswordVm : BaseViewModel() {
    /**
     * Set true by toRegister only when no WeChat bind follows the registration.
     */
    val registerMld = MutableLiveData<Boolean>()
    /**
     * Becomes true once user info is fetched, and false when either login or the user info request
     * fails.
     */
    val autoLoginMld = MutableLiveData<Boolean>()
    val forgetPasswordMld = MutableLiveData<Boolean>()
    val modifyPasswordMld = MutableLiveData<Boolean>()
    val modifyAccountMld = MutableLiveData<Boolean>()
    val bindAccountMld = MutableLiveData<Boolean>()

    fun checkPassword(password: String): Boolean {
        return VerifyUtils.checkPassword(password)
    }


    fun toRegister(account: String, password: String, code: String, needBind: Boolean) {
        showLoading(true)
        val map = HashMap<String, Any>()
        // A mobile number is sent as phone and anything else as email; the same test picks
        // checkEmail below, 0 for phone and 1 for email.
        if(VerifyUtils.isMobileNumber(account)) {
            map["phone"] = account
        } else {
            map["email"] = account
        }

        map["password"] = AppUtils.getMD5(password)
        map["userType"] = 2
        map["registerType"] = 0
        map["companyId"] = "YOUR_COMPANY_ID"
        map["code"] = code
        map["checkEmail"] = if(VerifyUtils.isMobileNumber(account)) 0 else 1
        // The user name comes from the WeChat nickname, not from the account.
        map["userName"] = WeiXinUtils.wxNickName
        HttpRequestManager.postRequest(Api.REGISTER, map, object : CommonFormatCallBack<Any>(this) {
            override fun onSuccess(data: Any?) {
                SpUtils.account = account
                // With needBind, the screen learns of completion through bindAccountMld and
                // autoLoginMld instead of registerMld.
                if (!needBind) {
                    registerMld.value = true
                }
                // Passes the plain password, because toLogin hashes it itself; passing the hash
                // would double-hash it.
                toLogin(account, password, needBind)
            }
        })
    }

    /**
     * Binds the WeChat identity saved in SpUtils to this account, sending an empty string when the
     * open id or token is absent. Only bindAccountMld is set, on success.
     */
    internal fun bindWx(account: String, password: String) {
        val map = HashMap<String, Any>()
        map["thirdId"] = SpUtils.getString(WeiXinUtils.KEY_FOR_WX_OPEN_ID, "")?: ""
        map["thirdToken"] = SpUtils.getString(WeiXinUtils.KEY_FOR_WX_ACCESS_TOKEN, "")?: ""
        map["type"] = 2
        map["userType"] = 2
        map["companyId"] = "YOUR_COMPANY_ID"
        map["userName"] = account
        map["password"] = AppUtils.getMD5(password)
        map["thirdName"] = WeiXinUtils.wxNickName
        HttpRequestManager.postRequest(Api.BIND_WECHAT_VP, map, object : CommonFormatCallBack<Any>(this) {
            override fun onSuccess(data: Any?) {
                bindAccountMld.value = true
            }
        })
    }

    /**
     * Both callbacks are overridden with empty bodies and no super call, so the result is ignored
     * and no base handling runs.
     */
    private fun modifyWxNickName(newName: String) {
        val map = HashMap<String, Any>()
        // Falls back to an empty userId when no global user is set.
        map["userId"] = GlobalInfoManager.getUser()?.userId ?: ""
        map["nickName"] = newName
        HttpRequestManager.postRequest(Api.MODIFY_WX_NICKNAME, map, object : CommonFormatCallBack<Any>(this) {
            override fun onFailure(code: Int, error: String?) {
            }

            override fun onSuccess(data: Any?) {
            }
        })
    }


    /**
     * Does not call showLoading(true) itself. Registration reaches it with loading already shown.
     */
    fun toLogin(account: String, password: String, needBind: Boolean) {
        val map = HashMap<String, Any>()
        map["userName"] = account
        map["password"] = AppUtils.getMD5(password)
        map["companyId"] = "YOUR_COMPANY_ID"
        HttpRequestManager.postRequest(Api.LOGIN, map, object : CommonFormatCallBack<UserToken>(this) {
            override fun onSuccess(data: UserToken?) {
                // A null response leaves the stored tokens untouched, and null token fields are
                // stored as empty strings.
                if (data != null) {
                    SpUtils.accessToken = data.token ?: ""
                    SpUtils.refreshToken = data.refresh_token ?: ""
                }
                // bindWx and getUserInfo are started one after the other without waiting, so their
                // responses can arrive in either order.
                if (needBind) {
                    bindWx(account, password)
                }
                getUserInfo()
                // The TCP login starts right away, before the user info response has arrived.
                TcpCouldManager.tcpLogin()
            }

            override fun onFailure(code: Int, error: String?) {
                super.onFailure(code, error)
                // Only failure is reported here; success is left to getUserInfo.
                autoLoginMld.value = false
            }
        })
    }

    /**
     * Sends an empty map, stores the returned user globally and then signals login completion.
     */
    internal fun getUserInfo() {
        val map = HashMap<String, Any>()
        HttpRequestManager.postRequest(Api.GET_USER_INFO, map, object : CommonFormatCallBack<User>(this) {
            override fun onSuccess(data: User?) {
                super.onSuccess(data)
                GlobalInfoManager.setUser(data)
                // With a WeChat nickname, the server nickname is updated and the local userName is
                // overwritten at once, without waiting for that request.
                if (!TextUtils.isEmpty(WeiXinUtils.wxNickName)) {
                    modifyWxNickName(WeiXinUtils.wxNickName)
                    GlobalInfoManager.getUser()?.userName = WeiXinUtils.wxNickName

                }
                // Reported true even when the returned user was null.
                autoLoginMld.value = true
            }

            override fun onFailure(code: Int, error: String?) {
                super.onFailure(code, error)
                autoLoginMld.value = false
            }
        })
    }

    /**
     * Resets the password using a verification code; only success is published.
     */
    fun forgetPassword(account: String, password: String, code: String) {
        showLoading(true)
        val map = HashMap<String, Any>()
        map["userName"] = account
        map["password"] = AppUtils.getMD5(password)
        map["code"] = code
        map["companyId"] = "YOUR_COMPANY_ID"
        map["visiteType"] = 1
        HttpRequestManager.postRequest(Api.FORGET_PASSWORD, map, object : CommonFormatCallBack<Any>(this) {
            override fun onSuccess(data: Any?) {
                super.onSuccess(data)
                forgetPasswordMld.value = true
            }
        })
    }

    /**
     * Unlike forgetPassword, this request carries no companyId.
     */
    fun modifyPassword(account: String, password: String, code: String) {
        showLoading(true)
        val map = HashMap<String, Any>()
        map["userName"] = account
        map["password"] = AppUtils.getMD5(password)
        map["code"] = code
        map["visiteType"] = 1
        HttpRequestManager.postRequest(Api.MODIFY_PASSWORD, map, object : CommonFormatCallBack<Any>(this) {
            override fun onSuccess(data: Any?) {
                super.onSuccess(data)
                modifyPasswordMld.value = true
            }
        })
    }

    /**
     * Requires a logged-in user: the !! throws if GlobalInfoManager holds none. The map allows
     * null values for the userId.
     */
    fun modifyAccount(account: String, password: String, code: String) {
        showLoading(true)
        val map = HashMap<String, Any?>()
        map["userId"] = GlobalInfoManager.getUser()!!.userId
        map["userName"] = account
        map["code"] = code
        map["password"] = AppUtils.getMD5(password)
        HttpRequestManager.postRequest(Api.MODIFY_ACCOUNT_BYCODE, map, object : CommonFormatCallBack<Any>(this) {
            override fun onSuccess(data: Any?) {
                super.onSuccess(data)
                // Updates phone for a mobile number and email otherwise, using the same test as
                // registration.
                if(VerifyUtils.isMobileNumber(account)) {
                    GlobalInfoManager.getUser()!!.phone = account
                } else {
                    GlobalInfoManager.getUser()!!.email = account
                }
                // Remembers the new account so later logins use it.
                SpUtils.account = account
                modifyAccountMld.value = true
            }
        })
    }

}
