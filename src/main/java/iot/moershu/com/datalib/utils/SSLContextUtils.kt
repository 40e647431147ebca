/*
 * Configures an OkHttpClient.Builder's TLS socket factory, trust manager and hostname verifier,
 * choosing between two setups by the verify flag. With verify true, the socket factory comes from
 * a TLS context whose trust managers are built from a BKS keystore read from the raw resource
 * trust, and host names go to OkHttp's own verifier. With verify false, a TLS context is
 * initialised with the local trust manager and every host name is accepted. Both branches hand
 * OkHttp the same kind of local X509TrustManager built by getX509TrustManager.
 */
package iot.moershu.com.datalib.utils

import android.content.Context
import android.util.Log
import iot.moershu.com.datalib.R
import okhttp3.OkHttpClient
import okhttp3.internal.tls.OkHostnameVerifier
import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.X509Certificate
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

object SSLContextUtils {

    /**
     * @param context 传个全局的context即可
     * @param builder OkHttpClient的Builder
     * @param verify 是否校验SSL证书，false时忽略SSL验证
     */
    @JvmStatic
    fun setSSLContext(context: Context, builder: OkHttpClient.Builder, verify: Boolean) {
        // The flag picks the socket factory and hostname verifier; the trust manager object comes
        // from getX509TrustManager in both branches.
        if (verify) {
            //不忽略SSL验证
            val x509TrustManager = getX509TrustManager()
            // getSSLSocketFactory reopens and reloads the keystore resource on every call, so each
            // builder configured this way repeats that work.
            builder.sslSocketFactory(getSSLSocketFactory(context), x509TrustManager)
            // OkHttp's verifier checks the requested host name against the names carried in the
            // peer certificate of the session.
            builder.hostnameVerifier { hostname, session ->
                // 主机名验证
                OkHostnameVerifier.INSTANCE.verify(hostname, session)
            }
        } else {
            try {
                //忽略SSL验证
                val x509TrustManager = getX509TrustManager()

                // A new context is made per call, so builders configured separately do not share
                // it.
                val sslContext = SSLContext.getInstance("TLS")
                // A null key manager array means no client certificate is offered; a fresh
                // SecureRandom seeds the context.
                sslContext.init(null, arrayOf<TrustManager>(x509TrustManager), SecureRandom())
                builder.sslSocketFactory(sslContext.socketFactory, x509TrustManager)
                // Returning true for any host and session means the host name never fails the
                // connection at this step.
                builder.hostnameVerifier { _, _ ->
                    // 主机名验证
                    true
                }
            } catch (e: Exception) {
                // The builder calls come after the context setup, so an exception before them
                // leaves the builder's earlier socket factory and verifier in place.
                e.printStackTrace()
            }

        }
    }

    //获取SSLSocketFactory
    private fun getSSLSocketFactory(context: Context): SSLSocketFactory {
        // Declared outside the try so the value is still reachable after the catch block.
        var sslContext: SSLContext? = null
        try {
            sslContext = SSLContext.getInstance("TLS")
            // 获取服务器证书
            val trustManagerFactory =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            val keyStore = KeyStore.getInstance("BKS")
            //通过Bks文件生成证书
            val inputStream = context.resources.openRawResource(R.raw.trust)
            // The finally block closes the resource stream even when load throws, for example on a
            // wrong password or a damaged file.
            try {
                //输入证书密码
                keyStore.load(inputStream, "TRUST_STORE_PASSWORD".toCharArray())
            } finally {
                inputStream.close()
            }
            // Trust managers from this factory take their trusted certificates from the loaded
            // keystore.
            trustManagerFactory.init(keyStore)
            sslContext.init(
                null,
                trustManagerFactory.trustManagers,
                null
            )
        } catch (e: Exception) {
            // Errors are printed and logged under the tag "http", not rethrown.
            e.printStackTrace()
            Log.e("http", "verify certificate error：" + e.message)
        }
        return sslContext!!.socketFactory
    }

    // 不做任何校验的信任管理器
    private fun getX509TrustManager(): X509TrustManager {
        // Both check methods have empty bodies, so they return without throwing for any chain and
        // auth type, and getAcceptedIssuers reports no issuers.
        return object : X509TrustManager {
            override fun checkClientTrusted(
                x509Certificates: Array<X509Certificate>,
                s: String
            ) {
            }

            override fun checkServerTrusted(
                x509Certificates: Array<X509Certificate>,
                s: String
            ) {
            }

            override fun getAcceptedIssuers(): Array<X509Certificate> {
                return emptyArray()
            }
        }
    }
}
