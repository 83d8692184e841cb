/*
 * A button that, once started, counts down once per second from 59 to 0, showing each value
 * through the countdown string and staying disabled, then enables itself again, shows the resend
 * text and resets. Each constructor installs the same Handler, and its self-posted message drives
 * every tick. startCountDown only posts the first message, and getButtonStatus reports whether a
 * countdown is running.
 */
package com.pelvara.app.oa.account.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.Button;

import com.pelvara.app.oa.R;

public class CountdownButton extends Button {
    /**
     * The only message code the handler reacts to; startCountDown also checks for it so a second
     * countdown is not stacked on a running one.
     */
    private final int FLAG_START_COUNTDOWN=0 ;
    private int actionButton=0 ;//0 表示还未触发,1 表示计时中
    /**
     * Length of one countdown; mDefaultCounts is reset to this when the count reaches zero, so the
     * next run starts at the full length again.
     */
    private int mMaxCounts = 60;
    /**
     * Remaining count, decremented before it is shown: from 60 the first tick shows 59, the tick
     * that reaches 0 still shows 0, and the next tick, one second later, resets it.
     */
    private int mDefaultCounts = mMaxCounts;
    private Handler mHandler;

    public CountdownButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A Handler built with no Looper runs on the looper of the constructing thread, normally
        // the UI thread, so setText and setEnabled happen there.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == FLAG_START_COUNTDOWN) {
                    if (mDefaultCounts > 0) {
                        mDefaultCounts--;
                        setText(String.format(getResources()
                                .getString(R.string.countdown),
                                        String.valueOf(mDefaultCounts)));
                        setEnabled(false);
                        actionButton =1 ;
                        // Rescheduling itself keeps the loop going; the else branch is the only
                        // place where it stops.
                        sendEmptyMessageDelayed(FLAG_START_COUNTDOWN, 1000);
                    } else {
                        mDefaultCounts = mMaxCounts;
                        setEnabled(true);
                        setText(R.string.reSend);
                        actionButton = 0 ;
                    }
                }
            }

        };
    }

    public CountdownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == FLAG_START_COUNTDOWN) {
                    if (mDefaultCounts > 0) {
                        mDefaultCounts--;
                        setText(String.format(getResources()
                                .getString(R.string.countdown),
                                String.valueOf(mDefaultCounts)));
                        setEnabled(false);
                        actionButton =1 ;
                        sendEmptyMessageDelayed(FLAG_START_COUNTDOWN, 1000);
                    } else {
                        mDefaultCounts = mMaxCounts;
                        setEnabled(true);
                        setText(R.string.reSend);
                        actionButton = 0 ;
                    }
                }
            }

        };
    }

    public CountdownButton(Context context) {
        super(context);
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == FLAG_START_COUNTDOWN) {
                    if (mDefaultCounts > 0) {
                        mDefaultCounts--;
                        setText(String.format(getResources()
                                .getString(R.string.countdown),
                                String.valueOf(mDefaultCounts)));
                        setEnabled(false);
                        actionButton =1 ;
                        sendEmptyMessageDelayed(FLAG_START_COUNTDOWN, 1000);
                    } else {
                        mDefaultCounts = mMaxCounts;
                        setEnabled(true);
                        setText(R.string.reSend);
                        actionButton = 0 ;
                    }
                }
            }

        };
    }

    public void startCountDown() {
        // A pending delayed tick means a countdown is running, so a second call is ignored rather
        // than doubling the tick rate.
        if (mHandler.hasMessages(FLAG_START_COUNTDOWN)) {
            return;
        }
        mHandler.sendEmptyMessage(FLAG_START_COUNTDOWN);
    }

    /**
     * Returns 1 while a countdown runs and 0 before the first start or after a countdown ends.
     */
    public int getButtonStatus(){
        return actionButton ;
    }

}
