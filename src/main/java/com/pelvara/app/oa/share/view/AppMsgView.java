/*
 * Shows a text banner with a running message count. Each show call adds its count to the total and
 * fades the banner in, and dissMissMsg resets the total and fades the banner out. The view starts
 * hidden, and the total carries over across show calls until the next dismissal.
 */
package com.pelvara.app.oa.share.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.pelvara.app.oa.R;

public class AppMsgView extends AppCompatTextView {
    /**
     * Running total; for example, show(2) then show(3) displays 5 until dissMissMsg sets it back
     * to 0.
     */
    private int mCount = 0;
    private Context mContext;

    public AppMsgView(Context context) {
        super(context);
        initView(context);
    }

    public AppMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.mContext = context;
        setVisibility(GONE);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setTextColor(getResources().getColor(R.color.color_666666));
        setBackgroundColor(getResources().getColor(R.color.color_FFFBD2));
    }

    public void dissMissMsg() {
        mCount = 0;
        // The count is reset even when the banner is already hidden, but the fade-out runs only
        // while it is visible.
        if (getVisibility() == View.VISIBLE) {
            Animation endAlpha = new AlphaAnimation(1f, 0f);
            endAlpha.setDuration(500);
            clearAnimation();
            setAnimation(endAlpha);
            setVisibility(View.GONE);
        }
    }

    public void show(int count) {
        mCount += count;
        Animation startAlpha = new AlphaAnimation(0f, 1f);
        startAlpha.setDuration(500);
        // clearAnimation drops any fade still running, so every call restarts the 500 ms fade-in
        // even while the banner is already visible.
        clearAnimation();
        setAnimation(startAlpha);
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
        setText(String.format(mContext.getResources().getString(R.string.app_msg_content), mCount));
    }
}
