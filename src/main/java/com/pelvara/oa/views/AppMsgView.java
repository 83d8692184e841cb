/*
 * A hidden, centred, red badge that counts messages. Each show adds to a running count, fades in
 * over 500 ms and displays the formatted total. dissMissMsg zeroes the count and fades the badge
 * out to GONE.
 */
package com.pelvara.oa.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.pelvara.oa.R;

public class AppMsgView extends TextView {
    private Context mContext;

    private Handler mHandler;
    /**
     * A running total kept across show calls until dissMissMsg resets it.
     */
    private int mCount = 0;
    /**
     * Set only by the attribute constructor.
     */
    private AppMsgView instance;

    public AppMsgView(Context context) {
        super(context);
        mHandler = new Handler();
        initView(context);
    }

    public AppMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHandler = new Handler();
        instance = this;
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        setVisibility(GONE);
        setGravity(Gravity.CENTER);
        setTextColor(getResources().getColor(R.color.white));
        setBackgroundColor(getResources().getColor(R.color.animation_red));
    }

    public void show(int num) {
        // Counts accumulate: show(2) followed by show(3) displays 5.
        mCount += num;
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(500);
        // Clears any fade still pending so the new one replaces it.
        clearAnimation();
        setAnimation(animation);
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
        setText(String.format(mContext.getResources().getString(R.string.message_number), mCount));
    }

    public void dissMissMsg() {
        // The count is reset even when the badge is already hidden.
        mCount = 0;
        if (getVisibility() == VISIBLE) {
            Animation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(500);
            clearAnimation();
            setAnimation(animation);
            setVisibility(GONE);
        }

    }
}
