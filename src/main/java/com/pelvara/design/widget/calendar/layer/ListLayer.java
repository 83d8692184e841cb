/*
 * Shows a scrollable vertical list of calendar layers inside a fixed rectangle, or a placeholder
 * picture and text while the list is empty. refreshData pulls the items from the refresh listener,
 * and layoutItems stacks them from the top of the rectangle, shifted up by scrollY, by moving each
 * item through its own scrollBy. During one gesture, onTouchEvent shares downY, lastY and
 * dragging: a move past the touch slop becomes a drag that changes scrollY, and a release without
 * a drag is taken as a tap on an item. The host view is only asked to redraw, and onDraw clips to
 * the rectangle and draws the items that overlap it.
 */
package com.pelvara.design.widget.calendar.layer;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.pelvara.design.widget.calendar.common.CalendarInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * List of the items of one day under the calendar, one item layer below the other. Its refresh
 * listener supplies the items; while there are none, the no-data picture and text show. The list
 * scrolls when dragged; pulling it down at its top asks the listener to reload (onRefreshBegin),
 * and a tap on an item reports it.
 */
public class ListLayer implements CalendarLayer {

    public interface OnItemClickListener {
        void onItemClick(ListLayer listLayer, int position, CalendarLayer calendarLayer);
    }

    public interface OnPullUpRefreshListener {
        /**
         * The items to show, or null to keep the ones shown.
         */
        List<CalendarLayer> onRefresh(ListLayer layer);

        void onRefreshBegin(ListLayer layer);
    }

    private final CalendarInfo info;
    private final Rect rect;
    private final View host;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int pullThreshold;
    private final int touchSlop;
    private List<CalendarLayer> dataList = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private OnPullUpRefreshListener onPullUpRefreshListener;
    private int noDataImg;
    private String noDataDesc;
    private Bitmap noDataBitmap;
    private int scrollY;
    private float downY;
    private float lastY;
    private boolean dragging;

    public ListLayer(CalendarInfo info, View host) {
        this.info = info;
        // Its own copy of the bounds, so the offsets applied in scrollBy move only this layer.
        this.rect = new Rect(info.getRect());
        this.host = host;
        float density = host.getResources().getDisplayMetrics().density;
        // Thresholds are in dp scaled to pixels: at density 2 a pull must pass 120 px and a drag
        // starts after 16 px.
        pullThreshold = (int) (60 * density);
        touchSlop = (int) (8 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * host.getResources().getDisplayMetrics().scaledDensity);
    }

    public Resources getResources() {
        return host.getResources();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnPullUpRefreshListener(OnPullUpRefreshListener listener) {
        this.onPullUpRefreshListener = listener;
    }

    /**
     * Picture and text shown while the list is empty.
     */
    public void setNoData(int imgResId, String desc) {
        // The bitmap is decoded only when the resource id changes, and an id of 0 clears it, so
        // repeated calls with the same picture cost no decoding.
        if (imgResId != noDataImg) {
            noDataImg = imgResId;
            noDataBitmap = imgResId != 0 ? BitmapFactory.decodeResource(host.getResources(), imgResId) : null;
        }
        noDataDesc = desc;
        // postInvalidate rather than invalidate, so the setter may be called off the UI thread.
        host.postInvalidate();
    }

    /**
     * The live list, not a copy: changes made through it show at the next layoutItems or draw.
     */
    public List<CalendarLayer> getDataList() {
        return dataList;
    }

    /**
     * Asks the refresh listener for the items and shows them unless it returns null.
     */
    public void refreshData() {
        if (onPullUpRefreshListener == null) {
            return;
        }
        List<CalendarLayer> items = onPullUpRefreshListener.onRefresh(this);
        // A null result leaves the list, its scroll and its layout untouched but still requests a
        // redraw.
        if (items != null) {
            dataList = items;
            // A new list always starts at its top, so an old offset cannot exceed the new
            // content's height.
            scrollY = 0;
            layoutItems();
        }
        host.postInvalidate();
    }

    private void layoutItems() {
        // Items stack from rect.top - scrollY with their left edges on rect.left; with top 100,
        // scrollY 30 and rows 60 high they land at 70, 130 and 190.
        int y = rect.top - scrollY;
        for (CalendarLayer item : dataList) {
            Rect bounds = item.getBorderRect();
            // Each item receives only the difference from where it is now, because item layers
            // expose movement only as relative offsets.
            item.scrollBy(rect.left - bounds.left, y - bounds.top);
            y += bounds.height();
        }
    }

    private int contentHeight() {
        int height = 0;
        for (CalendarLayer item : dataList) {
            height += item.getBorderRect().height();
        }
        return height;
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.save();
        canvas.clipRect(rect);
        if (dataList.isEmpty()) {
            // The placeholder centres at one third of the height: with top 0 and height 300 the
            // picture centres on y 100.
            float y = rect.top + rect.height() / 3f;
            if (noDataBitmap != null) {
                canvas.drawBitmap(noDataBitmap, rect.centerX() - noDataBitmap.getWidth() / 2f, y - noDataBitmap.getHeight() / 2f, null);
                // Text baseline sits two text sizes below the picture's bottom: an 80 px picture
                // and 28 px text give 140 + 56 = 196.
                y += noDataBitmap.getHeight() / 2f + paint.getTextSize() * 2;
            }
            if (noDataDesc != null) {
                paint.setColor(0xFF999999);
                canvas.drawText(noDataDesc, rect.centerX(), y, paint);
            }
        } else {
            for (CalendarLayer item : dataList) {
                // Items wholly outside the rectangle are skipped; the clip already hides their
                // pixels, so this only saves the draw calls.
                if (Rect.intersects(item.getBorderRect(), rect)) {
                    item.onDraw(canvas);
                }
            }
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Declining a down outside the rectangle lets the caller give the gesture to
                // another layer.
                if (!rect.contains((int) event.getX(), (int) event.getY())) {
                    return false;
                }
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Measured from the down point, not the last move, so slow small steps still add
                // up to a drag.
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    int maxScroll = Math.max(0, contentHeight() - rect.height());
                    // A finger moving down lowers scrollY, kept within 0..max(0, content -
                    // height): with content 500, height 300, scrollY 50 and an 80 px pull down, 50
                    // - 80 clamps to 0.
                    scrollY = Math.max(0, Math.min(maxScroll, scrollY - (int) (event.getY() - lastY)));
                    layoutItems();
                    host.invalidate();
                }
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // A reload is asked only when the list already sits at its top and the whole
                    // gesture moved down past pullThreshold.
                    if (scrollY == 0 && event.getY() - downY > pullThreshold && onPullUpRefreshListener != null) {
                        onPullUpRefreshListener.onRefreshBegin(this);
                    }
                } else if (onItemClickListener != null) {
                    for (int i = 0; i < dataList.size(); i++) {
                        // The first item containing the release point wins; layoutItems keeps
                        // their bounds in screen position, so no scroll correction is needed.
                        if (dataList.get(i).getBorderRect().contains((int) event.getX(), (int) event.getY())) {
                            onItemClickListener.onItemClick(this, i, dataList.get(i));
                            break;
                        }
                    }
                }
                dragging = false;
                return true;
        }
        return false;
    }

    @Override
    public void scrollBy(int dx, int dy) {
        // Moving the rectangle re-stacks the items, so they follow the list at the current scroll.
        rect.offset(dx, dy);
        layoutItems();
    }

    @Override
    public Rect getBorderRect() {
        return rect;
    }

    @Override
    public CalendarInfo getModeInfo() {
        return info;
    }
}
