/*
 * Wraps a Retrofit callback so that each response envelope is parsed into the subclass's type T
 * before success or failure is reported. The type T comes from the concrete subclass's generic
 * superclass when the callback is built, and onResponse passes each reply to onFormatData. That
 * method checks the HTTP result, then the envelope status. Status 17 runs a token refresh and
 * replays the original call through HttpRequestManager. Status 49 and a failed refresh both
 * broadcast an intent and wipe the stored credentials, user and device list.
 */
package iot.moershu.com.datalib.net

import android.content.Intent

import com.google.gson.internal.`$Gson$Types`

import iot.moershu.com.datalib.R
import iot.moershu.com.datalib.api.Api
import iot.moershu.com.datalib.entity.UserToken
import iot.moershu.com.datalib.tcp.TcpCouldManager
import iot.moershu.com.datalib.utils.DtLogUtil
import iot.moershu.com.datalib.utils.EnvUtils
import iot.moershu.com.datalib.utils.GlobalInfoManager
import iot.moershu.com.datalib.utils.GsonFactory
import iot.moershu.com.datalib.utils.SpUtils

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 设备控制类－数据解析公共类
 */
abstract class HttpFormatCallback<T> : Callback<HttpResponse> {

    //泛型真实类型
    private val mType: Type = getSuperclassTypeParameter(javaClass)

    //解析成功处理
    abstract fun onSuccess(data: T?)

    //解析成功处理(有返回，同时请求失败)
    open fun onFailure(t: T?, code: Int, error: String?) {}

    //失败处理
    abstract fun onFailure(code: Int, error: String?)

    /**
     * The error text is checked for "timeout" to choose the code: a timeout reports -1 with the
     * time-out string, and any other transport error reports -2 with the no-network string.
     */
    override fun onFailure(action: Call<HttpResponse>, t: Throwable) {
        if (t.toString().contains("timeout")) {
            this.onFailure(-1, HttpRequestManager.context.resources.getString(R.string.load_time_out))
        } else {
            this.onFailure(-2, HttpRequestManager.context.resources.getString(R.string.load_not_net))
        }
        DtLogUtil.e("okHttp", "${action.request().url().encodedPath()}->request failed：\n" +
                "error code：-1\n" +
                "error message：$t")
    }

    override fun onResponse(call: Call<HttpResponse>, response: Response<HttpResponse>) {
        onFormatData(call, response)
    }

    /**
     * 获取Class实例对应的直接超类的Type
     */
    private fun getSuperclassTypeParameter(subclass: Class<*>): Type {
        // For a subclass written as object : HttpFormatCallback<UserToken>(), this is
        // HttpFormatCallback<UserToken>, so mType becomes UserToken.
        val superclass = subclass.genericSuperclass
        if (superclass is Class<*>) {
            //no type argument given, fall back to Any
            return Any::class.java
        }
        // Only the first type argument is read, and the non-null assertion throws if the
        // superclass is neither a Class nor parameterized.
        val parameter = superclass as ParameterizedType?
        //`$Gson$Types`.canonicalize() 可以规范下type类型
        return `$Gson$Types`.canonicalize(parameter!!.actualTypeArguments[0])
    }

    /**
     * 拦截处理结果
     */
    @SuppressWarnings("unchecked")
    private fun onFormatData(action: Call<HttpResponse>, data: Response<HttpResponse>) {
        // The try also covers the subclass callbacks, so an exception thrown from onSuccess or
        // onFailure is reported again as onFailure(-1, "").
        try {
            if (data.isSuccessful && data.body() != null) {
                var mData: T? = null
                //解析数据
                val result = data.body()
                val jsonData = result!!.data
                // Null, empty, "[]" and "null" payloads are not parsed, and mData stays null.
                if (jsonData != null && jsonData != "" && jsonData != "[]" && jsonData != "null") {
                    // The payload is written back to JSON and read again with mType, which turns
                    // the decoded envelope field into an instance of T.
                    val json = GsonFactory.instance.create().toJson(jsonData)
                    mData = GsonFactory.instance.create().fromJson(json, mType)
                }
                //data.body()为null不要设置为onSuccess
                //解析状态码
                if (data.body()!!.status == 0) {
                    //设置成功处理
                    this@HttpFormatCallback.onSuccess(mData)
                    // Status 0 calls onSuccess even when mData is null, and the null case is
                    // logged as empty.
                    if (mData == null) {
                        DtLogUtil.i("okHttp", "${action.request().url().encodedPath()}->response data：\nempty")
                    } else {
                        DtLogUtil.i("okHttp", "${action.request().url().encodedPath()}->response data：\n${GsonFactory.instance.create().toJson(mData)}")
                    }
                } else {
                    val status = data.body()!!.status
                    //判断是否是token失败了
                    val absoluteUrl = action.request().url().toString()
                    val relativeUrl = absoluteUrl.replace(EnvUtils.getEnvBaseUrl(), "")
                    // The refresh endpoint itself is excluded, so a status 17 reply to the refresh
                    // request goes down the failure path and does not start another refresh. On
                    // the refresh branch no failure callback runs now; the outcome arrives later
                    // through the retry.
                    if (status == 17 && !relativeUrl.contains(Api.REFRESH_TOKEN)) {
                        //看是否过期了
                        this@HttpFormatCallback.refreshTokenAndRequestAgain(action)
                    } else {
                        val message = data.body()!!.message
                        //设置失败处理
                        this@HttpFormatCallback.onFailure(mData, status, message)
                        // Both failure overloads run, the typed one first, so a subclass that
                        // overrides both gets two calls for one failed reply.
                        this@HttpFormatCallback.onFailure(status, message)
                        DtLogUtil.e("okHttp", "${action.request().url().encodedPath()}->response failed：\n" + "error code：$status\n" + "error message：$message")
                        //去处理整体的返回失败，如果是token过期就刷新，账号在别处登录就踢出去
                        if (status == 49) {
                            // Status 49 reaches the subclass's failure callbacks first, and only
                            // then are the broadcast sent and the stored state cleared.
                            val intent = Intent("iot.moershu.com.action.ACTION_FOR_ACCOUNT_HAS_BE_KICKED")
                            HttpRequestManager.context.sendBroadcast(intent)
                            clearGlobalInfo()
                        }
                    }
                }
            } else {
                // This branch covers non-2xx replies and 2xx replies with no body, and reports the
                // HTTP code and reason phrase.
                val code = data.code()
                val message = data.message()
                //设置失败处理
                this@HttpFormatCallback.onFailure(code, message)
                DtLogUtil.e("okHttp", "${action.request().url().encodedPath()}->response failed：\n" + "error code：$code\n" + "error message：$message")
            }
        } catch (exception: Exception) {
            //解析失败
            val message = exception.message
            //设置失败处理
            this@HttpFormatCallback.onFailure(-1, "")
            DtLogUtil.e("okHttp", "${action.request().url().encodedPath()}->parse error：\n" + message)
        }
    }

    /**
     * Refreshing and retrying form one chain: the refresh call's callback stores the new tokens,
     * reconnects TCP and replays the original call, which reads the token again when it is sent.
     * When the refresh fails, the broadcast and the wipe happen, and this callback's own methods
     * are not called.
     */
    private fun refreshTokenAndRequestAgain(call: Call<HttpResponse>) {
        HttpRequestManager.refreshToken(object : HttpFormatCallback<UserToken>() {
            override fun onSuccess(data: UserToken?) {
                // Each token is written only if the refresh reply contains it, so a missing field
                // keeps the old stored value.
                data?.token?.let { SpUtils.accessToken = it }
                data?.refresh_token?.let { SpUtils.refreshToken = it }
                //重连TCP
                TcpCouldManager.tcpdisConnectAndLogin()
                //再重新请求一次
                HttpRequestManager.requestAgain(call, object : HttpFormatCallback<Any>() {
                    // A null retry result reaches the outer callback as onSuccess(null).
                    override fun onSuccess(data: Any?) {
                        // A non-null retry result is written to JSON and parsed again before it is
                        // passed on.
                        if (data != null) {
                            val json = GsonFactory.instance.create().toJson(data)
                            val mData = GsonFactory.instance.create().fromJson<T>(json, mType)
                            this@HttpFormatCallback.onSuccess(mData)
                        } else {
                            this@HttpFormatCallback.onSuccess(null)
                        }
                    }

                    override fun onFailure(code: Int, error: String?) {
                        this@HttpFormatCallback.onFailure(code, error)
                    }
                })
            }

            override fun onFailure(code: Int, error: String?) {
                val intent = Intent("iot.moershu.com.action.ACTION_FOR_REFRESH_TOKEN_FAILURE")
                HttpRequestManager.context.sendBroadcast(intent)
                this@HttpFormatCallback.clearGlobalInfo()
            }
        })
    }

    /**
     * Passwords and tokens are set to empty strings, not removed.
     */
    fun clearGlobalInfo() {
        SpUtils.password = ""
        SpUtils.accessToken = ""
        SpUtils.refreshToken = ""
        GlobalInfoManager.user = null
        GlobalInfoManager.deviceList.clear()
    }

}
