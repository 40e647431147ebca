/*
 * Holds the SDK's process-wide environment as static state. setEnvironment picks one of three
 * server sets and stores the TLS and log flags. init then derives the user, report and device URLs
 * from the chosen base URL, checks the app signature and sets up the shared HttpClient. release
 * tears the client down so init may run again. setEnvironment has to run before init: the derived
 * URLs are fixed at init time, and later changes to the base URL or HTTP port do not reach them.
 */
package com.velrivik.lib.tsmart.interfaces;

import android.content.Context;
import android.util.Log;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.velrivik.lib.httplib.http.impl.HttpClient;
import com.velrivik.lib.tsmart.R;
import com.velrivik.lib.tsmart.utils.SSLContextGenerator;
import com.velrivik.lib.tsmart.utils.SignatureVerification;

import javax.net.ssl.SSLContext;

/**
 * 环境类<br>
 */
public class TSmartEnvironment {

    /**
     * Guards init so that a second call returns early; release and a failed signature check both
     * clear it again.
     */
    private static boolean init;
    private static String mSource;
    private static String mCompanyId;
    /**
     * Until setEnvironment runs, the host type reads as the development one.
     */
    private static int mHostType = TSmartEnvironment.HOST_DEVELOP;
    /**
     * SDK是否采用TLS加密验证
     */
    public static boolean mUseTLS = true;
    /**
     * The logger adapter set up in setEnvironment reads this at each log call, and init checks it
     * before every direct Log call.
     */
    public static boolean mOpenLog = false;

    private static String baseUrl = "https://192.168.3.56:543";
    private static String userUrl = baseUrl + "/base-user-api";
    private static String reportUrl = baseUrl + "/tcloud-app-back";
    private static String deviceUrl = baseUrl + "/base-device-api";
    /**
     * mqtt 连接地址
     */
    private static String mqttHost = "192.168.3.56:543:8883";
    /**
     * Port strings carry their own leading colon so the getters can simply append them; mqttPort
     * has no value until setEnvironment or setMqttPort assigns it.
     */
    private static String mqttPort;

    private static String tcpHost;
    private static int tcpPort;
    /**
     * setEnvironment sets this to ":743", or to an empty string for release hosts, and getBaseUrl
     * and getMongoDBUrl append it; it has no value until setEnvironment or setHttpPort runs.
     */
    private static String httpPort;
    private static String mongoDBUrl = "https://mongodb-api.iot-cloud.example";

    public static final int HOST_DEVELOP = 1;
    public static final int HOST_TEST = 2;
    public static final int HOST_RELEASE = 3;

    public static void setEnvironment(int hostType, boolean useTLS, boolean openLog) {
        mHostType = hostType;
        mUseTLS = useTLS;
        mOpenLog = openLog;

        PrettyFormatStrategy logStrategy = PrettyFormatStrategy.newBuilder()
                .methodCount(2).methodOffset(1)
                .tag("IotSdk").build();
        // isLoggable reads mOpenLog on every call rather than capturing it, so Logger output
        // follows the flag's current value.
        Logger.addLogAdapter(new AndroidLogAdapter(logStrategy) {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return mOpenLog;
            }
        });

        // Any host type other than the three constants reaches the development settings through
        // the default label.
        switch (getHostType()) {
            case HOST_DEVELOP:
            default:
                mqttPort = ":8883";
                httpPort = ":743";
                mqttHost = "inner-dev.iot-cloud.example";
                baseUrl = "https://inner-dev.iot-cloud.example";
                tcpHost = "inner-dev.iot-cloud.example";
                mongoDBUrl = "https://inner-dev.iot-cloud.example";
                break;
            case HOST_TEST:
                mqttPort = ":9883";
                httpPort = ":743";
                mqttHost = "inner.iot-cloud.example";
                baseUrl = "https://inner.iot-cloud.example";
                tcpHost = "inner.iot-cloud.example";
                mongoDBUrl = "https://inner.iot-cloud.example";
                break;
            case HOST_RELEASE:
                mqttPort = ":9883";
                // An empty HTTP port makes getBaseUrl return the bare base URL, so release
                // requests use the scheme's default port.
                httpPort = "";
                mqttHost = "x8-mqtt.iot-cloud.example";
                baseUrl = "https://base.iot-cloud.example";
                tcpHost = "access.iot-cloud.example";
                mongoDBUrl = "https://mongodb-api.iot-cloud.example";
                break;
        }

        // The TCP port depends only on the TLS flag: 20000 with TLS, 20001 without.
        if (!mUseTLS) {
            tcpPort = 20001;
        } else {
            tcpPort = 20000;
        }
    }

    public static void init(Context context, String companyId) {
        init(context, "", companyId);
    }

    @Deprecated
    public static void init(Context context, String source, String companyId) {
        // The early return keeps a repeated init from rebuilding URLs or reinitialising
        // HttpClient; release must run before init can take effect again.
        if (init) {
            return;
        }

        init = true;
        // For example, with HOST_TEST getBaseUrl gives the test base URL plus ":743", so userUrl
        // becomes that string followed by "/base-user-api".
        userUrl = getBaseUrl() + "/base-user-api";
        reportUrl = getBaseUrl() + "/tcloud-app-back";
        deviceUrl = getBaseUrl() + "/base-device-api";

        if (mOpenLog) {
            Log.d("IotSdk", "TSmartEnvironment->setEnvironment---userUrl:" + userUrl);
            Log.d("IotSdk", "TSmartEnvironment->setEnvironment---reportUrl:" + reportUrl);
            Log.d("IotSdk", "TSmartEnvironment->setEnvironment---deviceUrl:" + deviceUrl);
            Log.d("IotSdk", "TSmartEnvironment->setEnvironment---mqttHost:" + mqttHost);
            Log.d("IotSdk", "TSmartEnvironment->setEnvironment---tcpHost:" + tcpHost);

            Log.d("IotSdk", "TSmartEnvironment->setEnvironment---mqttPort:" + mqttPort);
            Log.d("IotSdk", "TSmartEnvironment->setEnvironment---tcpPort:" + tcpPort);
        }

        SignatureVerification signature = new SignatureVerification();
        // Any non-zero result from checkSignature counts as failure. The flag is reset so init can
        // be retried, and the exception is thrown before companyId, source or HttpClient are
        // touched.
        if (signature.checkSignature(context) != 0) {
            init = false;
            if (mOpenLog) Log.e("IotSdk", "SDK校验签名失败");
            throw new RuntimeException("SDK校验签名失败");
        }

        mCompanyId = companyId;
        mSource = source;

        // With TLS on, the SSL context is built from the bundled raw "trust" resource using the
        // password that SignatureVerification supplies; without TLS, null is passed instead.
        if (mUseTLS) {
            SSLContext sslContext = SSLContextGenerator
                    .getSslContext(context.getResources().openRawResource(R.raw.trust), null,
                            signature.getPassword());
            HttpClient.instance().init(context, mOpenLog, sslContext).setWriteTimeout(50L);
        } else {
            HttpClient.instance().init(context, mOpenLog, null).setWriteTimeout(50L);
        }

        if (mOpenLog) {
            Log.d("IotSdk", "TSmartEnvironment-->init---success");
        }
    }

    /**
     * Only HttpClient is released and the flag cleared; the URLs, hosts and ports keep their
     * values.
     */
    public static void release() {
        HttpClient.instance().release();
        init = false;
    }

    public static int getHostType() {
        return mHostType;
    }

    public static String getCompanyId() {
        return mCompanyId;
    }

    public static String getSource() {
        return mSource;
    }

    /**
     * Appends httpPort to the base URL, giving for instance the development base URL followed by
     * ":743".
     */
    public static String getBaseUrl() {
        return baseUrl + httpPort;
    }

    public static String getUserUrl() {
        return userUrl;
    }

    public static String getDeviceUrl() {
        return deviceUrl;
    }

    public static String getReportUrl() {
        return reportUrl;
    }

    /**
     * Joins host and port, for example the test MQTT host followed by ":9883".
     */
    public static String getMqttHost() {
        return mqttHost + mqttPort;
    }

    public static int getTcpPort() {
        return tcpPort;
    }

    public static String getTcpHost() {
        return tcpHost;
    }

    public static void setBaseUrl(String baseUrl) {
        TSmartEnvironment.baseUrl = baseUrl;
    }

    public static void setHttpPort(String httpPort) {
        TSmartEnvironment.httpPort = httpPort;
    }

    public static void setMqttHost(String mqttHost) {
        TSmartEnvironment.mqttHost = mqttHost;
    }

    public static void setMqttPort(String mqttPort) {
        TSmartEnvironment.mqttPort = mqttPort;
    }

    public static void setTcpHost(String tcpHost) {
        TSmartEnvironment.tcpHost = tcpHost;
    }

    public static void setTcpPort(int tcpPort) {
        TSmartEnvironment.tcpPort = tcpPort;
    }

    public static void setUserUrl(String userUrl) {
        TSmartEnvironment.userUrl = userUrl;
    }

    public static void setDeviceUrl(String deviceUrl) {
        TSmartEnvironment.deviceUrl = deviceUrl;
    }

    public static void setReportUrl(String reportUrl) {
        TSmartEnvironment.reportUrl = reportUrl;
    }

    public static String getMongoDBUrl() {
        return mongoDBUrl + httpPort;
    }

    public static void setMongoDBUrl(String mongoDBUrl) {
        TSmartEnvironment.mongoDBUrl = mongoDBUrl;
    }
}
