/*
 * Holds shared static values: a click interval, a request code, and string keys and actions used
 * to pass data or events between screens. None are final, so any code can reassign them at run
 * time.
 */
package iot.moershu.com.commonlib.utils;

public class Constant
{

    /**
     * 防止连续点击按钮的间隔时间
     */
    public static long CLICK_INTERVAL_TIME = 666;

    /**
     * 有网络请求时无网络弹出框的requestCode
     */
    public static int NO_NETWORK_REQUEST_CODE = 0x200;

    /**
     * 有网络请求时无网络弹出框的发送的action
     */
    public static String ACTION_FOR_NO_NETWORK = "iot.moershu.com.action.ACTION_FOR_NO_NETWORK";

    /**
     * Each key and action string in this class uses the same package prefix, which keeps it from
     * clashing with extras or actions that use other prefixes.
     */
    public static String KEY_FOR_ACTIVITY_ACTION = "iot.moershu.com.key.KEY_FOR_ACTIVITY_ACTION";

    /**
     * Action values are compared as plain strings, so two strings with the same text are treated
     * as the same action.
     */
    public static String ACTION_FOR_REFER_DETAIL = "iot.moershu.com.action.ACTION_FOR_REFER_DETAIL";

    /**
     * 同意设备分享成功的事件
     */
    public static String EVENT_ACTION_FOR_AGREE_DEVICE_SHARE_SUCCESSFULLY = "iot.moershu.com.action.EVENT_ACTION_FOR_AGREE_DEVICE_SHARE_SUCCESSFULLY";

    /**
     * 打开WEB页面的时候传递的url
     */
    public static String KEY_FOR_WEB_PAGE_URL = "iot.moershu.com.key.KEY_FOR_WEB_PAGE_URL";

    /**
     * 打开WEB页面的时候传递的title
     */
    public static String KEY_FOR_WEB_PAGE_TITLE = "iot.moershu.com.key.KEY_FOR_WEB_PAGE_TITLE";

    /**
     * 打开WEB页面后的操作行为
     */
    public static String KEY_FOR_WEB_PAGE_ACTION = "iot.moershu.com.key.KEY_FOR_WEB_PAGE_ACTION";

    /**
     * web页面上有其它信息
     */
    public static String KEY_FOR_WEB_OTHER_INFORMATION = "iot.moershu.com.key.KEY_FOR_WEB_OTHER_INFORMATION";

    /**
     * 是否度量条目高度一致
     */
    public static String KEY_FOR_IS_CONSISTENT_HEIGHT = "iot.moershu.com.key.KEY_FOR_IS_CONSISTENT_HEIGHT";

    /**
     * 设备的UID
     */
    public static String KEY_FOR_DEVICE_UID = "iot.moershu.com.key.KEY_FOR_DEVICE_UID";


}
