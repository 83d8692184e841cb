/*
 * Draws a sticky section header across the top of a RecyclerView whose adapter must be an
 * ImgScanAdapter. The header is a filled bar showing the header name for the first visible child's
 * position, and it is pushed up as the next view-type-0 item scrolls into it. It also pads
 * view-type-1 items with 1 dp on each side and 2 dp below.
 */
package com.pelvara.app.oa.chat.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelvara.lib.sdk.utils.Utils;

public class DividerDecoration extends RecyclerView.ItemDecoration {

    private Paint bgPaint;
    private Paint textPaint;

    private int headerHeight;
    private int headerWidth;
    private int textBaseline;

    public DividerDecoration() {
        bgPaint = new Paint();
        bgPaint.setColor(Color.parseColor("#333333"));
        bgPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setTextSize(Utils.dp2px(14));
        textPaint.setColor(Color.WHITE);
        textPaint.setStrokeWidth(3);

        headerHeight = Utils.dp2px(30);
        headerWidth = Utils.getScreenWidth();

        Rect bounds = new Rect(0, 0, headerWidth, headerHeight);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();

        float top = metrics.top;
        float bottom = metrics.bottom;
        // Centres the text vertically in the header. Font-metric top is negative and bottom
        // positive, so for a 60 px header (centre 30) with top -28 and bottom 8, the baseline is
        // 30 + 14 - 4 = 40.
        textBaseline = (int) (bounds.centerY() - top / 2 - bottom / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        int viewType = adapter.getItemViewType(position);
        if (viewType == 1)
            outRect.set(Utils.dp2px(1), 0, Utils.dp2px(1), Utils.dp2px(2));
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {

        int childAdapterPos = parent.getChildAdapterPosition(parent.getChildAt(0));
        View underView = null;
        int i = 0;
        boolean show = false;
        // 顶部悬浮的header底下是否有图片View，有的话有padding属性
        while (i++ < 4) {
            underView =  parent.getChildAt(i);
            if (underView == null)
                break;
            int position = parent.getChildAdapterPosition(underView);
            RecyclerView.Adapter adapter = parent.getAdapter();
            int viewType = adapter.getItemViewType(position);
            if (viewType == 0) {
                show = true;
                break;
            }
        }

        // 设置header的top偏移值，作用是产生追赶效果
        int shiftY = 0;
        if (show && underView.getTop() <= headerHeight)
            shiftY = underView.getTop() - headerHeight;

        String headerTitle = ((ImgScanAdapter) parent.getAdapter()).getHeaderName(childAdapterPos);
        c.drawRect(0, shiftY, headerWidth, headerHeight + shiftY, bgPaint);

        c.drawText(headerTitle, 0, headerTitle.length(), Utils.dp2px(8), textBaseline + shiftY, textPaint);
    }
}
