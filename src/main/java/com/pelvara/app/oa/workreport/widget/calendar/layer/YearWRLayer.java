/*
 * Splits the page into twelve month cells in a 3-by-4 grid and draws each with its month name,
 * filling months found in the shared SelectTime month selection with the primary color. Cell rects
 * are fixed at construction. onDraw asks SelectTime for this year's selected months on each pass
 * and matches them by label, and selectCellAt toggles a month in that same selection. scrollBy
 * moves the page and cells together.
 */
package com.pelvara.app.oa.workreport.widget.calendar.layer;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.workreport.widget.calendar.selecttime.MonthInfo;
import com.pelvara.app.oa.workreport.widget.calendar.selecttime.SelectTime;
import com.pelvara.design.widget.calendar.common.CalendarColor;
import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.layer.CalendarLayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 年模式: 一年的12个月排成4行3列, 点击一格选中或取消该月
 */
public class YearWRLayer implements CalendarLayer {

    private CalendarInfo calendarInfo;
    private Rect calendarRect;
    private Rect borderRect;
    private int year;
    private int cellGap = 1;
    private List<RectF> cellRects = new ArrayList<>();
    private Paint paint;
    private float textHeight;

    public YearWRLayer(CalendarInfo calendarInfo, Resources res) {
        this.calendarInfo = calendarInfo;
        calendarRect = calendarInfo.getRect();
        borderRect = calendarInfo.getBorderRect();
        year = calendarInfo.getYear();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(res.getDimensionPixelSize(R.dimen.text_14));
        textHeight = paint.descent() - paint.ascent();

        // Three columns share two gaps: a width of 352 gives (352 - 2) / 3 = 116.
        int cellWidth = (calendarRect.width() - 2 * cellGap) / 3;
        // Four rows share three gaps.
        int cellHeight = (calendarRect.height() - 3 * cellGap) / 4;
        for (int index = 0; index < 12; index++) {
            RectF rect = new RectF();
            // Index 0 to 11 maps to column index % 3 and row index / 3, so index 5 (June) sits in
            // row 1, column 2.
            rect.left = calendarRect.left + (index % 3) * (cellWidth + cellGap);
            rect.top = calendarRect.top + (index / 3) * (cellHeight + cellGap);
            rect.right = rect.left + cellWidth;
            rect.bottom = rect.top + cellHeight;
            cellRects.add(rect);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The grey background shows through the gaps as separator lines.
        paint.setColor(0xffd8d8d8);
        canvas.drawRect(calendarRect, paint);
        List<MonthInfo> selected = SelectTime.getInstance().getSelectedMonths().getMonths(year, 0);
        for (int i = 0; i < cellRects.size(); i++) {
            RectF rect = cellRects.get(i);
            // Cells wholly past the border are skipped; partly visible ones are still drawn.
            if (isOutsideBorder(rect)) continue;
            boolean isSelected = isSelected(selected, i);
            paint.setColor(isSelected ? CalendarColor.PRIMARY_COLOR : 0xffffffff);
            canvas.drawRect(rect, paint);
            String label = (i + 1) + "月";
            paint.setColor(isSelected ? 0xffffffff : 0xff333333);
            float x = rect.left + (rect.width() - paint.measureText(label)) / 2;
            float y = rect.bottom - (rect.height() - textHeight) / 2 - paint.descent();
            canvas.drawText(label, x, y, paint);
        }
    }

    /**
     * MonthTime labels a month as year + "年" + two-digit month + "月".
     */
    private boolean isSelected(List<MonthInfo> selected, int month) {
        if (selected == null) return false;
        // Builds e.g. "2024年01月" for index 0; %02d pads the 1-based month to two digits and leaves
        // a four-digit year unchanged.
        String label = String.format("%02d年%02d月", year, month + 1);
        for (MonthInfo info : selected) {
            // A MonthInfo whose label is still the default empty string never matches.
            if (label.equals(info.getLabel())) return true;
        }
        return false;
    }

    private boolean isOutsideBorder(RectF rectF) {
        // A null border means no cell is skipped.
        return (borderRect != null &&
                (rectF.left > borderRect.right || rectF.right < borderRect.left ||
                        rectF.top > borderRect.bottom || rectF.bottom < borderRect.top));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes no touches; the selection changes only through selectCellAt.
        return false;
    }

    @Override
    public void scrollBy(int dx, int dy) {
        // borderRect stays put while the cells move, so cells scrolled past it are skipped in
        // onDraw.
        calendarRect.offset(dx, dy);
        for (int i = 0; i < cellRects.size(); i++) {
            cellRects.get(i).offset(dx, dy);
        }
    }

    @Override
    public Rect getBorderRect() {
        // Returns the scrolled page bounds, not borderRect.
        return calendarRect;
    }

    @Override
    public CalendarInfo getModeInfo() {
        return calendarInfo;
    }

    /**
     * 选中或取消所点的那个月
     */
    public void selectCellAt(int x, int y) {
        for (int i = 0; i < cellRects.size(); i++) {
            if (cellRects.get(i).contains(x, y)) {
                // The month given to CalendarInfo is the 0-based cell index, on day 1; a point in
                // a gap or outside every cell changes nothing.
                SelectTime.getInstance().getSelectedMonths().toggle(new MonthInfo(new CalendarInfo(year, i, 1)));
                break;
            }
        }
    }
}
