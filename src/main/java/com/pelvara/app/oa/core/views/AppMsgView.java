/*
 * Shows a message strip, hidden at first and centered, whose text is the app_msg_content string
 * formatted with a running count. show adds to that count, fades the strip in over 500 ms and
 * makes it visible. dissMissMsg resets the count to zero and starts a 500 ms fade-out just before
 * setting visibility to GONE.
 */
package com.pelvara.app.oa.core.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.pelvara.app.oa.R;

public class AppMsgView extends TextView{

    private Context mContext;
    private int mCount = 0;

    public AppMsgView(Context context) {
        super(context);
        initView(context);
    }

    public AppMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context){
        mContext = context;
        setVisibility(GONE);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        setTextColor(getResources().getColor(R.color.color_666666));
        setBackgroundColor(getResources().getColor(R.color.color_FFFBD2));
    }

    public void show(int count){
        // Counts accumulate across calls until dissMissMsg; show(2) followed by show(3) displays
        // 5.
        mCount += count;
        Animation alphaAnimation = new AlphaAnimation(0f,1f);
        alphaAnimation.setDuration(500);
        // Clearing first replaces any fade still running from an earlier call.
        clearAnimation();
        setAnimation(alphaAnimation);
        if (getVisibility() != View.VISIBLE){
            setVisibility(VISIBLE);
        }
        String text = mContext.getResources().getString(R.string.app_msg_content);
        setText(String.format(text, mCount));
    }

    public void dissMissMsg(){
        mCount = 0;
        if (getVisibility() == View.VISIBLE){
            Animation alphaAnimation = new AlphaAnimation(1,0);
            alphaAnimation.setDuration(500);
            clearAnimation();
            setAnimation(alphaAnimation);
            setVisibility(GONE);
        }
    }
}
