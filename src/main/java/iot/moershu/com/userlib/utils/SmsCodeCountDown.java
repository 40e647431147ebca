/*
 * Drives a resend-code button. While counting, the TextView is disabled and shows the countdown
 * text with the seconds left in brackets. When time runs out, it is enabled again with the finish
 * text. Optional drawables swap its background between the two states. setSmsCodeBtn must come
 * before the background setters, which apply their drawable to the view at once, and before
 * startCount.
 */
package iot.moershu.com.userlib.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

public class SmsCodeCountDown extends CountDownTimer {

    private TextView tvSmsCode;
    private String countDownText = "Resend";
    private String finishText = "Resend";
    /**
     * A zero id means the background is not changed for that state.
     */
    private int mEnableResourceId, mUnEnableResourceId;
    /**
     * Public flag that startCount sets and only onFinish clears.
     */
    public boolean isCountDown = false;

    public SmsCodeCountDown(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        try {
            // With the default text and 45500 ms left, the button reads Resend(45).
            tvSmsCode.setText(countDownText + "(" + getCountDownText(millisUntilFinished) + ")");
            tvSmsCode.setEnabled(false);
            if (mUnEnableResourceId != 0) {
                tvSmsCode.setBackgroundResource(mUnEnableResourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFinish() {
        // The button is re-enabled and the finish text replaces the countdown text, whether or not
        // an enabled drawable was set.
        tvSmsCode.setEnabled(true);
        tvSmsCode.setText(finishText);
        if (mEnableResourceId != 0) {
            tvSmsCode.setBackgroundResource(mEnableResourceId);
        }
        cancel();
        isCountDown = false;
    }

    public void startCount() {
        // The flag is set before the timer is started.
        isCountDown = true;
        start();
    }

    public SmsCodeCountDown setSmsCodeBtn(TextView tvSmsCode) {
        this.tvSmsCode = tvSmsCode;
        return this;
    }

    public SmsCodeCountDown setCountDownText(String countDownText) {
        this.countDownText = countDownText;
        return this;
    }

    public SmsCodeCountDown setFinishText(String finishText) {
        this.finishText = finishText;
        return this;
    }

    private String getCountDownText(long millisUntilFinished) {
        long seconds = millisUntilFinished / 1000;
        if (seconds < 10) {
            return "0" + seconds;
        } else {
            return "" + seconds;
        }
    }

    /**
     * The drawable is applied to the button at once, so the button must already be set; onFinish
     * restores this background.
     */
    public SmsCodeCountDown setSmscodeBtnEnableBackground(int drawable) {
        this.mEnableResourceId = drawable;
        tvSmsCode.setBackgroundResource(drawable);
        return this;
    }

    public SmsCodeCountDown setSmscodeBtnDisEnableBackground(int drawable) {
        this.mUnEnableResourceId = drawable;
        tvSmsCode.setBackgroundResource(drawable);
        return this;
    }
}
