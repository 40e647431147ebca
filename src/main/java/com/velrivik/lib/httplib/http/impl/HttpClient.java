/*
 * Holds one shared OkHttp client for the SDK. instance creates the holder on first use, and init
 * builds the client with the SSL setup applied by HttpUtils. setWriteTimeout rebuilds that client
 * with a new write timeout, and release drops it.
 */
package com.velrivik.lib.httplib.http.impl;

import android.content.Context;

import com.velrivik.lib.httplib.httputils.HttpUtils;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import okhttp3.OkHttpClient;

/**
 * SDK的HTTP客户端（OkHttp）。
 */
public class HttpClient {

    private static HttpClient httpClient;
    private OkHttpClient okHttpClient;

    public static HttpClient instance() {
        if (httpClient == null) {
            synchronized (HttpClient.class) {
                if (httpClient == null) {
                    httpClient = new HttpClient();
                }
            }
        }
        return httpClient;
    }

    /**
     * @param sslContext 为null时使用系统信任库
     */
    public HttpClient init(Context context, boolean openLog, SSLContext sslContext) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpUtils.setSSLContext(builder, sslContext);
        okHttpClient = builder.build();
        return this;
    }

    /**
     * @param seconds 写超时（秒）
     */
    public HttpClient setWriteTimeout(long seconds) {
        // Before init or after release the client is null and the call does nothing. newBuilder
        // keeps the current client's other settings and changes only the write timeout.
        if (okHttpClient != null) {
            okHttpClient = okHttpClient.newBuilder().writeTimeout(seconds, TimeUnit.SECONDS).build();
        }
        return this;
    }

    public void release() {
        okHttpClient = null;
    }
}
