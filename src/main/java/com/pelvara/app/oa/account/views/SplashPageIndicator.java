/*
 * A row of dots that mirrors the pages of a ViewPager and highlights the current one. setViewPager
 * must be called first: it registers this view as the pager's page listener and builds one
 * ImageView per adapter page through notifyDataSetChanged. Page changes then reach setCurrentItem,
 * which sizes the selected dot at 16dp and every other dot at 8dp.
 */
package com.pelvara.app.oa.account.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.utils.DensityUtils;

public class SplashPageIndicator extends LinearLayout implements
        ViewPager.OnPageChangeListener {


    public SplashPageIndicator(Context context) {
        super(context);
    }

    public SplashPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Index of the highlighted dot; starts at 0 and is only brought back into range when the dots
     * are rebuilt.
     */
    private int mSelectedIndex;

    private ViewPager mViewPager;

    public void setViewPager(ViewPager view) {
        setGravity(Gravity.CENTER_VERTICAL);
        // Binding the same pager again does nothing, so its listener is never added twice.
        if (mViewPager == view) {
            return;
        }
        if (view.getAdapter() == null) {
            throw new IllegalStateException(
                    "ViewPager does not have adapter instance.");
        }
        // Removing the listener from the old pager stops that pager from moving these dots after a
        // rebind.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        mViewPager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        removeAllViews();
        int count = mViewPager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(getContext());
            // Every dot after the first gets a 10dp left margin, which gives even gaps with none
            // before the first dot.
            if (i > 0) {
                LinearLayout.LayoutParams params = new LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.leftMargin = DensityUtils.dpToPx(10);
                addView(imageView, params);
            } else {
                addView(imageView);
            }
        }
        // Clamps a stale selection after the page count shrinks: with 3 pages and index 5, the
        // last dot (index 2) is selected. With 0 pages the index stays as it was.
        if (count > 0 && mSelectedIndex >= count) {
            mSelectedIndex = count - 1;
        }
        setCurrentItem(mSelectedIndex);
        requestLayout();
    }

    public void setCurrentItem(int i) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        mSelectedIndex = i;
        // An index outside 0..count-1 leaves every dot in the normal style.
        int count = getChildCount();
        for (int j = 0; j < count; j++) {
            View view = getChildAt(j);
            boolean isSelected = j == i;
            // The cast holds because every child is added by notifyDataSetChanged, where
            // LinearLayout supplies its own LayoutParams.
            LayoutParams params = (LayoutParams) view.getLayoutParams();
            if (isSelected) {
                params.width = DensityUtils.dpToPx(16);
                params.height = DensityUtils.dpToPx(16);
                view.setBackgroundResource(R.drawable.ic_splash_indicator_selected);
            } else {
                params.width = DensityUtils.dpToPx(8);
                params.height = DensityUtils.dpToPx(8);
                view.setBackgroundResource(R.drawable.ic_splash_indicator_normal);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
    }
}
