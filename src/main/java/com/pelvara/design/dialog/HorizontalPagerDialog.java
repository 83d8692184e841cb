/*
 * Wraps a ViewPager that is created in the constructor; callers give it pages through setAdapter,
 * and onCreate makes it the content at full width and 60 percent of the screen height.
 */
package com.pelvara.design.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

/**
 * Dialog showing pages side by side that the user swipes through; a tap outside closes it.
 */
public class HorizontalPagerDialog extends Dialog {

    private final ViewPager viewPager;

    public HorizontalPagerDialog(Context context) {
        super(context);
        viewPager = new ViewPager(context);
        setCanceledOnTouchOutside(true);
    }

    public void setAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The height comes from the display rather than the parent: for example, a 1920-pixel-high
        // screen gives 1152 pixels, and the int cast truncates any fraction.
        int height = (int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.6f);
        setContentView(viewPager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }
}
