/*
 * Static helpers for the HTTP layer: building a GET query string, naming a file from a URL,
 * closing streams quietly, giving an OkHttpClient.Builder a TLS socket factory, and checking
 * Android connectivity. They share no state.
 */
package com.velrivik.lib.httplib.httputils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class HttpUtils {

    public static String getGetUrlParams(Map<String, String> paramsMap) {
        String params = "";
        if (paramsMap != null) {
            for (String key : paramsMap.keySet()) {
                params += ("&" + key + "=" + paramsMap.get(key));
            }
        }
        // Each pair was prefixed with '&', so the first character is dropped: {a=1, b=2} builds
        // "&a=1&b=2" and returns "a=1&b=2"; a null or empty map gives "".
        return !TextUtils.isEmpty(params) ? params.substring(1) : params;
    }

    public static String getNameFromUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            return url.substring(url.lastIndexOf("/") + 1);
        }
        return System.currentTimeMillis() + "";
    }

    public static void close(Closeable... closeables) {
        // Nulls are skipped and an IOException is printed, not thrown, so later closeables still
        // get closed.
        for (Closeable closeable : closeables) {
            if (null != closeable) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void setSSLContext(OkHttpClient.Builder builder, SSLContext sslContext) {
        // Without a context, builds TLS on the platform trust manager; any failure is printed and
        // the builder keeps its previous socket factory.
        if (null == sslContext) {
            try {
                SSLContext sc = SSLContext.getInstance("TLS");
                sc.init(null, new TrustManager[]{getX509TrustManager()}, new SecureRandom());
                builder.sslSocketFactory(sc.getSocketFactory());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            builder.sslSocketFactory(sslContext.getSocketFactory());
        }

    }

    // Platform default trust manager (system CA store)
    private static X509TrustManager getX509TrustManager() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        for (TrustManager trustManager : factory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        // Reached only if the default factory offers no X509 manager; setSSLContext catches this
        // exception.
        throw new IllegalStateException("No X509TrustManager available");
    }


    public static boolean isNetworkAvailable(Context context) {
        if (null != context) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null != mConnectivityManager) {
                NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
                if (null != mNetworkInfo) {
                    return mNetworkInfo.isConnected();
                }
            }
        }
        // False when the context, the connectivity service or an active network is missing.
        return false;
    }

}
