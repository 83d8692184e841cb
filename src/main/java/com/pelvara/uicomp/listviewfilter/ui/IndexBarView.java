/*
 * Draws section letters evenly spaced down a 24dp column and maps touches to letters. On down or
 * move, the touch height picks a letter, which is shown in the list's preview. The list then jumps
 * to the first section position whose item, turned into a String, equals that letter. Up or cancel
 * hides the preview. PinnedHeaderListView reads isTouching to keep sending a gesture here, and the
 * list scrolls only after setData has been called.
 */
package com.pelvara.uicomp.listviewfilter.ui;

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
 * The column of section letters a PinnedHeaderListView shows along its right edge. Touching a
 * letter scrolls the list to that section (the item at a section position is the section's
 * letter) and shows the letter in the list's preview.
 */
public class IndexBarView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> mSections = new ArrayList<String>();
    /**
     * Null until setData is called; select then returns before showing the preview.
     */
    private PinnedHeaderListView mListView;
    private ArrayList<?> mItems;
    /**
     * Holds item indexes that do not count the list's header rows; select adds the header count
     * when scrolling.
     */
    private ArrayList<Integer> mSectionPositions;
    private boolean mTouching;

    public IndexBarView(Context context) {
        super(context);
        init();
    }

    public IndexBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IndexBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mPaint.setColor(Color.GRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setSectionArr(List<String> sections) {
        mSections = sections != null ? sections : new ArrayList<String>();
        invalidate();
    }

    /**
     * The list, its items and the positions of its section rows.
     */
    public void setData(PinnedHeaderListView listView, ArrayList<?> items, ArrayList<Integer> sectionPositions) {
        mListView = listView;
        mItems = items;
        mSectionPositions = sectionPositions;
    }

    boolean isTouching() {
        return mTouching;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is 24dp in pixels, adjusted to the parent's spec by resolveSize; the height is
        // whatever size the spec gives.
        int width = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mSections.isEmpty()) {
            return;
        }
        // With a height of 520 px and 26 letters, each letter gets a 20 px slot, with centers at
        // 10, 30, 50 and so on.
        float step = (float) getHeight() / mSections.size();
        for (int i = 0; i < mSections.size(); i++) {
            // Subtracting half of ascent plus descent moves the baseline so each glyph is
            // vertically centered in its slot.
            canvas.drawText(mSections.get(i), getWidth() / 2f, step * i + step / 2 - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every action keeps the rest of the gesture coming to this view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                mTouching = true;
                select(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouching = false;
                if (mListView != null) {
                    mListView.showPreview(null);
                }
                return true;
            default:
                return true;
        }
    }

    private void select(float y) {
        if (mSections.isEmpty() || mListView == null) {
            return;
        }
        // Scales the touch height to an index: at 520 px with 26 letters, y 45 gives index 2.
        // Clamping makes drags above or below the bar pick the first or last letter.
        int index = (int) (y / getHeight() * mSections.size());
        index = Math.max(0, Math.min(mSections.size() - 1, index));
        String letter = mSections.get(index);
        mListView.showPreview(letter);
        if (mItems == null || mSectionPositions == null) {
            return;
        }
        // Positions are checked in list order and the first match wins. If nothing matches, the
        // list stays where it is while the preview still shows the letter.
        for (Integer position : mSectionPositions) {
            if (position >= 0 && position < mItems.size() && letter.equals(String.valueOf(mItems.get(position)))) {
                mListView.setSelection(position + mListView.getHeaderViewsCount());
                return;
            }
        }
    }
}
