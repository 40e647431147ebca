package iot.moershu.com.commonlib.utils;

import android.content.Context;
import android.view.View;

/**
 * dp / px conversion and screen, status bar and view sizes.
 */
public class DensityUtil
{

    public static int dip2px(Context context, float dpValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds positive values to the nearest px: 10 dp at density 2.75 is 27.5 + 0.5
        // = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int dip2px(Context context, int dpValue)
    {
        return dip2px(context, (float) dpValue);
    }

    public static int getScreenWidth(Context context)
    {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The status bar height in px, 0 when the system does not say.
     */
    public static int getStatusHeight(Context context)
    {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the system has no such dimension.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Measures the view unconstrained and returns {width, height} in px.
     */
    public static int[] getViewWidthAndHeight(View view)
    {
        // UNSPECIFIED lets the view take the size it wants; this overwrites its measured size
        // until the next layout.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
    }
}
