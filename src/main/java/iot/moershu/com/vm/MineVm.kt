/*
 * Handles logout and the linked Wx account on the user's profile. loginOut sends a GET request; on
 * success it logs out of the cloud manager and clears the saved password and tokens. It also drops
 * the global user and device list and blanks the three stored Wx keys. getWechatInfo stores the
 * first linked account's name and id in WeiXinUtils and posts the name to wechatNameValue.
 * unbindWechat sends the stored wxThirdID, so getWechatInfo must have run first to fill it. On
 * success it clears the nickname on the server and the local Wx keys, then reports the result
 * through unbindWxResultMld.
 */
package iot.moershu.com.vm

import androidx.lifecycle.MutableLiveData
import com.velrivik.lib.tsmart.interfaces.TSmartTcp
import iot.moershu.com.commonlib.base.BaseViewModel
import iot.moershu.com.commonlib.base.CommonFormatCallBack
import iot.moershu.com.commonlib.wx.WeiXinUtils
import iot.moershu.com.datalib.api.Api
import iot.moershu.com.datalib.entity.ThirdInfo
import iot.moershu.com.datalib.net.HttpRequestManager
import iot.moershu.com.datalib.utils.GlobalInfoManager
import iot.moershu.com.datalib.utils.SpUtils

class MineVm : BaseViewModel() {

    /**
     * Set to true only after a successful logout request.
     */
    val loginOutMld = MutableLiveData<Boolean>()
    /**
     * True after a successful unbind and false after a failed one.
     */
    val unbindWxResultMld = MutableLiveData<Boolean>()

    /**
     * Filled with postValue, so it receives the nickname from getWechatInfo even when called off
     * the main thread.
     */
    val wechatNameValue = MutableLiveData<String>()

    fun loginOut() {
        showLoading(true)

        val param = HashMap<String, Any>()
        HttpRequestManager.getRequest(
            Api.LOGIN_OUT,
            param,
            object : CommonFormatCallBack<Any>(this) {
                override fun onSuccess(data: Any?) {
                    super.onSuccess(data)
                    loginOutMld.value = true

                    // Local cleanup below happens only after the server confirms logout; a failed
                    // request keeps the session and stored credentials.
                    TSmartTcp.getCloudManager().cloudLogout()

                    SpUtils.password = ""
                    SpUtils.accessToken = ""
                    SpUtils.refreshToken = ""

                    // Clearing the shared device list stops a next user from seeing the previous
                    // user's devices.
                    GlobalInfoManager.user = null
                    GlobalInfoManager.deviceList.clear()
                    SpUtils.put(WeiXinUtils.KEY_FOR_WX_OPEN_ID, "")
                    SpUtils.put(WeiXinUtils.KEY_FOR_WX_ACCESS_TOKEN, "")
                    SpUtils.put(WeiXinUtils.KEY_FOR_WX_REFRESH_TOKEN, "")
                }

            }
        )
    }

    /**
     * Sends an empty nickname for the current user, or an empty userId when no user is loaded; it
     * is called only after a successful unbind.
     */
    private fun modifyWxNickName() {
        val param = HashMap<String, Any>()
        param["userId"] = GlobalInfoManager.user?.userId ?: ""
        param["nickName"] = ""
        HttpRequestManager.postRequest(
            Api.MODIFY_WX_NICKNAME,
            param,
            object : CommonFormatCallBack<Any?>(this) {
                override fun onSuccess(data: Any?) {
                }

                override fun onFailure(code: Int, error: String?) {

                }
            })
    }

    fun getWechatInfo() {
        val param = HashMap<String, Any>()
        HttpRequestManager.postRequest(Api.GET_WECHAT_INFO, param,
            object : CommonFormatCallBack<ArrayList<ThirdInfo>>(this) {
                override fun onSuccess(data: ArrayList<ThirdInfo>?) {
                    super.onSuccess(data)
                    // An empty list clears both values. The else branch covers null data, where
                    // the safe calls store null, and a non-empty list, where only the first entry
                    // counts. For example, with [A, B] only A's name and id are stored.
                    if (data != null && data.size == 0) {
                        WeiXinUtils.wxNickName = ""
                        WeiXinUtils.wxThirdID = ""
                    } else {
                        WeiXinUtils.wxNickName = data?.get(0)?.thirdName
                        WeiXinUtils.wxThirdID = data?.get(0)?.thirdId
                    }
                    wechatNameValue.postValue(WeiXinUtils.wxNickName)
                }

                // A failure is treated as no linked account, so both values are cleared and the
                // empty name is posted.
                override fun onFailure(code: Int, error: String?) {
                    super.onFailure(code, error)
                    WeiXinUtils.wxNickName = ""
                    WeiXinUtils.wxThirdID = ""
                    wechatNameValue.postValue(WeiXinUtils.wxNickName)
                }

            })
    }

    /**
     * Relies on WeiXinUtils.wxThirdID having been set by getWechatInfo.
     */
    fun unbindWechat() {
        showLoading(true)
        val param = HashMap<String, Any>()
        param["thirdId"] = WeiXinUtils.wxThirdID
        HttpRequestManager.postRequest(
            Api.UNBIND_WECHAT,
            param,
            object : CommonFormatCallBack<Any>(this) {
                override fun onSuccess(data: Any?) {
                    super.onSuccess(data)
                    // The nickname reset is sent without waiting for a result, and the local keys
                    // are cleared straight after.
                    modifyWxNickName()
                    SpUtils.put(WeiXinUtils.KEY_FOR_WX_OPEN_ID, "")
                    SpUtils.put(WeiXinUtils.KEY_FOR_WX_ACCESS_TOKEN, "")
                    SpUtils.put(WeiXinUtils.KEY_FOR_WX_REFRESH_TOKEN, "")
                    unbindWxResultMld.value = true
                }

                override fun onFailure(code: Int, error: String?) {
                    // Posting false lets the screen show that the unbind failed.
                    unbindWxResultMld.value = false
                }

            }
        )
    }

}
