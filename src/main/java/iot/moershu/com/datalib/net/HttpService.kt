/*
 * Declares the Retrofit calls used by HttpRequestManager; each inserts the api path into the URL
 * without encoding it and sends a token in the Authorization header.
 */
package iot.moershu.com.datalib.net

import com.google.gson.JsonObject

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.QueryMap

/**
 * Http接口声明类
 */
interface HttpService {

    @GET("{api}")
    fun netDataRequest(@Path(value = "api", encoded = true) api: String, @QueryMap parameter: Map<String, @JvmSuppressWildcards Any>, @Header("Authorization") token: String): Call<HttpResponse>

    /**
     * This call has the same GET as netDataRequest but returns the raw JSON object instead of the
     * HttpResponse envelope.
     */
    @GET("{api}")
    fun comGetRequest(@Path(value = "api", encoded = true) api: String, @QueryMap parameter: Map<String, @JvmSuppressWildcards Any>, @Header("Authorization") token: String): Call<JsonObject>

    @POST("{api}")
    fun netDataRequest(@Path(value = "api", encoded = true) api: String, @Body parameter: RequestBody, @Header("Authorization") token: String): Call<HttpResponse>
}
