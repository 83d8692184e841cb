/*
 * Draws one task as a fixed-height row: a white background, a vertical bar whose colour depends on
 * priority, the ellipsized title, a detail line built from whichever of due date, sub-task
 * progress and file count are present, and a thin bottom separator. Touches are not handled; the
 * owning list moves the row through scrollBy.
 */
package com.pelvara.design.widget.calendar.layer;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.pelvara.design.widget.calendar.common.CalendarColor;
import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.model.TaskModel;

/**
 * Row of a task in the calendar's task list: a bar in the colour of its priority, its title and,
 * under it, its due date, sub-task progress and attachment count.
 */
public class TaskItemLayer implements CalendarLayer {

    /**
     * Indexed by priority after clamping; priority 0 or below uses the calendar's primary colour
     * instead of the first entry.
     */
    private static final int[] PRIORITY_COLORS = {0xFFCCCCCC, 0xFF1AB394, 0xFFF8AC59, 0xFFED5565};

    private final TaskModel data;
    private final Rect bounds;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final float scaledDensity;

    public TaskItemLayer(TaskModel data, int parentWidth, Resources resources) {
        this.data = data;
        density = resources.getDisplayMetrics().density;
        scaledDensity = resources.getDisplayMetrics().scaledDensity;
        // The row starts at the origin, full parent width and 60 dp high; the list positions it
        // later by offsetting these bounds.
        bounds = new Rect(0, 0, parentWidth, (int) (60 * density));
    }

    public TaskModel getData() {
        return data;
    }

    @Override
    public void onDraw(Canvas canvas) {
        paint.setColor(0xFFFFFFFF);
        canvas.drawRect(bounds, paint);
        // Clamping keeps out-of-range values in bounds: priority 7 uses the last colour and a
        // negative priority index 0.
        int priority = Math.max(0, Math.min(data.priority, PRIORITY_COLORS.length - 1));
        paint.setColor(data.priority > 0 ? PRIORITY_COLORS[priority] : CalendarColor.PRIMARY_COLOR);
        float left = bounds.left + 16 * density;
        canvas.drawRect(left, bounds.top + 15 * density, left + 2 * density, bounds.bottom - 15 * density, paint);
        float textLeft = bounds.left + 26 * density;
        paint.setColor(0xFF333333);
        paint.setTextSize(14 * scaledDensity);
        // The title is cut with an ellipsis to fit between textLeft and 10 dp short of the right
        // edge, measured with the 14 sp size just set.
        String title = data.title == null ? "" : TextUtils.ellipsize(data.title, new android.text.TextPaint(paint),
                bounds.width() - textLeft - 10 * density, TextUtils.TruncateAt.END).toString();
        canvas.drawText(title, textLeft, bounds.top + 26 * density, paint);
        paint.setColor(0xFF666666);
        paint.setTextSize(12 * scaledDensity);
        // Each present part is followed by two spaces; absent parts leave no gap, so a task with
        // only files shows just the count.
        StringBuilder detail = new StringBuilder();
        if (!TextUtils.isEmpty(data.dueDate)) {
            detail.append(data.dueDate).append("  ");
        }
        if (data.childTask > 0) {
            detail.append(data.completedChildTask).append('/').append(data.childTask).append("  ");
        }
        if (data.fileAmount > 0) {
            detail.append(data.fileAmount);
        }
        canvas.drawText(detail.toString(), textLeft, bounds.top + 46 * density, paint);
        paint.setColor(0xFFF5F5F5);
        // Separator one dp high along the row's bottom edge.
        canvas.drawRect(bounds.left, bounds.bottom - density, bounds.right, bounds.bottom, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public void scrollBy(int dx, int dy) {
        bounds.offset(dx, dy);
    }

    @Override
    public Rect getBorderRect() {
        return bounds;
    }

    @Override
    public CalendarInfo getModeInfo() {
        return null;
    }
}
