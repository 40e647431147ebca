/*
 * Static helpers that gather device and app details (time zone, app label, manufacturer, model, OS
 * version, version code) and resolve host names to IP addresses. Each lookup that can fail returns
 * a fixed fallback instead of throwing.
 */
package com.velrivik.lib.tsmart.tcp;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.TimeZone;

public class AppTool {

    /**
     * 获取当前时区
     */
    public static int getTimeZone() {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        // Uses the raw offset, so daylight saving is ignored, and integer division drops minutes:
        // a +5:30 zone (19,800,000 ms) yields 5.
        return calendar.getTimeZone().getRawOffset() / (3600 * 1000);
    }

    /**
     * 获得应用程序名称
     */
    public static String getApplicationName(Context context) {
        String applicationName = "android";
        try {
            PackageManager packageManager = context.getApplicationContext()
                    .getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), 0);
            // The cast is inside the try, so a label that is not a String falls back to "android",
            // just as a failed lookup does.
            applicationName = (String) packageManager
                    .getApplicationLabel(applicationInfo);
        } catch (Exception e) {
        }
        return applicationName;
    }

    /**
     * 获取手机厂商
     */
    public static String getPhoneCompany() {

        return Build.MANUFACTURER;
    }

    /**
     * 获取手机型号
     */
    public static String getPhoneModel() {

        return Build.MODEL;
    }

    /**
     * 获取手机系统版本号
     */
    public static String getPhoneSystemVersion() {

        String SystemVersion;

        // Yields, for example, "Android11_30" for release "11" at SDK level 30.
        SystemVersion = "Android" + android.os.Build.VERSION.RELEASE + "_" + android.os.Build.VERSION.SDK_INT;

        return SystemVersion;
    }

    /**
     * 获取应用程序版本(versionCode)
     */
    public static int getAppVersionCode(Context context) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Falls back to 1 when the package cannot be found.
        return pi != null ? pi.versionCode : 1;
    }

    /**
     * 域名解析
     *
     * @param host: 要解析的域名
     * @return ip地址
     */
    public static String getIpByHost(String host) {
        InetAddress address = null;
        try {
            // The lookup runs on the calling thread. Only UnknownHostException is caught, and it
            // yields an empty string.
            address = InetAddress.getByName(host);
            Log.i("getIpByHost", "域名解析:" + address.getHostAddress());
            return address.getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
            Log.e("getIpByHost", "域名解析失败:" + e.toString());
            return "";
        }
    }
}
