/*
 * Puts every screen's content into a fixed layout with a TitleBar above a FrameLayout. All three
 * setContentView overloads place the given view into that frame and replace whatever was there
 * before. Because the frame is looked up in onCreate, subclasses must call setContentView only
 * after super.onCreate. The setTitle overloads and setRightText then fill the title bar's centre,
 * left and right slots.
 */
package com.pelvara.app.oa.networkdisk.client.base;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.widget.TitleBar;

public class NetDiskBaseTitleActivity extends NetDiskBaseActivity {

    /**
     * Assigned in onCreate; it is null before that.
     */
    public TitleBar mTitlebar;
    private FrameLayout contentContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Goes to the delegate, so the base layout replaces the toolbar wrapper that super.onCreate
        // installed: this class's own overrides write into contentContainer, which is not found
        // until the next line, and super's would nest the layout below that wrapper's toolbar.
        getDelegate().setContentView(LayoutInflater.from(this).inflate(R.layout.net_disk_base_layout, null));
        mTitlebar = findViewById(R.id.titlebar);
        contentContainer = findViewById(R.id.content_layout);
    }
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        View view = LayoutInflater.from(this).inflate(layoutResID, null);
        // Inflated without a parent and passed to the View overload, so it goes into the container
        // with default layout params.
        setContentView(view);
    }

    @Override
    public void setContentView(View view) {
        // Clearing first means a second call swaps the content instead of stacking views.
        contentContainer.removeAllViews();
        contentContainer.addView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        contentContainer.removeAllViews();
        contentContainer.addView(view, params);
    }

    public void setTitle(String title, boolean withLeftBack) {
        // Text is drawn white at 20sp. When withLeftBack is false, any left view that is already
        // set stays in place.
        mTitlebar.setTitle(title, getResources().getColor(R.color.color_white), 20, TypedValue.COMPLEX_UNIT_SP);
        if (withLeftBack) {
            View leftView = LayoutInflater.from(this).inflate(R.layout.net_disk_base_title_left_view, null);
            mTitlebar.setLeftView(leftView);
        }
    }

    public void setTitle(View view, boolean withLeftBack) {
        mTitlebar.setTitleView(view);
        if (withLeftBack) {
            View leftView = LayoutInflater.from(this).inflate(R.layout.net_disk_base_title_left_view, null);
            mTitlebar.setLeftView(leftView);
        }
    }

    public void setRightText(String text) {
        // Null or empty text does nothing, so an existing right view stays.
        if (!TextUtils.isEmpty(text)) {
            TextView textView = new TextView(this);
            textView.setSingleLine(true);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            textView.setGravity(Gravity.CENTER);
            textView.setText(text);
            textView.setTextColor(getResources().getColorStateList(R.color.back_text_color_selector));
            mTitlebar.setRightView(textView);
        }
    }
}
