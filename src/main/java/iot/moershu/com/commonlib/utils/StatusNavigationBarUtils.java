/*
 * Changes system bar appearance for an Activity: setLightStatusBar picks a vendor-specific or
 * standard way to switch the status bar icons and text between dark and light, and two further
 * methods hide the navigation bar or make it transparent. The vendor paths reach hidden window
 * flags by reflection and catch any failure, leaving the window unchanged.
 */
package iot.moershu.com.commonlib.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 沉浸式状态栏+导航栏隐藏的工具类
 */

public class StatusNavigationBarUtils {

    /**
     * 设置状态栏字体颜色(使状态栏文字变黑)
     */
    public static void setLightStatusBar(Activity activity, boolean dark) {
        //1为MIUI，2为Flyme，其余按原生处理
        switch (RomUtils.getLightStatausBarAvailableRomType()) {
            // The ROM type reported by RomUtils selects one path; any other value falls through to
            // the standard path.
            case RomUtils.MIUI:
                setMIUILightStatusBar(activity, dark);
                break;
            case RomUtils.FLYME:
                setFlymeLightStatusBar(activity, dark);
                break;
            default:
                setAndroidNativeLightStatusBar(activity, dark);
                break;
        }

    }

    /**
     * MIUI的沉浸式状态栏字体
     */
    private static void setMIUILightStatusBar(Activity activity, boolean dark) {
        Class<? extends Window> clazz = activity.getWindow().getClass();
        try {
            // Looked up by name because the class only exists on that ROM; elsewhere the lookup
            // throws and is caught below.
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            // setExtraFlags takes a value and a mask; passing the flag as the mask changes only
            // that bit, setting it when dark is true and clearing it otherwise.
            extraFlagField.invoke(activity.getWindow(), dark ? darkModeFlag : 0, darkModeFlag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flyme的的沉浸式状态栏字体
     */
    private static void setFlymeLightStatusBar(Activity activity, boolean dark) {
        if (activity != null) {
            try {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                // Both fields are hidden members of the ROM's LayoutParams, so setAccessible is
                // needed before reading or writing them.
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // Writing lp back with setAttributes is what makes the window apply the changed
                // flags.
                activity.getWindow().setAttributes(lp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * android原生的状态栏字体
     */
    private static void setAndroidNativeLightStatusBar(Activity activity, boolean dark) {
        // The status bar is made translucent first, then the light status bar setting is applied
        // or removed.
        StatusBarCompat.translucentStatusBar(activity,true);
        if (dark) {
            StatusBarCompat.changeToLightStatusBar(activity);
        } else {
            StatusBarCompat.cancelLightStatusBar(activity);
        }
    }

    /**
     * 是否隐藏虚拟导航（注意API要在19以上）
     * #SYSTEM_UI_FLAG_IMMERSIVE_STICKY和#SYSTEM_UI_FLAG_HIDE_NAVIGATION
     */
    public static void hideVirtualNavigationBar(Activity activity) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // Assigns rather than ORs, so any other system UI flags held in these params are replaced.
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        activity.getWindow().setAttributes(params);
    }

    /**
     * 透明导航栏
     */
    public static void transparentNavigationBar(Activity activity) {
        // API 19 and 20 only offer the translucent flag; from API 21 the bar colour is set
        // directly, and below API 19 nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
    }
}
