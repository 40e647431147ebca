/*
 * A single shared Retrofit client sends the app's HTTP requests, and one of the init overloads
 * must run before any request or before setBaseUrl, because the context and retrofit fields are
 * lateinit. Each get and post request writes its parameters as JSON once. That JSON is used to
 * drop a repeat of the last request within 1000 ms, to build the POST body and to write the log.
 * After a call is queued, the api path, the parameters and the time are stored. requestAgain and
 * refreshToken skip the repeat check and leave that stored state unchanged.
 */
package iot.moershu.com.datalib.net

import android.app.Application
import android.text.TextUtils

import iot.moershu.com.datalib.api.Api
import iot.moershu.com.datalib.utils.DtLogUtil
import iot.moershu.com.datalib.utils.EnvUtils
import iot.moershu.com.datalib.utils.GsonFactory
import iot.moershu.com.datalib.utils.SpUtils

import java.util.HashMap

import kotlin.jvm.JvmStatic

import okhttp3.MediaType
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Retrofit

/**
 * 控制类－Http接口实现类
 */
object HttpRequestManager {

    /**
     * HttpFormatCallback reads this context for strings and for sending broadcasts, so it must be
     * set before any reply arrives.
     */
    lateinit var context: Application
    private lateinit var retrofit: Retrofit
    /**
     * These three fields describe the last queued get or post request and are read by
     * isRepeatRequest.
     */
    private var lastRequestUrl = ""
    private var lastRequestMillsTime: Long = 0
    private var lastRequestParameter = ""

    /**
     * init
     */
    fun init(context: Application, baseUrl: String, openNetLog: Boolean) {
        HttpRequestManager.context = context
        // Each init overload assigns retrofit while holding the lock on Retrofit's class object.
        synchronized(Retrofit::class.java) {
            retrofit = RetrofitFactory.instance.baseUrl(baseUrl).numberNoChange().create(context, openNetLog)
        }
    }

    /**
     * init
     */
    fun init(context: Application, baseUrl: String, dateFormat: String, decimalFormat: Int, openNetLog: Boolean) {
        HttpRequestManager.context = context
        synchronized(Retrofit::class.java) {
            // This overload also passes a date format and a decimal setting to the factory before
            // create.
            retrofit = RetrofitFactory.instance.baseUrl(baseUrl).numberNoChange().dateFormat(dateFormat).decimalFormat(decimalFormat).create(context, openNetLog)
        }
    }

    /**
     * set base url
     */
    fun setBaseUrl(baseUrl: String) {
        // newBuilder keeps the converters and client of the current instance, so init must have
        // run first.
        retrofit = retrofit.newBuilder().baseUrl(baseUrl).build()
    }

    /**
     *  isRepeatRequest
     */
    private fun isRepeatRequest(api: String, parameterJson: String): Boolean {
        // A call counts as a repeat only when it has the same api path and the same parameters as
        // the last recorded request within 1000 ms; other paths or parameters always pass.
        return if (!TextUtils.isEmpty(api) && !TextUtils.isEmpty(lastRequestUrl) && lastRequestMillsTime > 0) {
            // Example: a request sent at t=5000 ms blocks the same call until t=6000 ms inclusive.
            api == lastRequestUrl && (System.currentTimeMillis() - lastRequestMillsTime <= 1000) && parameterJson == lastRequestParameter
        } else {
            false
        }
    }

    /**
     *  get通用接口请求
     *
     * @param api      请求的具体接口名
     * @param parameter   请求参数
     * @param callback 回调
     */
    fun getRequest(api: String, parameter: Map<String, Any>, callback: HttpFormatCallback<*>) {
        val parameterJson = GsonFactory.instance.create().toJson(parameter)
        if (isRepeatRequest(api, parameterJson)) {
            DtLogUtil.i("okHttp", "重复请求")
            return
        }
        // For GET, the parameter map is sent as query parameters and the stored access token goes
        // in the Authorization header.
        retrofit.create(HttpService::class.java)
                .netDataRequest(api, parameter, SpUtils.accessToken)
                .enqueue(callback)
        DtLogUtil.i("okHttp", "请求地址：${retrofit.baseUrl().url()}$api")
        DtLogUtil.i("okHttp", "请求参数为：" + parameterJson)
        // The state is stored only after a call is queued, so a dropped duplicate does not extend
        // the window. If a call is sent at 5000 ms, a repeat at 5800 ms is dropped, and another at
        // 6100 ms is sent.
        lastRequestUrl = api
        lastRequestParameter = parameterJson
        lastRequestMillsTime = System.currentTimeMillis()
    }

    /**
     *  post通用接口请求
     *
     * @param api      请求的具体接口名
     * @param parameter   请求参数
     * @param callback 回调
     */
    fun postRequest(api: String, parameter: Map<String, Any>, callback: HttpFormatCallback<*>) {
        val parameterJson = GsonFactory.instance.create().toJson(parameter)
        if (isRepeatRequest(api, parameterJson)) {
            DtLogUtil.i("okHttp", "重复请求")
            return
        }
        val requestApi = retrofit.create(HttpService::class.java)
        // The same JSON string used for the repeat check becomes the request body.
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), parameterJson)
        requestApi.netDataRequest(api, body, SpUtils.accessToken).enqueue(callback)
        DtLogUtil.i("okHttp", "请求地址：${retrofit.baseUrl().url().toString()}$api")
        DtLogUtil.i("okHttp", "请求参数为：" + parameterJson)
        lastRequestUrl = api
        lastRequestParameter = parameterJson
        lastRequestMillsTime = System.currentTimeMillis()

    }

    /**
     *  post通用接口请求
     *
     * @param api      请求的具体接口名
     * @param parameter   请求参数
     * @param callback 回调
     */
    fun postRequest(api: String, parameter: Any?, callback: HttpFormatCallback<*>) {
        // The object is serialized as a whole, so any value Gson can write can be the body.
        val parameterJson = GsonFactory.instance.create().toJson(parameter)
        if (isRepeatRequest(api, parameterJson)) {
            DtLogUtil.i("okHttp", "重复请求")
            return
        }
        val requestApi = retrofit.create(HttpService::class.java)
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), parameterJson)
        requestApi.netDataRequest(api, body, SpUtils.accessToken).enqueue(callback)
        DtLogUtil.i("okHttp", "请求地址：${retrofit.baseUrl().url().toString()}$api")
        DtLogUtil.i("okHttp", "请求参数为：" + parameterJson)
        lastRequestUrl = api
        lastRequestParameter = parameterJson
        lastRequestMillsTime = System.currentTimeMillis()

    }


    /**
     *   token失败重新请求
     */
    @JvmStatic
    fun requestAgain(oldCall: Call<HttpResponse>, callback: HttpFormatCallback<*>) {
        // The original request's URL and method are reused, but the token is read again from
        // SpUtils. A GET is replayed with an empty query map, a POST without a body is dropped,
        // and any other method is not sent.
        val request = oldCall.request()
        request?.run {
            val method = this.method().toUpperCase()
            //去掉前面的baseUrl用retrofit自己的
            val api = request.url().toString().replace(EnvUtils.getEnvBaseUrl(), "")
            val requestApi = retrofit.create(HttpService::class.java)
            val call: Call<HttpResponse>?
            when (method) {
                "GET" -> call = requestApi.netDataRequest(api, hashMapOf(), SpUtils.accessToken)
                "POST" -> {
                    val body = oldCall.request().body() ?: return
                    call = requestApi.netDataRequest(api, body, SpUtils.accessToken)
                }
                else -> return
            }
            call?.run {
                this.enqueue(callback)
            }
        }
    }

    /**
     *  刷新token
     */
    @JvmStatic
    fun refreshToken(callback: HttpFormatCallback<*>) {
        val requestApi = retrofit.create(HttpService::class.java)
        val map = HashMap<String, Any>()
        // The refresh request sends the refresh token, not the access token, in the Authorization
        // header, and it has no query parameters.
        requestApi.netDataRequest(Api.REFRESH_TOKEN, map, SpUtils.refreshToken).enqueue(callback)
        DtLogUtil.i("okHttp", "请求地址：${retrofit.baseUrl().url().toString()}${Api.REFRESH_TOKEN}")
        DtLogUtil.i("okHttp", "请求参数为：" + GsonFactory.instance.create().toJson(map))
    }
}
