/*
 * Disables a text view for 60 seconds and shows the remaining seconds on each tick. When the timer
 * ends, it re-enables the view with the request-code label. cancelCountDown stops a running timer
 * without touching the view's state or text.
 */
package com.pelvara.lib.account.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

public class CountDownHelper {

    private TextView textView;
    private CountDownTimer timer;

    public CountDownHelper(TextView textView) {
        this.textView = textView;
    }

    public void cancelCountDown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void startCountDown() {
        textView.setEnabled(false);
        timer = new CountDownTimer(60 * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 59 999 ms remaining shows as 59.
                textView.setText(String.format("%ds后重试", millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                textView.setEnabled(true);
                textView.setText("获取验证码");
            }
        }.start();

    }
}
