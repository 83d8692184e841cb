/*
 * Builds its three slots in code, each a horizontal LinearLayout with centered gravity. Callers
 * fill the slots with setTitle, setLeftView, setRightView or the addXxxViewItem methods. The set
 * methods replace a slot's children, while the add methods append to them. setUp fixes the bar's
 * height once the bar has layout params.
 */
package com.pelvara.app.oa.networkdisk.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.lib.sdk.utils.Utils;

/**
 * Title bar with three horizontal slots (left, center, right); left and center fill the bar, and
 * right wraps its width to its content. The left
 * slot acts as back, and the right slot forwards taps to an optional listener.
 */
public class TitleBar extends RelativeLayout {

    private LinearLayout left;
    private LinearLayout center;
    private LinearLayout right;
    /**
     * Kept from the constructor so that child views are built with it and the back fallback can
     * cast it to an Activity.
     */
    private Context context;
    private OnBackClickListener listener;
    private OnRightClickListener mRightlistener;

    public interface OnBackClickListener {
        void onBack();
    }

    public interface OnRightClickListener {
        void onRightClick();
    }

    public TitleBar(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        int padding = Utils.dp2px(10);
        setPadding(padding, 0, padding, 0);
        left = new LinearLayout(context);
        // Left is added first and fills the bar, so the center and right slots, added later, are
        // drawn above it.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(ALIGN_PARENT_LEFT);
        left.setLayoutParams(params);
        left.setGravity(Gravity.CENTER);
        left.setOrientation(LinearLayout.HORIZONTAL);
        left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no back listener, context must be an Activity, or the cast throws
                // ClassCastException when the slot is tapped.
                if (listener == null)
                    ((Activity) (context)).onBackPressed();
                else
                    listener.onBack();
            }
        });
        addView(left);

        center = new LinearLayout(context);
        LayoutParams centerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        centerParams.addRule(CENTER_IN_PARENT);
        center.setLayoutParams(centerParams);
        center.setGravity(Gravity.CENTER);
        center.setOrientation(LinearLayout.HORIZONTAL);
        addView(center);

        right = new LinearLayout(context);
        // Right wraps its width and is pinned to the right edge, so it takes only the width its
        // children need.
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightParams.addRule((ALIGN_PARENT_RIGHT));
        right.setLayoutParams(rightParams);
        right.setGravity(Gravity.CENTER);
        right.setOrientation(LinearLayout.HORIZONTAL);
        right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap with no right listener does nothing.
                if (mRightlistener != null) {
                    mRightlistener.onRightClick();
                }
            }
        });
        addView(right);

    }

    public void setTitle(String title) {
        // A null or empty title is ignored and leaves the current title view in place, unlike
        // setTitleView(null), which clears the slot.
        if (!TextUtils.isEmpty(title)) {
            TextView textView = new TextView(context);
            textView.setSingleLine(true);
            // setTextSize(float) works in sp, so this is 16sp.
            textView.setTextSize(16);
            textView.setGravity(Gravity.CENTER);
            textView.setText(title);
            setTitleView(textView);
        }
    }

    public void setTitle(String title, int color, int size) {
        if (!TextUtils.isEmpty(title)) {
            TextView textView = new TextView(context);
            textView.setSingleLine(true);
            textView.setTextSize(size);
            textView.setGravity(Gravity.CENTER);
            textView.setText(title);
            textView.setTextColor(color);
            setTitleView(textView);
        }
    }

    public void setTitle(String title, int color, int size, int unit) {
        if (!TextUtils.isEmpty(title)) {
            TextView textView = new TextView(context);
            textView.setSingleLine(true);
            // unit is a TypedValue complex unit, for example COMPLEX_UNIT_DIP, and size is read in
            // that unit.
            textView.setTextSize(unit, size);
            textView.setGravity(Gravity.CENTER);
            textView.setText(title);
            textView.setTextColor(color);
            setTitleView(textView);
        }
    }

    public void setTitleView(View view) {
        // Clearing first means the center holds at most one view; passing null only empties it.
        center.removeAllViews();
        if (view != null)
            center.addView(view);
    }

    public void setOnBackClickListener(OnBackClickListener listener) {
        this.listener = listener;
    }

    public void setLeftView(View view) {
        left.removeAllViews();
        if (view != null)
            left.addView(view);
    }

    /**
     * Java picks this overload when the argument's static type is ImageView; it wraps the height,
     * while the View overload fills the slot's height.
     */
    public void addLeftViewItem(ImageView view, OnClickListener listener) {
        view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        view.setOnClickListener(listener);
        // Index getChildCount appends, so items line up from left to right in call order after any
        // existing children.
        left.addView(view, left.getChildCount());
    }

    public void addLeftViewItem(View view, OnClickListener listener) {
        view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        view.setOnClickListener(listener);
        left.addView(view, left.getChildCount());
    }

    public void setRightView(View view) {
        right.removeAllViews();
        if (view != null)
            right.addView(view);
    }

    public void addRightViewItem(View view, OnClickListener listener) {
        // The listener is set on the item, so the item handles its own taps, and taps elsewhere in
        // the slot still reach the OnRightClickListener.
        view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        view.setOnClickListener(listener);
        right.addView(view, right.getChildCount());

    }

    public void setUp() {
        // getLayoutParams returns null until a parent or XML has supplied params, so call this
        // only after the bar is attached or inflated.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = Utils.dp2px(48);
        setLayoutParams(layoutParams);
    }

    public void setUp(int height) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // The caller's height goes through Utils.dp2px, in the same way setUp() passes 48.
        layoutParams.height = Utils.dp2px(height);
        setLayoutParams(layoutParams);
    }

    public void setRightlistener(OnRightClickListener listener) {
        this.mRightlistener = listener;
    }
}
