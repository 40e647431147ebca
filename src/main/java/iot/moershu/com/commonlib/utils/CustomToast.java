/*
 * Shows short toasts from a custom layout, either near the bottom or in the center of the screen.
 * Each call inflates a new view and creates a new Toast. Both methods do nothing when the context
 * is null or the message is null or empty.
 */
package iot.moershu.com.commonlib.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import iot.moershu.com.commonlib.R;

public class CustomToast
{

    /**
     * Kept for the object's whole life and used to inflate the layout, read screen density and
     * create each toast.
     */
    private Context context;

    public static final int CENTER = 1;
    public static final int BOTTOM = 2;

    public CustomToast(Context context)
    {
        this.context = context;
    }

    /**
     * 弹出简单提示默认靠下显示
     *
     * @param message 消息
     */
    public void show(String message)
    {
        if (context != null && !TextUtils.isEmpty(message))
        {
            View layout = LayoutInflater.from(context).inflate(R.layout.common_toast, null);
            TextView textView = layout.findViewById(R.id.tv_content);
            textView.setText(message);
            Toast toast = new Toast(context);
            // The bottom offset is 66dp converted to pixels with rounding: at density 2.0, 2.0 *
            // 66 + 0.5 = 132.5, which the cast truncates to 132 px.
            toast.setGravity(Gravity.BOTTOM, 0, (int) (context.getResources().getDisplayMetrics().density * 66 + 0.5f));
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        }
    }

    /**
     * 弹出简单提示居中显示
     *
     * @param message 消息
     */
    public void centerShow(String message)
    {
        if (context != null && !TextUtils.isEmpty(message))
        {
            View layout = LayoutInflater.from(context).inflate(R.layout.common_toast, null);
            TextView textView = layout.findViewById(R.id.tv_content);
            textView.setText(message);
            Toast toast = new Toast(context);
            // With zero offsets the toast sits in the middle whatever the screen density.
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        }
    }

}
