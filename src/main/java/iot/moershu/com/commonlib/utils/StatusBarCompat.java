package iot.moershu.com.commonlib.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Android's own status bar settings: content drawn under a see-through status bar, and dark
 * (light status bar) or white status bar text.
 */
public class StatusBarCompat
{

    /**
     * Lets the content reach under the status bar; with hideStatusBarBackground the bar itself is
     * fully transparent.
     */
    public static void translucentStatusBar(Activity activity, boolean hideStatusBarBackground)
    {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // Cleared because with FLAG_TRANSLUCENT_STATUS set the system draws its own scrim and
            // setStatusBarColor has no effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (hideStatusBarBackground)
            {
                // Without hideStatusBarBackground the bar keeps the color set in the theme.
                window.setStatusBarColor(Color.TRANSPARENT);
            }
            View decorView = window.getDecorView();
            // ORed onto the current flags, so a light status bar already set is kept.
            // LAYOUT_STABLE keeps the insets steady when bars appear or hide.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            // Android 4.4 has only this translucent flag; the system shades the bar, and
            // hideStatusBarBackground makes no difference.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Dark status bar text (Android 6.0 and later).
     */
    public static void changeToLightStatusBar(Activity activity)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            View decorView = activity.getWindow().getDecorView();
            // Below 6.0 nothing changes here.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * White status bar text again.
     */
    public static void cancelLightStatusBar(Activity activity)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            View decorView = activity.getWindow().getDecorView();
            // Below 6.0 nothing changes here.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
