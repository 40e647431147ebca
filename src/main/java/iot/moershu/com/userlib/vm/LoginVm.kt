/*
 * Handles the password login flow. login hashes the password and posts the credentials. On success
 * it stores the returned tokens and account, then calls getUserInfo and starts the TCP login.
 * getUserInfo saves the fetched user globally and only then posts true to loginResultMld, so
 * observers see success after the profile is loaded.
 */
package iot.moershu.com.userlib.vm

import androidx.lifecycle.MutableLiveData

import iot.moershu.com.commonlib.base.BaseViewModel
import iot.moershu.com.commonlib.base.CommonFormatCallBack
import iot.moershu.com.commonlib.utils.AppUtils
import iot.moershu.com.commonlib.utils.VerifyUtils
import iot.moershu.com.datalib.api.Api
import iot.moershu.com.datalib.entity.User
import iot.moershu.com.datalib.entity.UserToken
import iot.moershu.com.datalib.net.HttpRequestManager
import iot.moershu.com.datalib.tcp.TcpCouldManager
import iot.moershu.com.datalib.utils.GlobalInfoManager
import iot.moershu.com.datalib.utils.SpUtils

class LoginVm: BaseViewModel() {
    /**
     * Posted true once user info is loaded; this class never posts false to it.
     */
    val loginResultMld = MutableLiveData<Boolean>()
    /**
     * 校验输入的账号
     */
    fun checkAccount(account: String):Boolean{
        //校验账号是否属于手机号或者邮箱
        return VerifyUtils.isEmail(account) || VerifyUtils.isMobileNumber(account)
    }

    /**
     * 校验输入的密码
     */
    fun checkPassword(password: String):Boolean{
        //校验密码规则
        return VerifyUtils.checkPassword(password)
    }

    /**
     * 登录
     */
    fun login(account: String, password: String){
        showLoading(true)
        val params = HashMap<String, Any>()
        params.put("userName", account)
        // The password is sent only as its MD5 digest.
        params.put("password", AppUtils.getMD5(password))
        params.put("companyId", "YOUR_COMPANY_ID")
        HttpRequestManager.postRequest(Api.LOGIN, params,
                object : CommonFormatCallBack<UserToken>(this@LoginVm){
                    override fun onSuccess(data: UserToken?) {
                        if(null != data){
                            // A missing token or refresh token is stored as an empty string, so
                            // the saved values are never null.
                            SpUtils.accessToken = if(null == data.token) "" else data.token!!
                            SpUtils.refreshToken = if(null == data.refresh_token) "" else data.refresh_token!!
                        }
                        // The account is saved even when data is null.
                        SpUtils.account = account
                        getUserInfo()
                        //Tcp登录
                        TcpCouldManager.tcpLogin()
                    }
                })
    }

    /**
     * 获取用户信息
     */
    internal fun getUserInfo(){
        val params = HashMap<String, Any>()
        HttpRequestManager.postRequest(Api.GET_USER_INFO, params,
                object : CommonFormatCallBack<User>(this@LoginVm){
                    override fun onSuccess(data: User?) {
                        // This is the only place in this class that sets loginResultMld, and it
                        // only ever sets it to true.
                        super.onSuccess(data)
                        GlobalInfoManager.user = data
                        loginResultMld.value = true
                    }
                })

    }
}
