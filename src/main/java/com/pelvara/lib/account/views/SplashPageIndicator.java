/*
 * A row of dot images, one per page of a bound ViewPager, with the current page's dot drawn larger
 * using the selected image. setViewPager binds the pager and registers this view as its page
 * listener. notifyDataSetChanged rebuilds the dots from the adapter count and must be called again
 * whenever that count changes, while onPageSelected and setCurrentItem only restyle the existing
 * dots.
 */
package com.pelvara.lib.account.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvara.lib.account.R;
import com.pelvara.lib.sdk.utils.Utils;

@SuppressWarnings("unused")
public class SplashPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;
    private int mSelectedIndex;

    public SplashPageIndicator(Context context) {
        super(context);
    }

    public SplashPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Requires a bound pager that has an adapter, since the adapter count is read directly.
     */
    public void notifyDataSetChanged() {
        removeAllViews();

        int pageCount = mViewPager.getAdapter().getCount();
        for (int i = 0; i < pageCount; i++) {
            ImageView imageView = new ImageView(getContext());
            // Every dot after the first gets a 10dp left margin, so space appears only between
            // dots.
            if (i > 0) {
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.leftMargin = Utils.dp2px(10);
                addView(imageView, params);
            }
            else {
                addView(imageView);
            }
        }

        // Keeps the selection in range after pages are removed: with 3 pages and a stored index of
        // 5, the index becomes 2. With no pages it becomes -1, and no dot is selected.
        if (mSelectedIndex >= pageCount) {
            mSelectedIndex = pageCount - 1;
        }
        setCurrentItem(mSelectedIndex);
        requestLayout();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
    }

    /**
     * Changes only the existing children's layout params and backgrounds: the selected dot becomes
     * 16dp square and the rest become 8dp. An out-of-range index leaves every dot unselected.
     */
    public void setCurrentItem(int selectedIndex) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        mSelectedIndex = selectedIndex;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            boolean isSelected = (i == selectedIndex);
            LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
            if (isSelected) {
                layoutParams.width = Utils.dp2px(16);
                layoutParams.height = Utils.dp2px(16);
                view.setBackgroundResource(R.drawable.ic_splash_indicator_selected);
            }
            else {
                layoutParams.width = Utils.dp2px(8);
                layoutParams.height = Utils.dp2px(8);
                view.setBackgroundResource(R.drawable.ic_splash_indicator_normal);
            }
        }
    }

    public void setViewPager(ViewPager view) {
        setGravity(Gravity.CENTER_VERTICAL);
        // Rebinding the same pager only reapplies the gravity, so the listener is not registered a
        // second time.
        if (mViewPager == view) {
            return;
        }
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        mViewPager = view;
        view.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

}
