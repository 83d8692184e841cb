package com.pelvara.design.widget.appmsg;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * In-screen message bar: a layout shown at the top of the activity (or inside a given parent)
 * for the style's duration; a negative duration keeps it until cancel.
 */
public class AppMsg {

    public static final int LENGTH_SHORT = 3000;
    public static final int LENGTH_LONG = 5000;
    public static final int LENGTH_STICKY = -1;

    /**
     * How long the message stays and its background colour (a colour resource).
     */
    public static class Style {
        private final int duration;
        private final int background;

        public Style(int duration, int resId) {
            this.duration = duration;
            this.background = resId;
        }
    }

    private final Activity mActivity;
    private final View mView;
    private final CharSequence mText;
    private final Style mStyle;
    private int mMessageViewId = android.R.id.message;
    private int mParentId = 0;
    private int mInAnimation = android.R.anim.fade_in;
    private int mOutAnimation = android.R.anim.fade_out;

    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            cancel();
        }
    };

    private AppMsg(Activity activity, View view, CharSequence text, Style style) {
        mActivity = activity;
        mView = view;
        mText = text;
        mStyle = style;
    }

    public static AppMsg makeText(Activity context, CharSequence text, Style style, int layoutId) {
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        if (style.background != 0) {
            view.setBackgroundResource(style.background);
        }
        return new AppMsg(context, view, text, style);
    }

    public View getView() {
        return mView;
    }

    /**
     * Id of the text view in the layout that shows the message.
     */
    public void setMessageViewId(int id) {
        mMessageViewId = id;
    }

    /**
     * Id of the view group in the activity to show the message in; without one it covers the
     * top of the activity.
     */
    public void setParent(int parentId) {
        mParentId = parentId;
    }

    public void setAnimation(int inAnimation, int outAnimation) {
        mInAnimation = inAnimation;
        mOutAnimation = outAnimation;
    }

    public boolean isShowing() {
        return mView.getParent() != null;
    }

    public void show() {
        if (isShowing() || mActivity.isFinishing()) {
            return;
        }
        View messageView = mView.findViewById(mMessageViewId);
        if (messageView instanceof TextView) {
            ((TextView) messageView).setText(mText);
        } else if (mView instanceof TextView) {
            ((TextView) mView).setText(mText);
        }
        ViewGroup parent = mParentId != 0 ? (ViewGroup) mActivity.findViewById(mParentId) : null;
        if (parent != null) {
            parent.addView(mView);
        } else {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
            ((ViewGroup) mActivity.findViewById(android.R.id.content)).addView(mView, params);
        }
        mView.startAnimation(AnimationUtils.loadAnimation(mActivity, mInAnimation));
        if (mStyle.duration > 0) {
            mView.postDelayed(mHideRunnable, mStyle.duration);
        }
    }

    public void cancel() {
        mView.removeCallbacks(mHideRunnable);
        if (mView.getParent() instanceof ViewGroup) {
            mView.startAnimation(AnimationUtils.loadAnimation(mActivity, mOutAnimation));
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
    }
}
