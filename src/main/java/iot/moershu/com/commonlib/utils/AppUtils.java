package iot.moershu.com.commonlib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * App-wide helpers: the debug flag, MD5, window dimming, the soft keyboard, system settings pages
 * and permission / location checks.
 */
public class AppUtils
{

    /**
     * False until syncIsDebug runs.
     */
    private static boolean isDebug = false;

    /**
     * Takes the debug flag from the app's debuggable attribute; called first in BaseApp.onCreate.
     */
    public static void syncIsDebug(Context context)
    {
        // The debuggable bit is set only in builds marked debuggable, so release builds get false.
        isDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebug()
    {
        return isDebug;
    }

    /**
     * 32 lower-case hex digits of the UTF-8 text's MD5.
     */
    public static String getMD5(String text)
    {
        try
        {
            // text must not be null; getBytes would throw.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest)
            {
                // Masking keeps a negative byte from widening to eight hex digits: byte -1 becomes
                // 0xff, written "ff".
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e)
        {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Dims (alpha < 1) or restores (1) the activity's window, behind a pop-up.
     */
    public static void changeAlpha(Activity activity, float alpha)
    {
        // Changing params alone does not update the window; setAttributes applies it.
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

    public static void hideKeyboard(Activity activity)
    {
        // Without a focused view there is no window token to hide the keyboard from.
        View view = activity.getCurrentFocus();
        if (view != null)
        {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void goToSystemWebPage(Context context, String url)
    {
        // Throws ActivityNotFoundException when no app handles the url. No FLAG_ACTIVITY_NEW_TASK
        // is added, so context should be an Activity.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Opens the dialer with the number filled in; the user places the call.
     */
    public static void goToSystemCallPhonePage(Context context, String phone)
    {
        // ACTION_DIAL needs no CALL_PHONE permission.
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    public static void goToWifiSetting(Context context)
    {
        context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    public static void goToLocationService(Context context)
    {
        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /**
     * This app's details page in the system settings, where permissions are granted.
     */
    public static void gotoAppSetting(Context context)
    {
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null)));
    }

    public static boolean hasPermission(Context context, String permission)
    {
        // Below Android 6.0 permissions are granted at install, so this is true for any declared
        // one there.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when GPS or network location is switched on.
     */
    public static boolean hasOpenLocationService(Context context)
    {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
