/*
 * Builds a TLS SSLContext from a trust store stream and an optional client key store stream. Both
 * are loaded with the default KeyStore type and share one password. The method returns null on any
 * failure and closes both streams in every case, so callers must not reuse them.
 */
package com.velrivik.lib.tsmart.utils;

import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * 由信任库（和可选的客户端证书库）生成 SSLContext。
 */
public class SSLContextGenerator {

    /**
     * @param trust    信任库
     * @param keyStore 客户端证书库，可为null
     * @param password 证书库密码
     * @return 失败时返回null
     */
    public static SSLContext getSslContext(InputStream trust, InputStream keyStore, String password) {
        try {
            char[] pwd = password == null ? null : password.toCharArray();
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // The stream must be in the default KeyStore format, or load throws and null is
            // returned. A null password loads the store without checking its integrity.
            trustStore.load(trust, pwd);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trustStore);
            KeyManagerFactory kmf = null;
            if (keyStore != null) {
                KeyStore clientStore = KeyStore.getInstance(KeyStore.getDefaultType());
                clientStore.load(keyStore, pwd);
                kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                // The same password unlocks the key store and the private keys inside it.
                kmf.init(clientStore, pwd);
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered. A null SecureRandom uses
            // the default source.
            sslContext.init(kmf == null ? null : kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            return sslContext;
        } catch (Exception e) {
            MyLogger.commLog().i("getSslContext:" + e);
            return null;
        } finally {
            try {
                if (trust != null) {
                    trust.close();
                }
                if (keyStore != null) {
                    keyStore.close();
                }
            } catch (Exception ignored) {
            }
        }
    }
}
