/*
 * Builds Retrofit clients from one shared instance. Callers chain options, then call create, which
 * turns them into a Gson converter, adds timeouts and optional request logging to an OkHttp
 * client, and builds the Retrofit. numberNoChange, dateFormat and decimalFormat are reset after
 * each create, so they shape only that client; baseUrl is not reset and carries over to later
 * calls.
 */
package iot.moershu.com.datalib.net

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.google.gson.GsonBuilder
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import com.google.gson.ToNumberPolicy

import iot.moershu.com.datalib.utils.DtLogUtil

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit构建类：baseUrl(..)、numberNoChange()等设置只对下一次create有效，create后恢复默认
 */
class RetrofitFactory private constructor() {

    private var baseUrl = ""
    private var numberNoChange = false
    private var dateFormat: String? = null
    /**
     * -1 means no rounding; create registers a rounding serializer only for values of 0 or more.
     */
    private var decimalFormat = -1

    companion object {
        @JvmField
        val instance = RetrofitFactory()

        @JvmStatic
        fun getInstance(): RetrofitFactory = instance
    }

    fun baseUrl(baseUrl: String): RetrofitFactory {
        this.baseUrl = baseUrl
        return this
    }

    /**
     * 解析成Any时整数保持整数，不转成Double
     */
    fun numberNoChange(): RetrofitFactory {
        numberNoChange = true
        return this
    }

    fun dateFormat(dateFormat: String): RetrofitFactory {
        this.dateFormat = dateFormat
        return this
    }

    /**
     * 小数序列化时保留的位数
     */
    fun decimalFormat(decimalFormat: Int): RetrofitFactory {
        this.decimalFormat = decimalFormat
        return this
    }

    @Synchronized
    fun create(context: Context, openNetLog: Boolean): Retrofit {
        val gsonBuilder = GsonBuilder()
        if (numberNoChange) {
            // With LONG_OR_DOUBLE, a number read into an Any field stays a Long when integral, so
            // 5 reads as 5L, not 5.0.
            gsonBuilder.setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
        }
        dateFormat?.let { gsonBuilder.setDateFormat(it) }
        if (decimalFormat >= 0) {
            val scale = decimalFormat
            // Boxed Double values are written with HALF_UP rounding: with scale 2, 2.345 becomes
            // 2.35 and 3.14159 becomes 3.14.
            gsonBuilder.registerTypeAdapter(Double::class.javaObjectType, JsonSerializer<Double> { src, _, _ ->
                JsonPrimitive(BigDecimal.valueOf(src).setScale(scale, RoundingMode.HALF_UP))
            })
        }

        val clientBuilder = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
        if (openNetLog) {
            clientBuilder.addInterceptor { chain ->
                val request = chain.request()
                DtLogUtil.i("okHttp", "${request.method()} ${request.url()}")
                val response = chain.proceed(request)
                // peekBody copies up to 1 MiB of the body, so logging leaves the response body
                // readable for the converter.
                DtLogUtil.i("okHttp", "${response.code()} ${response.peekBody(1024 * 1024).string()}")
                response
            }
        }

        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(clientBuilder.build())
            // replies reach their callbacks on the main thread, as Retrofit does on a device
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()))
            .build()

        numberNoChange = false
        dateFormat = null
        decimalFormat = -1
        return retrofit
    }
}
