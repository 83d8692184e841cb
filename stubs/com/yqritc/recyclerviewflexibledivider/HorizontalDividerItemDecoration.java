// Stand-in for HorizontalDividerItemDecoration of com.yqritc:recyclerview-flexibledivider, which no
// registry here serves: draws a line of one colour and height below every item but the last.
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();
    private final int mSize;

    private HorizontalDividerItemDecoration(Builder builder) {
        mPaint.setColor(builder.mColor);
        mPaint.setStyle(Paint.Style.FILL);
        mSize = builder.mSize;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, hasDividerBelow(parent, view) ? mSize : 0);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDividerBelow(parent, child)) {
                continue;
            }
            int top = child.getBottom() + (int) child.getTranslationY();
            canvas.drawRect(left, top, right, top + mSize, mPaint);
        }
    }

    private static boolean hasDividerBelow(RecyclerView parent, View child) {
        int position = parent.getChildAdapterPosition(child);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        return position >= 0 && position < count - 1;
    }

    public static class Builder {
        private final Context mContext;
        /**
         * Defaults to light grey, where the library draws the theme's list divider drawable when
         * no colour is set.
         */
        private int mColor = Color.LTGRAY;
        private int mSize = 2;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder colorResId(int colorId) {
            mColor = ContextCompat.getColor(mContext, colorId);
            return this;
        }

        public Builder sizeResId(int sizeId) {
            mSize = mContext.getResources().getDimensionPixelSize(sizeId);
            return this;
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
