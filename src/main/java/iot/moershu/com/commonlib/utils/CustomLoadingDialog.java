/*
 * Builds a centered loading dialog from a fixed style and layout, and lets callers set or hide a
 * caption. The loading view is either an animated indicator placed in a view switcher or a plain
 * progress bar. The constructor is private, so instances come only from createDialog. setMessage
 * must run after createDialog because it looks up the caption view in the layout the factory sets.
 * setMessage returns the same dialog, so a call like createDialog(ctx, true,
 * false).setMessage("...").show() can be chained.
 */
package iot.moershu.com.commonlib.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xb.viewlib.progressindicator.AVLoadingIndicatorView;
import com.xb.viewlib.progressindicator.SimpleViewSwitcher;

import iot.moershu.com.commonlib.R;

/**
 * Loading dialog built only through createDialog; setMessage works on the dialog it is called on.
 */
public class CustomLoadingDialog extends Dialog
{


    /**
     * 加载动画的颜色
     */
    private static int avLoadingColor = 0xFFB5B5B5;

    /**
     * The theme id gives the window its style, so the factory always passes the loading dialog
     * style.
     */
    private CustomLoadingDialog(Context context, int themeResId)
    {
        super(context, themeResId);
    }

    /**
     * 用于创建用户自定义对话框
     *
     * @param context      Context
     * @param isAvDrawable 是否使用AvLoadingView，false则使用默认的loading
     * @param isCancleable 是否可以用户手动取消
     */
    public static CustomLoadingDialog createDialog(Context context, boolean isAvDrawable, boolean isCancleable)
    {
        // 用自定义style初始化dialog
        CustomLoadingDialog customLoadingDialog = new CustomLoadingDialog(context, R.style.LoadingDialog);
        // 设置相关属性
        customLoadingDialog.setContentView(R.layout.common_loading_dialog);
        customLoadingDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        // One flag drives both back-key cancelling and outside-touch cancelling, so a
        // non-cancelable dialog ignores both.
        customLoadingDialog.setCancelable(isCancleable);
        customLoadingDialog.setCanceledOnTouchOutside(isCancleable);
        // 初始化相关view
        SimpleViewSwitcher sv_loading = customLoadingDialog.findViewById(R.id.svs_loading_icon);
        ProgressBar pb_loading = customLoadingDialog.findViewById(R.id.pb_loading_icon);
        // 使用AVLoadingIndicatorView作为loading
        if(isAvDrawable == true)
        {
            // Each dialog gets a new indicator that fills the switcher and uses the class-wide
            // color with the spin-fade style.
            final AVLoadingIndicatorView avLoadingIndicatorView = new AVLoadingIndicatorView(context);
            avLoadingIndicatorView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            avLoadingIndicatorView.setIndicatorColor(avLoadingColor);
            avLoadingIndicatorView.setIndicatorId(AVLoadingIndicatorView.BALL_SPIN_FADE_LOADER);
            sv_loading.setView(avLoadingIndicatorView);
            sv_loading.setVisibility(View.VISIBLE);
            // Only one of the two loading views is visible, in either branch.
            pb_loading.setVisibility(View.GONE);
        }
        // 使用默认的ProgressBar作为loading
        else
        {
            sv_loading.setVisibility(View.GONE);
            pb_loading.setVisibility(View.VISIBLE);
        }
        return customLoadingDialog;
    }

    /**
     * 设置内容
     *
     * @param message 提示文字，为空时隐藏文字
     * @return 当前对话框
     */
    public CustomLoadingDialog setMessage(String message)
    {
        // 加载数据等级文字提示
        TextView loadingTextView = findViewById(R.id.tv_loading_text);
        // 设置文字
        if(loadingTextView != null && !TextUtils.isEmpty(message))
        {
            loadingTextView.setText(message);
            loadingTextView.setVisibility(View.VISIBLE);
        }
        else
        {
            // Reached for a null or empty message, so a later call with "" hides text set by an
            // earlier call.
            loadingTextView.setVisibility(View.GONE);
        }
        return this;
    }


}
