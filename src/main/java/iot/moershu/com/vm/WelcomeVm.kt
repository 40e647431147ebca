/*
 * Checks on the welcome screen whether a stored session still works by fetching the user profile.
 * On success the profile goes into GlobalInfoManager, autoLoginMld becomes true and a TCP login
 * follows. On failure autoLoginMld becomes false, so each attempt posts exactly one answer.
 */
package iot.moershu.com.vm

import androidx.lifecycle.MutableLiveData
import iot.moershu.com.commonlib.base.BaseViewModel
import iot.moershu.com.commonlib.base.CommonFormatCallBack
import iot.moershu.com.datalib.api.Api
import iot.moershu.com.datalib.entity.User
import iot.moershu.com.datalib.net.HttpRequestManager
import iot.moershu.com.datalib.tcp.TcpCouldManager
import iot.moershu.com.datalib.utils.GlobalInfoManager

class WelcomeVm : BaseViewModel() {
    val autoLoginMld: MutableLiveData<Boolean> = MutableLiveData()

    fun autoLogin() {
        getUserInfo()
    }

    private fun getUserInfo() {
        useServiceRemind = false
        val params = HashMap<String, Any>()
        HttpRequestManager.postRequest(
            Api.GET_USER_INFO,
            params,
            object : CommonFormatCallBack<User>(this) {
                override fun onSuccess(data: User?) {
                    super.onSuccess(data)
                    // The user is stored before autoLoginMld changes and before tcpLogin runs, so
                    // code reacting to either can already read it.
                    GlobalInfoManager.user = data
                    autoLoginMld.value = true
                    TcpCouldManager.tcpLogin()
                }

                override fun onFailure(code: Int, error: String?) {
                    super.onFailure(code, error)
                    autoLoginMld.value = false
                }
            })
    }
}
