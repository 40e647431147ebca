package iot.moershu.com.commonlib.utils;

import android.os.Build;

/**
 * Which way this ROM takes dark status bar text.
 */
public class RomUtils
{

    public static final int MIUI = 1;

    public static final int FLYME = 2;

    public static final int ANDROID_NATIVE = 3;

    /**
     * MIUI and Flyme before Android 6.0 have their own switch; everything else, and those from 6.0
     * on, use the Android one.
     */
    public static int getLightStatausBarAvailableRomType()
    {
        // From 6.0 on SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists, so no ROM check is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            // With the literal as receiver a null MANUFACTURER gives false, not an exception.
            if ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER))
            {
                return MIUI;
            }
            if (Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme"))
            {
                return FLYME;
            }
        }
        return ANDROID_NATIVE;
    }
}
