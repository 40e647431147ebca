/*
 * Drives the WeChat OAuth flow for login and account binding, and reports each outcome through two
 * LiveData fields. invokeWx is the entry point: a login with no code either reuses the openId and
 * access token saved in SpUtils or starts authorization through WeiXinUtils, while a code is
 * traded for a token. The token feeds a user-info request, and an expired or invalid token
 * triggers a refresh call that re-enters the user-info step. Once user info succeeds, the flow
 * calls the app's own server to log in (then fetch the user) or to bind. newInstance must run
 * first, because it sets the shared context and Retrofit instance that every request uses.
 */
package iot.moershu.com.commonlib.wx

import android.content.Context
import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject

import iot.moershu.com.commonlib.R
import iot.moershu.com.commonlib.base.BaseViewModel
import iot.moershu.com.commonlib.base.CommonFormatCallBack
import iot.moershu.com.commonlib.utils.LogUtil
import iot.moershu.com.datalib.api.Api
import iot.moershu.com.datalib.entity.User
import iot.moershu.com.datalib.entity.UserToken
import iot.moershu.com.datalib.net.HttpRequestManager
import iot.moershu.com.datalib.net.HttpService
import iot.moershu.com.datalib.net.RetrofitFactory
import iot.moershu.com.datalib.utils.GlobalInfoManager
import iot.moershu.com.datalib.utils.GsonFactory
import iot.moershu.com.datalib.utils.SpUtils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

/**
 * The private constructor means instances come only from newInstance, which also prepares the
 * companion state the requests depend on.
 */
class WeXinVm private constructor() : BaseViewModel() {

    /**
     * Holds one of WX_LOGIN_SUCCESSFULLY, WX_LOGIN_NOT_BIND or WX_LOGIN_FAILED, and is set only
     * for the LOGIN tag.
     */
    val wxLoginResultMld = MutableLiveData<Int>()

    /**
     * Set to true only after the bind call succeeds, and to false on any failure along the BIND
     * path.
     */
    val wxBindWxResultMld = MutableLiveData<Boolean>()

    companion object {
        private const val wxBaseUrl = "https://api.weixin.qq.com/sns/"

        private const val WX_TOKEN = "oauth2/access_token"

        private const val WX_REFRESH_TOKEN = "oauth2/refresh_token"

        private const val WX_USER_INFO = "userinfo"

        const val WX_LOGIN_SUCCESSFULLY = 1

        const val WX_LOGIN_NOT_BIND = 2

        const val WX_LOGIN_FAILED = 3

        // LOGIN and BIND are the tags passed down every step, so each async callback knows which
        // LiveData to report to and which server call to make.
        const val LOGIN = "/WX_LOGIN"

        const val BIND = "/WX_BIND"

        // Both lateinit fields live in the companion, so each newInstance call overwrites them for
        // every existing instance, and a request made before the first call throws.
        private lateinit var retrofit: Retrofit

        private lateinit var context: Context

        fun newInstance(context: Context): WeXinVm {
            // Stored so getWxTokenByCode and refreshWxToken can read the app id and secret from
            // resources.
            this.context = context

            // 系统属性 moershu.wxBaseUrl（以 / 结尾）设置时，替代微信接口地址
            this.retrofit = RetrofitFactory.getInstance()
                .baseUrl(System.getProperty("moershu.wxBaseUrl") ?: wxBaseUrl)
                .numberNoChange()
                .create(context, true)

            return WeXinVm()
        }
    }

    /**
     * 微信API请求
     */
    private fun getRequest(api: String, parameter: Map<String, Any>, callback: Callback<JsonObject>) {
        // A new HttpService proxy is built for each call; the request runs asynchronously and the
        // result goes to the given callback.
        retrofit.create(HttpService::class.java)
            .comGetRequest(api, parameter, "").enqueue(callback)

    }

    /**
     * Tags other than LOGIN and BIND do nothing. BIND always expects a code, and code!! throws if
     * it is null.
     */
    fun invokeWx(code: String?, tag: String) {
        if (tag == LOGIN) {
            if (TextUtils.isEmpty(code)) {
                //没有code,还没收到微信返回消息
                showLoading(true)
                //先去看看SharePreference有没有微信的openId，如果有，直接获取用户信息，如果没有，发送微信授权
                if (!TextUtils.isEmpty(SpUtils.getString(WeiXinUtils.KEY_FOR_WX_OPEN_ID, "") ?: "")) {
                    // Passing null makes getWxUserInfo use the openId and access token saved in
                    // SpUtils rather than a fresh token.
                    getWxUserInfo(null, LOGIN)
                } else {
                    WeiXinUtils.authorizationLogin(LOGIN)
                }
            } else {
                //有code,直接去获取微信token,获取用户信息
                getWxTokenByCode(code!!, LOGIN)
            }
        } else if (tag == BIND) {
            //有code,直接去获取微信token,获取用户信息
            getWxTokenByCode(code!!, BIND)
        }
    }

    /**
     * Exchanges the authorization code for a token using the app id and secret; a valid token goes
     * straight to getWxUserInfo, and every other outcome reports failure for the tag.
     */
    private fun getWxTokenByCode(code: String, tag: String) {

        val map = HashMap<String, Any>()
        map["appid"] = context.resources.getString(R.string.wx_app_id)
        map["secret"] = context.resources.getString(R.string.wx_app_secret)
        map["code"] = code
        map["grant_type"] = "authorization_code"

        /**
         * 请求微信token
         */
        getRequest(WX_TOKEN, map, object : Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                wxRequestFailed(tag)
            }

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                LogUtil.i("获取微信token，result==>${response.code()}")
                if (response.isSuccessful && response.body() != null) {
                    // The body is turned back into a JSON string and parsed again to get a typed
                    // WxToken.
                    val wxToken = GsonFactory.getInstance().create().toJson(response.body())
                    val result: WxToken = GsonFactory.getInstance().create().fromJson(wxToken, WxToken::class.java)
                    // A token counts as valid only when openid is non-empty and errcode is below
                    // zero; both conditions are needed.
                    if (!TextUtils.isEmpty(result.openid) && result.errcode < 0) {
                        LogUtil.i("成功获取到微信的token信息！")
                        getWxUserInfo(result, tag)
                    } else {
                        wxRequestFailed(tag)
                    }
                } else {
                    //获取微信token失败
                    wxRequestFailed(tag)
                }
            }
        })
    }

    /**
     * Turns a failure into the right LiveData value for the tag, so callers see FAILED for login
     * and false for bind.
     */
    private fun wxRequestFailed(tag: String) {
        if (tag == LOGIN) {
            wxLoginResultMld.value = WX_LOGIN_FAILED
        } else if (tag == BIND) {
            wxBindWxResultMld.value = false
        }
    }

    /**
     * With a fresh token, each non-null field is saved to SpUtils for reuse on the next login with
     * no code. A null field leaves both the local value "" and the previously saved entry
     * unchanged.
     */
    private fun getWxUserInfo(wxToken: WxToken?, tag: String) {
        var wxOpenId = ""
        var wxAccessToken = ""
        if (wxToken == null) {
            wxOpenId = SpUtils.getString(WeiXinUtils.KEY_FOR_WX_OPEN_ID, "") ?: ""
            wxAccessToken = SpUtils.getString(WeiXinUtils.KEY_FOR_WX_ACCESS_TOKEN, "") ?: ""
        } else {
            wxToken.openid?.let {
                wxOpenId = it
                SpUtils.put(WeiXinUtils.KEY_FOR_WX_OPEN_ID, it)
            }
            wxToken.access_token?.let {
                wxAccessToken = it
                SpUtils.put(WeiXinUtils.KEY_FOR_WX_ACCESS_TOKEN, it)
            }
            wxToken.refresh_token?.let {
                SpUtils.put(WeiXinUtils.KEY_FOR_WX_REFRESH_TOKEN, it)
            }
        }

        //请求微信用户信息
        val map = HashMap<String, Any>()
        map["access_token"] = wxAccessToken
        map["openid"] = wxOpenId
        // Three outcomes: valid user info continues to the server call, an empty openid with a
        // timeout or invalid-token errcode leads to a refresh, and anything else fails.
        getRequest(WX_USER_INFO, map, object : Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                wxRequestFailed(tag)
            }

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                LogUtil.i("获取微信用户信息，result==>${response.body()}")
                if (response.isSuccessful && response.body() != null) {
                    val wxUser = GsonFactory.getInstance().create().toJson(response.body())
                    val result: WxUser = GsonFactory.getInstance().create().fromJson(wxUser, WxUser::class.java)
                    if (!TextUtils.isEmpty(result.openid) && result.errcode < 0) {
                        // The nickname is kept in WeiXinUtils so the login, user-fetch and bind
                        // steps can read it later without passing it along.
                        WeiXinUtils.wxNickName = result.nickname ?: ""
                        //成功获取微信信息！
                        if (tag == LOGIN) {
                            loginFromWx(wxOpenId, wxAccessToken)
                        } else if (tag == BIND) {
                            bindWechat(wxOpenId, wxAccessToken)
                        }
                    } else if (TextUtils.isEmpty(result.openid) && (result.errcode == WxToken.ACCESS_TOKEN_TIME_OUT
                                || result.errcode == WxToken.ACCESS_TOKEN_INVALID)
                    ) {
                        //accessToken过期或无效，刷新accessToken
                        refreshWxToken(tag)
                    } else {
                        wxRequestFailed(tag)
                    }
                } else {
                    wxRequestFailed(tag)
                }
            }
        })
    }

    //微信token过期,刷新微信token
    private fun refreshWxToken(tag: String) {
        // https://api.weixin.qq.com/sns/oauth2/refresh_token?appid={0}&grant_type=refresh_token&refresh_token={1}
        val map = HashMap<String, Any>()
        // Uses the refresh token saved by getWxUserInfo, or "" if nothing was saved.
        map["appid"] = context.resources.getString(R.string.wx_app_id)
        map["grant_type"] = "refresh_token"
        map["refresh_token"] = SpUtils.getString(WeiXinUtils.KEY_FOR_WX_REFRESH_TOKEN, "") ?: ""

        getRequest(WX_REFRESH_TOKEN, map, object : Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                refreshTokenFailed(tag)
            }

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                LogUtil.i("刷新微信token，result==>${response.code()}")
                if (response.isSuccessful && response.body() != null) {
                    if (response.isSuccessful && response.body() != null) {
                        val wxToken = GsonFactory.getInstance().create().toJson(response.body())
                        val result: WxToken = GsonFactory.getInstance().create().fromJson(wxToken, WxToken::class.java)
                        if (!TextUtils.isEmpty(result.openid) && result.errcode < 0) {
                            // A successful refresh goes back through getWxUserInfo, which saves
                            // the new tokens and retries the user-info request.
                            getWxUserInfo(result, tag)
                        } else {
                            refreshTokenFailed(tag)
                        }
                    } else {
                        //刷新token，获取微信token失败
                        refreshTokenFailed(tag)
                    }
                } else {
                    //刷新token，获取微信token失败
                    refreshTokenFailed(tag)
                }
            }
        })
    }

    /**
     * Clears all three saved WeChat values, so the next login with no code finds no openId and
     * starts a new authorization instead of reusing bad tokens.
     */
    private fun refreshTokenFailed(tag: String) {
        wxRequestFailed(tag)
        SpUtils.put(WeiXinUtils.KEY_FOR_WX_OPEN_ID, "")
        SpUtils.put(WeiXinUtils.KEY_FOR_WX_ACCESS_TOKEN, "")
        SpUtils.put(WeiXinUtils.KEY_FOR_WX_REFRESH_TOKEN, "")
    }


    /**
     * Logs in to the app's server with the WeChat openId and access token. On success it saves the
     * server's tokens, then loads the user before reporting success.
     */
    private fun loginFromWx(openId: String, wxAccessToken: String) {
        val map = HashMap<String, Any>()
        map["thirdId"] = openId
        map["thirdToken"] = wxAccessToken
        map["type"] = 2
        map["userType"] = 2

        map["companyId"] = "YOUR_COMPANY_ID"

        val nickName: String = WeiXinUtils.wxNickName
        map["thirdName"] = nickName

        HttpRequestManager.postRequest(Api.THIRD_LOGIN, map,
            object : CommonFormatCallBack<UserToken>(this@WeXinVm) {
                override fun onSuccess(data: UserToken?) {
                    data?.token?.let {
                        // The access and refresh tokens are saved before getUserInfo runs, so that
                        // request follows the login that produced them.
                        SpUtils.setAccessToken(it)
                    }
                    data?.refresh_token?.let {
                        SpUtils.setRefreshToken(it)
                    }
                    getUserInfo()
                }

                override fun onFailure(code: Int, error: String?) {
                    // Server code 60 is reported as WX_LOGIN_NOT_BIND, without the base class's
                    // failure handling. Any other code passes through super.onFailure and ends as
                    // WX_LOGIN_FAILED.
                    if (60 == code) {
                        wxLoginResultMld.value = WX_LOGIN_NOT_BIND
                    } else {
                        super.onFailure(code, error)
                        wxLoginResultMld.value = WX_LOGIN_FAILED
                    }
                }
            })
    }

    /**
     * 修改用户昵称
     * @param newName
     */
    fun modifyWxNickName(newName: String) {
        // If no user is cached, the request is sent with an empty userId.
        val map = HashMap<String, Any>()
        val userId = GlobalInfoManager.getUser()?.userId ?: ""
        map["userId"] = userId
        map["nickName"] = newName
        HttpRequestManager.postRequest(Api.MODIFY_WX_NICKNAME, map, object : CommonFormatCallBack<Any>(
            this@WeXinVm
        ) {
            override fun onSuccess(data: Any?) {
            }

            override fun onFailure(code: Int, error: String?) {
            }
        })
    }

    /**
     * 获取用户信息
     */
    private fun getUserInfo() {
        // Sends an empty body. It runs only after loginFromWx succeeds, and it reports the final
        // login result.
        val map = HashMap<String, Any>()
        HttpRequestManager.postRequest(Api.GET_USER_INFO, map, object : CommonFormatCallBack<User>(
            this@WeXinVm
        ) {
            override fun onSuccess(data: User?) {
                super.onSuccess(data)
                // The user is cached first, so the nickname update on the next lines changes the
                // object just stored.
                GlobalInfoManager.setUser(data)
                //成功登录，修改用户昵称
                if (!TextUtils.isEmpty(WeiXinUtils.wxNickName)) {
                    modifyWxNickName(WeiXinUtils.wxNickName)
                    GlobalInfoManager.getUser()?.userName = WeiXinUtils.wxNickName
                }
                wxLoginResultMld.value = WX_LOGIN_SUCCESSFULLY
            }

            override fun onFailure(code: Int, error: String?) {
                super.onFailure(code, error)
                wxLoginResultMld.value = WX_LOGIN_FAILED
            }
        })
    }

    /**
     * 绑定微信访问接口
     * @param openId
     * @param accessToken
     */
    private fun bindWechat(openId: String, accessToken: String) {
        // Uses the same fields as loginFromWx apart from companyId, but sends them to the bind
        // endpoint.
        val map = HashMap<String, Any>()
        map["thirdId"] = openId
        map["thirdToken"] = accessToken
        map["type"] = 2
        map["userType"] = 2
        val nickName: String = WeiXinUtils.wxNickName
        map["thirdName"] = nickName

        HttpRequestManager.postRequest(
            Api.BIND_WECHAT_VT, map,
            object : CommonFormatCallBack<Any>(this@WeXinVm) {
                override fun onSuccess(data: Any?) {
                    super.onSuccess(data)
                    // After binding, the nickname is sent to the server and copied into the cached
                    // user without checking for an empty value, and the openId is recorded as the
                    // bound third-party id.
                    modifyWxNickName(WeiXinUtils.wxNickName)
                    GlobalInfoManager.getUser()?.userName = WeiXinUtils.wxNickName
                    WeiXinUtils.wxThirdID = openId
                    wxBindWxResultMld.value = true
                }

                override fun onFailure(code: Int, error: String?) {
                    super.onFailure(code, error)
                    wxBindWxResultMld.value = false
                }
            })
    }


}
