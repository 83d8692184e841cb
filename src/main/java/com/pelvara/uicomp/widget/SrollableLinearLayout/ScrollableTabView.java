/*
 * Builds one TextView tab per adapter page inside a horizontal strip and keeps it in step with a
 * ViewPager. setViewPager installs PageListener on the pager. PageListener updates selected and
 * scrollOffset, redraws the underline in onDraw, restyles the tabs through updateTabs and forwards
 * every callback to the delegate listener. A tab tap goes the other way: it calls setCurrentItem,
 * which comes back through PageListener. Each style setter stores its value and calls updateTabs,
 * and notifyDataSetChanged calls updateTabs again, so rebuilt tabs get the style too.
 */
package com.pelvara.uicomp.widget.SrollableLinearLayout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of tabs, one per page of a ViewPager (its page titles): a tap shows the page, the
 * shown page's tab is selected and underlined, and the strip scrolls to keep it in view. The tabs
 * share the width when they fit. Looks: setTabBackground (drawable or colour resource of a tab),
 * setTextColorResource (colour or colour-state-list resource), setTabPaddingLeftRight (dp),
 * setDividerColorResource (the underline's colour).
 */
public class ScrollableTabView extends HorizontalScrollView {

    /**
     * Holds the tabs in adapter order, so a child's index equals its page position; onDraw,
     * updateTabs and scrollToTab rely on this.
     */
    private final LinearLayout strip;
    /**
     * Colours the underline, and also the selected tab's text when no text colour resource is set.
     */
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener delegateListener;
    private int tabBackground;
    private ColorStateList textColor;
    private int tabPadding;
    /**
     * The page the underline starts from; during a swipe onPageScrolled sets it to the leftmost
     * page on screen.
     */
    private int selected;
    /**
     * Fraction from 0 to 1 of the way from selected toward the next tab, used to slide the
     * underline.
     */
    private float scrollOffset;

    public ScrollableTabView(Context context) {
        this(context, null);
    }

    public ScrollableTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least this view's width, so the weight-1 tabs share the full
        // width.
        setFillViewport(true);
        // A HorizontalScrollView skips onDraw by default; without this the underline is not drawn.
        setWillNotDraw(false);
        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(0xFF2D8CF0);
        tabPadding = dp(12);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        this.viewPager = pager;
        if (pager == null) {
            return;
        }
        // This replaces any listener already on the pager; other code gets page changes through
        // setOnPageChangeListener, and PageListener forwards to it.
        pager.setOnPageChangeListener(new PageListener());
        notifyDataSetChanged();
    }

    /** Also told of the pager's page changes. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegateListener = listener;
    }

    public void setTabBackground(int resId) {
        this.tabBackground = resId;
        updateTabs();
    }

    public void setTextColorResource(int resId) {
        Resources resources = getResources();
        try {
            // getColorStateList accepts a plain colour as well as a selector; a selector lets a
            // tab's text follow its selected state.
            textColor = resources.getColorStateList(resId);
        } catch (Resources.NotFoundException e) {
            // With no text colour set, updateTabs uses the underline colour for the selected tab
            // and grey for the others.
            textColor = null;
        }
        updateTabs();
    }

    public void setTabPaddingLeftRight(int dpValue) {
        this.tabPadding = dp(dpValue);
        updateTabs();
    }

    public void setDividerColorResource(int resId) {
        try {
            indicatorPaint.setColor(getResources().getColor(resId));
        } catch (Resources.NotFoundException e) {
            // keep the colour
        }
        invalidate();
    }

    /** Rebuilds the tabs from the pager's adapter. */
    public void notifyDataSetChanged() {
        strip.removeAllViews();
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            CharSequence title = adapter.getPageTitle(i);
            TextView tab = new TextView(getContext());
            // A page without a title gets its 1-based number, e.g. page 0 shows "1".
            tab.setText(title == null ? String.valueOf(i + 1) : title);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setSingleLine(true);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives each tab an equal share of the strip.
            strip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        selected = viewPager.getCurrentItem();
        updateTabs();
    }

    private void updateTabs() {
        for (int i = 0; i < strip.getChildCount(); i++) {
            View child = strip.getChildAt(i);
            if (tabBackground != 0) {
                child.setBackgroundResource(tabBackground);
            }
            child.setPadding(tabPadding, 0, tabPadding, 0);
            // The selected state lets a selector background or colour list mark the current tab.
            child.setSelected(i == selected);
            if (child instanceof TextView) {
                TextView tab = (TextView) child;
                if (textColor != null) {
                    tab.setTextColor(textColor);
                } else {
                    tab.setTextColor(i == selected ? indicatorPaint.getColor() : 0xFF666666);
                }
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Guards getChildAt, which returns null for an index past the last tab.
        if (strip.getChildCount() == 0 || selected >= strip.getChildCount()) {
            return;
        }
        View current = strip.getChildAt(selected);
        float left = current.getLeft();
        float right = current.getRight();
        // Mid-swipe, both edges slide linearly toward the next tab: with the current tab at 0–100,
        // the next at 100–220 and an offset of 0.5, the underline spans 50–160.
        if (scrollOffset > 0 && selected + 1 < strip.getChildCount()) {
            View next = strip.getChildAt(selected + 1);
            left = left + (next.getLeft() - left) * scrollOffset;
            right = right + (next.getRight() - right) * scrollOffset;
        }
        int height = getHeight();
        canvas.drawRect(left, height - dp(2), right, height, indicatorPaint);
    }

    private void scrollToTab(int position) {
        if (position < 0 || position >= strip.getChildCount()) {
            return;
        }
        View tab = strip.getChildAt(position);
        // Centres the tab in the view: a tab with left 300 and width 100 in a 400-wide view gives
        // 300 − 150 = 150. Math.max(0) stops tabs near the start from asking for a negative
        // scroll, and smoothScrollTo itself limits the right end.
        int target = tab.getLeft() - (getWidth() - tab.getWidth()) / 2;
        smoothScrollTo(Math.max(0, target), 0);
    }

    private final class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            selected = position;
            scrollOffset = positionOffset;
            // Only redraws the underline; text colours and selected states change in
            // onPageSelected.
            invalidate();
            if (delegateListener != null) {
                delegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            selected = position;
            // Clears the slide so the underline sits fully under the new tab.
            scrollOffset = 0;
            updateTabs();
            scrollToTab(position);
            if (delegateListener != null) {
                delegateListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegateListener != null) {
                delegateListener.onPageScrollStateChanged(state);
            }
        }
    }
}
