/*
 * Extends the support Toolbar with a colored background, status-bar color, elevation and a back
 * arrow. Left, center and right text or views are added on demand. The constructors run
 * initToolBar, which makes the toolbar the host AppCompatActivity's support action bar and wires
 * navigation to onBackPressed. Clicks on the left text, the center view and the right text or view
 * go through shared listener fields that call whichever interface callback is set when the click
 * happens. The center text is the one exception: a click on it copies its text to the clipboard.
 */
package com.pelvara.app.oa.networkdisk.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.utils.Utils;

/**
 * 自定义toolbar
 */
public class HToolBar extends Toolbar {

    private Context mContext;
    // toolbar的颜色
    private int mTitleColor = -1;

    /**
     * Applied to the window's status bar in initToolBar; as an ARGB int it is an opaque gray.
     */
    private int mStatusBarColor = 0xffb2b2b2;

    // 标题栏大小
    private int mTitleTextSize = 20;

    private TextView mTitleText;
    private TextView mLeftText;
    private TextView mRightText;

    private LeftClickListener mLeftClick;
    private CenterClickListener mCenterClick;
    private RightClickListener mRightClick;

    /**
     * Field initializers, including the click-listener fields and colors, run before initToolBar,
     * so it reads their set values. mContext must also be assigned before initToolBar is called.
     */
    public HToolBar(Context context) {
        super(context);
        mContext = context;
        initToolBar(context);
    }

    public HToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initToolBar(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void initToolBar(Context context) {
        // mTitleColor starts as -1, which is 0xFFFFFFFF, so the default background is opaque
        // white.
        setBackgroundColor(mTitleColor);
        setStatusBarColor(mStatusBarColor);
        int sdkVersion = Utils.getSdkVersion();
        // setElevation exists only from Lollipop on, hence the version check; @TargetApi only
        // quiets the lint warning.
        if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            setElevation(mContext.getResources().getDimensionPixelOffset(R.dimen.toolbar_elevation));
        }
        // The toolbar becomes the support action bar only in an AppCompatActivity; in other
        // contexts this step is skipped.
        if (context instanceof AppCompatActivity) {
            ((AppCompatActivity) context).setSupportActionBar(this);
            ActionBar supportActionBar = ((AppCompatActivity) context).getSupportActionBar();
            if(supportActionBar!=null) {
                supportActionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
        // Runs after the action-bar setup, so its back listener replaces any navigation click
        // listener set before it.
        setNavigation(context);
    }

    /**
     * Makes the toolbar background transparent even when titleView is null; a non-null view fills
     * the toolbar after a left margin.
     */
    public void setTitleView(View titleView) {
        setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
        if (titleView != null) {
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.setMargins(getResources().getDimensionPixelOffset(R.dimen.default_margin), 0, 0, 0);
            addView(titleView, params);
        }
    }

    public void setLeftView(String text) {

    }

    /**
     * The TextView is created once and reused, so later calls only restyle it. textSize is in sp,
     * and empty text keeps the previous text.
     */
    public void setLeftView(String text, int color, int textSize) {
        if (mLeftText == null) {
            mLeftText = new TextView(mContext);
            mLeftText.setSingleLine();
            mLeftText.setGravity(Gravity.CENTER);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            addView(mLeftText, params);
        }
        mLeftText.setTextColor(color);
        mLeftText.setTextSize(textSize);
        if (!TextUtils.isEmpty(text)) {
            mLeftText.setText(text);
        }
        mLeftText.setOnClickListener(mLeftClickListener);
    }

    /**
     * Reads mLeftClick when the click happens, so setLeftClick may be called before or after the
     * view exists.
     */
    View.OnClickListener mLeftClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mLeftClick != null) {
                mLeftClick.onLeftClick();
            }
        }
    };

    public void setLeftView(View leftView) {

    }

    private int mTitleTextColor = 0xff333333;
    /**
     * Uses the default 0xff333333 color and a 20 sp size.
     */
    public void setCenterView(String text) {
        setCenterView(text, mTitleTextColor, mTitleTextSize);
    }

    public void setCenterView(String text, int color, int textSize) {
        if (mTitleText == null) {
            mTitleText = new TextView(mContext);
            mTitleText.setSingleLine();
            mTitleText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            mTitleText.setEllipsize(TextUtils.TruncateAt.END);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(getResources().getDimensionPixelOffset(R.dimen.default_margin), 0, 0, 0);
            params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            addView(mTitleText, params);
        }
        mTitleText.setTextColor(color);
        mTitleText.setTextSize(textSize);
        if (!TextUtils.isEmpty(text)) {
            mTitleText.setText(text);
        }
        // A click on the title text copies it to the clipboard and does not reach mCenterClick;
        // each call replaces the earlier listener.
        mTitleText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.copyToClipboard(mTitleText.getText().toString());
            }
        });
    }

    /**
     * Each call adds another child, and the views are not tracked, so repeated calls stack views.
     * Clicks are sent to mCenterClick.
     */
    public void setCenterView(View centerView) {
        if (centerView != null) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(getResources().getDimensionPixelOffset(R.dimen.default_margin), 0, 0, 0);
            params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            addView(centerView, params);
            centerView.setOnClickListener(mCenterClickListener);
        }
    }

    View.OnClickListener mCenterClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mCenterClick != null) {
                mCenterClick.onCenterClick();
            }
        }
    };

    public void setRightView(String text) {
        setRightView(text, mTitleTextColor, mTitleTextSize);
    }

    /**
     * Mirrors setLeftView: one lazily created TextView at the right edge, restyled on each call,
     * with clicks sent to mRightClick.
     */
    public void setRightView(String text, int color, int textSize) {
        if (mRightText == null) {
            mRightText = new TextView(mContext);
            mRightText.setSingleLine();
            mRightText.setGravity(Gravity.CENTER);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            addView(mRightText, params);
        }
        mRightText.setTextColor(color);
        mRightText.setTextSize(textSize);
        if (!TextUtils.isEmpty(text)) {
            mRightText.setText(text);
        }
        mRightText.setOnClickListener(mRightClickListener);
    }

    /**
     * Like setCenterView(View), each call adds a new child at the right edge and shares the
     * right-click listener.
     */
    public void setRightView(View rightView) {
        if (rightView != null) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            addView(rightView, params);
            rightView.setOnClickListener(mRightClickListener);
        }
    }

    View.OnClickListener mRightClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mRightClick != null) {
                mRightClick.onRightClick();
            }
        }
    };

    /**
     * Returns the interface set by setRightClick, not the View listener; it may be null.
     */
    public RightClickListener getRightClickListener() {
        return mRightClick;
    }

    /**
     * Only an Activity gets the back arrow; the button then calls that Activity's onBackPressed.
     */
    public void setNavigation(final Context context) {
        if (context instanceof Activity) {
            setNavigationIcon(R.drawable.ic_arrow_back_black);
            setNavigationOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Activity) context).onBackPressed();
                }
            });
        }
    }

    /**
     * 设置padding
     *
     * @param left   dp
     * @param top    dp
     * @param right  dp
     * @param bottom dp
     */
    public void setTitlePadding(int left, int top, int right, int bottom) {
        // Arguments are in dp and are converted to pixels before they reach View.setPadding.
        setPadding(Utils.dp2px(left), Utils.dp2px(top), Utils.dp2px(right), Utils.dp2px(bottom));
    }

    public void setTitleColor(int titleColor) {
        mTitleColor = titleColor;
        setBackgroundColor(mTitleColor);
    }

    /**
     * The color is always stored, but it is applied only on Lollipop or later and only when the
     * toolbar's context is an Activity.
     */
    public void setStatusBarColor(int color) {
        mStatusBarColor = color;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getContext() instanceof Activity) {
            ((Activity) mContext).getWindow().setStatusBarColor(color);
        }
    }

    public interface LeftClickListener {
        void onLeftClick();
    }
    public interface RightClickListener {
        void onRightClick();
    }
    public interface CenterClickListener {
        void onCenterClick();
    }

    /**
     * The left, center and right callbacks are independent; passing null turns off that side's
     * click reporting.
     */
    public void setLeftClick(LeftClickListener leftClick) {
        this.mLeftClick = leftClick;
    }

    public void setCenterClick(CenterClickListener centerClick) {
        this.mCenterClick = centerClick;
    }

    public void setRightClick(RightClickListener rightClick) {
        this.mRightClick = rightClick;
    }

}
