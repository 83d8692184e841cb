/*
 * A button that runs a once-a-second countdown on a Handler and stays disabled until the countdown
 * ends, then re-enables with the resend text. startCountDown only posts the first message, and
 * each handled message posts the next one.
 */
package com.pelvara.lib.account.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.widget.Button;

import com.pelvara.lib.account.R;

public class CountdownButton extends AppCompatButton {
    // 倒计时消息标识
    private final int FLAG_START_COUNTDOWN = 0;
    // 1 表示正在倒计时，0 表示可点击
    private int actionButton = 0;

    public int getButtonStatus() {
        return actionButton;
    }

    // 最大倒计时时间
    private int mMaxCounts = 60;
    // 默认倒计时时间
    private int mDefaultCounts = mMaxCounts;

    public CountdownButton(Context context) {
        super(context);
    }

    public CountdownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountdownButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startCountDown() {
        mHandler.sendEmptyMessage(FLAG_START_COUNTDOWN);
    }

    /**
     * The Handler binds to the looper of the thread that constructs the view, so the button must
     * be created on a looper thread such as the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == FLAG_START_COUNTDOWN) {
                // Starting from 60, the first tick shows 59 and each later tick steps down to 0.
                // The tick after showing 0, sixty seconds after the start, restores 60 and the
                // resend text.
                if (mDefaultCounts > 0) {
                    mDefaultCounts--;
                    setText(String.format(getResources().getString(R.string.countdown), String.valueOf(mDefaultCounts)));
                    setEnabled(false);
                    actionButton = 1;
                    mHandler.sendEmptyMessageDelayed(FLAG_START_COUNTDOWN, 1000);
                } else {
                    mDefaultCounts = mMaxCounts;
                    setEnabled(true);
                    setText(R.string.reSend);
                    actionButton = 0;
                }
            }
        }
    };
}
