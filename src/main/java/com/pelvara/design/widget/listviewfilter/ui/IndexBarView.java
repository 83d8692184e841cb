/*
 * Draws a column of section labels spaced evenly down its height, and turns touches on it into
 * jumps in a PinnedHeaderListView. The list measures, lays out and draws this view, and it
 * forwards its own touch events here in list coordinates, so both the hit test and the section
 * math measure from getTop(). A down inside the bar starts indexing. While indexing, each move
 * maps Y to a section index and calls filterList with that label and the section's start position.
 * Up or cancel ends indexing and calls filterList(null, -1). The labels from setSectionArr and the
 * positions from setData are matched by index.
 */
package com.pelvara.design.widget.listviewfilter.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Column of section letters beside a PinnedHeaderListView. Touching or dragging over a letter
 * moves the list to the start of that section and shows the letter in the list's preview view.
 * The section positions are read live from the list given to setData.
 */
public class IndexBarView extends View {

    private List<String> mSectionArr = new ArrayList<>();
    /**
     * Start position in the list of each section, matched by index with mSectionArr. It is held by
     * reference, so later changes the caller makes to the list are seen.
     */
    private ArrayList<Integer> mListSections;
    private PinnedHeaderListView mListView;
    private Paint mIndexPaint;
    /**
     * Blank band in pixels above and below the labels (4dp). onDraw and filterListItem both
     * subtract it, so the drawn slots and the touch slots line up.
     */
    private float mIndexbarMargin;
    /**
     * True from a down inside the bar until up or cancel, so a drag that leaves the bar keeps
     * choosing sections.
     */
    private boolean mIsIndexing = false;

    public IndexBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mIndexbarMargin = 4 * density;
        mIndexPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mIndexPaint.setColor(Color.GRAY);
        // Uses scaledDensity, so the 11sp labels follow the user's font scale.
        mIndexPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
        mIndexPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(PinnedHeaderListView listView, ArrayList<Object> listItems, ArrayList<Integer> listSections) {
        this.mListView = listView;
        this.mListSections = listSections;
    }

    public void setSectionArr(List<String> sectionArr) {
        mSectionArr = new ArrayList<>(sectionArr);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = mSectionArr.size();
        if (count == 0) {
            return;
        }
        // Example: measured height 400px, margin 8px (density 2) and 26 labels give (400 - 16) /
        // 26 ≈ 14.77px per slot.
        float sectionHeight = (getMeasuredHeight() - 2 * mIndexbarMargin) / count;
        // Centres the text box in its slot. Because ascent is negative, subtracting it below moves
        // the baseline down to the bottom of the ascent.
        float paddingTop = (sectionHeight - (mIndexPaint.descent() - mIndexPaint.ascent())) / 2;
        for (int i = 0; i < count; i++) {
            canvas.drawText(mSectionArr.get(i), getMeasuredWidth() / 2f,
                    mIndexbarMargin + sectionHeight * i + paddingTop - mIndexPaint.ascent(), mIndexPaint);
        }
    }

    /**
     * Takes touches that start on the bar; the list forwards its touches here with coordinates
     * of the list.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (contains(ev.getX(), ev.getY())) {
                    mIsIndexing = true;
                    filterListItem(ev.getY());
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mIsIndexing) {
                    filterListItem(ev.getY());
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsIndexing) {
                    mIsIndexing = false;
                    if (mListView != null) {
                        // A null label hides the preview, and -1 leaves the list where it is.
                        mListView.filterList(null, -1);
                    }
                    return true;
                }
                return false;
        }
        return false;
    }

    private boolean contains(float x, float y) {
        // Tests only the left edge and the vertical span, in the list's coordinate frame, because
        // the bar sits against the list's right side.
        return x >= getLeft() && y >= getTop() && y <= getTop() + getMeasuredHeight();
    }

    private void filterListItem(float sideIndexY) {
        int count = mSectionArr.size();
        if (count == 0 || mListView == null) {
            return;
        }
        // Example: Y = 100, top 0, margin 8, slot 14.77 gives 92 / 14.77 ≈ 6.2, so section 6. The
        // cast truncates toward zero, so a touch up to one slot above the first label still maps
        // to section 0.
        int section = (int) ((sideIndexY - getTop() - mIndexbarMargin)
                / ((getMeasuredHeight() - 2 * mIndexbarMargin) / count));
        if (section < 0 || section >= count) {
            return;
        }
        // Position is -1 when there is no section list or the list is too short. filterList then
        // shows the letter but does not scroll.
        int position = mListSections != null && section < mListSections.size() ? mListSections.get(section) : -1;
        mListView.filterList(mSectionArr.get(section), position);
    }
}
