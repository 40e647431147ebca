/*
 * Counts down on a TextView, showing the whole seconds left padded to two digits plus a unit, and
 * calls an optional listener at the end. Callers set the view, and optionally the unit, before
 * startCount. startCount starts the timer and sets the isCountDown flag, which onFinish clears.
 */
package iot.moershu.com.pairingnetlib.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

public class SingleCountDown extends CountDownTimer {

    private TextView tvSmsCode;
    private String countDownUnit = "S";//一般的如秒,分...
    /**
     * True from startCount until onFinish; cancel on its own leaves it set.
     */
    private boolean isCountDown = false;

    private CountDownFinishListener finishListener;

    public SingleCountDown(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        try {
            // An exception here, such as an unset view, is printed and that tick is skipped while
            // the timer keeps running.
            tvSmsCode.setText(getCountDownText(millisUntilFinished) + countDownUnit);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFinish() {
        cancel();
        isCountDown = false;
        if (null != finishListener) {
            finishListener.onFinish();
        }
    }

    public SingleCountDown setCountDownView(TextView tvSmsCode) {
        this.tvSmsCode = tvSmsCode;
        return this;
    }

    public SingleCountDown setCountDownUnit(String unit) {
        this.countDownUnit = unit;
        return this;
    }

    private String getCountDownText(long millisUntilFinished) {
        // Seconds are truncated: 9999 ms left shows 09, and 10500 ms shows 10.
        long temp = millisUntilFinished / 1000;
        if (temp < 10) {
            return "0" + temp;
        } else {
            return "" + temp;
        }
    }

    public void startCount() {
        start();
        isCountDown = true;
    }

    public boolean isCountDown() {
        return isCountDown;
    }

    public void setFinishListener(CountDownFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    public interface CountDownFinishListener {
        void onFinish();
    }
}
