/*
 * Process-wide connection settings and defaults; non-final fields can be reassigned at runtime,
 * and readers such as RequestConfig pick up the current value when they are called.
 */
package com.velrivik.lib.tsmart.constant;

public class Constant {

    public static boolean userTLS = true;
    public static final String INVALID_NUM = "-1";
    public static String SERVER_HOST;
    public static String LOCAL_DEFAULT_IP = "192.168.0.100";
    public static int SERVER_PORT = 10001;
    public static String SERVER_IP = "";
    public static final int LOCAL_PORT = 10086;//本地UDP端口
    public static String OS ="android";
    public static final String VER_VOICE_V2_AND_NEW_DISTRIBUTIONBOX = "3.1.0";
    public static final String VER_CURRENT = "3.1.0";//用于注册

    /**
     * RequestConfig uses 200 and 10 * 1000 as its own literals, so changing these does not change
     * its defaults.
     */
    public static final int INTERVAL_TIME =  200;//消息发送时间间隔
    public static final int TIMEOUT_TIME =  10000;//消息发送超时间间隔

    public static String getServerIP() {
        return SERVER_IP;
    }

    public static String getServerDomain(){return SERVER_HOST;}
}
