/*
 * Draws a row of equal-width title tabs for a ViewPager, with a 2dp bar under the current one.
 * setViewPager builds the tabs from the adapter's titles and makes this view the pager's page
 * listener. Page selections then recolour the tabs and move the bar, and every pager callback is
 * forwarded to the listener set here. Tabs are built only in setViewPager, so a new page count
 * needs another call to it.
 */
package com.pelvara.oa.crm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.sdk.utils.DensityUtils;

/**
 * Tabs of a ViewPager: one title per page (the adapter's page titles), the current one coloured
 * and underlined. A tap on a title turns to its page.
 */
public class CrmViewPagerIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    /**
     * Index of the selected tab. The bar is drawn only while it is below the child count.
     */
    private int currentPage;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CrmViewPagerIndicator(Context context) {
        super(context);
        init();
    }

    public CrmViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        // A LinearLayout does not run onDraw by default. Clearing this flag lets the underline be
        // drawn.
        setWillNotDraw(false);
        linePaint.setColor(getResources().getColor(R.color.main_color));
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // This replaces any listener already on the pager. Other code should listen through this
        // view's setOnPageChangeListener instead.
        pager.setOnPageChangeListener(this);
        // Removing the old tabs first lets a second call rebuild the row without duplicates.
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // With no adapter, no tabs are made and no bar is drawn.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setTextSize(14);
            tab.setGravity(Gravity.CENTER);
            int padding = DensityUtils.dpToPx(getContext(), 10);
            tab.setPadding(0, padding, 0, padding);
            final int page = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(page);
                }
            });
            // Zero width with weight 1 splits the row evenly: three tabs in a 300px row get 100px
            // each.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // Starts from the pager's current item, so a pager already turned shows the right tab.
        currentPage = pager.getCurrentItem();
        updateTabs();
    }

    /** The pager's page changes are handed on to this listener. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == currentPage
                    ? getResources().getColor(R.color.main_color) : Color.parseColor("#4e535b"));
        }
        // Redraws so the bar moves under the newly coloured tab.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Guards against a current page index past the last tab, for example with no tabs at all.
        if (currentPage < getChildCount()) {
            View tab = getChildAt(currentPage);
            float height = DensityUtils.dpToPx(getContext(), 2);
            // The bar spans the tab's left to right edge along the bottom 2dp of this view.
            canvas.drawRect(tab.getLeft(), getHeight() - height, tab.getRight(), getHeight(), linePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Tabs are recoloured before the forwarded listener hears of the change.
        currentPage = position;
        updateTabs();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
