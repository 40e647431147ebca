/*
 * Shows a row of eight dots that fill in from left to right and then start over, as a looping wait
 * indicator. Each constructor builds the dots once in init, and a Handler on the constructing
 * thread drives the animation. Each message carries the index of the last dot to light, redraws
 * every dot, and posts the next index. Attaching to a window restarts the cycle at the first dot,
 * and detaching drops every pending message, which stops the loop until the next attach.
 */
package com.xb.viewlib.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.xb.viewlib.R;

/**
 * Package: com.xb.viewlib.widget
 * Description : 循环播放的等待小动画
 */
public class WaitingBar extends LinearLayout {

    private Context context;
    /**
     * Number of dots; handleMessage assumes the first NUM children are these ImageViews.
     */
    private static final int NUM = 8;

    public WaitingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public WaitingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public WaitingBar(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER);

        // One LayoutParams object is shared by all dots, so each gets the same 8-pixel margin on
        // both sides; margins set here are raw pixels, not dp.
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int dotMargin = 8;
        params.leftMargin = dotMargin;
        params.rightMargin = dotMargin;
        ImageView imageView;
        for (int i = 0; i < NUM; i++) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(params);
            imageView.setBackgroundResource(R.drawable.loading_dot_hide);
            this.addView(imageView);
        }

        // mHandler is already set here, because field initializers run before the constructor body
        // that calls init.
        mHandler.sendEmptyMessage(0);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int pos = msg.what;

            for (int i = 0; i < NUM; i++) {
                ImageView imageView = (ImageView) getChildAt(i);
                // Dots 0 through pos are lit and the rest hidden; for pos 3, dots 0 to 3 show and
                // the next message carries 4.
                if (i <= pos) {
                    imageView.setBackgroundResource(R.drawable.loading_dot_show);
                } else {
                    imageView.setBackgroundResource(R.drawable.loading_dot_hide);
                }
            }

            pos++;

            // Wraps back to a single lit dot.
            if (pos == NUM) {
                pos = 0;
            }
            // Each tick schedules the next, so the cycle repeats every 888 ms while the bar is in
            // a window.
            sendEmptyMessageDelayed(pos, 888);
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the cycle again after a detach; a tick already pending is replaced.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

}
