/*
 * Draws one schedule as a row of a calendar list: a white background, a coloured left bar, the
 * title, a time line below it, an optional owner line on the right, and a bottom divider. The
 * constructor converts every dp field to pixels once, formats start and end times, measures the
 * font heights and shortens the title to fit, so onDraw only places text. All drawing shares one
 * Paint, and each draw step sets its own size and colour before use. Every position is derived
 * from bounds, so scrollBy moving that rect moves the whole row.
 */
package com.pelvara.app.oa.outdoor.moudle.plan.canlendar;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.pelvara.app.oa.outdoor.model.ODPlanModel;
import com.pelvara.design.widget.calendar.common.CalendarColor;
import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.layer.CalendarLayer;
import com.lanritor.contact.Contact;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 日程列表项图层
 */
public class CommonListItemLayer implements CalendarLayer {
    //item 高度 dp
    private int itemHeight = 60;
    //左侧竖条相关边距、宽度 dp
    private int barMarginX = 16;
    /**
     * Vertical inset of the left bar from the row's top and bottom, in dp until converted.
     */
    private int barMarginY = 15;
    /**
     * Kept as a float so the converted stroke width is not truncated.
     */
    private float barStrokeWidth = 2f;

    /**
     * Left offset of both the title and the time text from the row's left edge.
     */
    private int textStartPadding = 26;
    /**
     * Width held back to the right of the title; it is subtracted when computing maxTitleWidth.
     */
    private int titleReserveWidth = 96;
    //标题与时间间距 dp
    private int lineSpacing = 10;
    //间隔线
    private int dividerWidth = 1;
    //负责人文字右边距
    private int rightPadding = 16;
    private int extraPadding = 10;

    //字号相关属性
    private float timeTextSize = 12f;
    private float ownerTextSize = 12;
    private float detailTextSize = 12;
    private float titleTextSize = 14f;



    //color相关
    private int primaryColor = CalendarColor.PRIMARY_COLOR;
    /**
     * Colours are ARGB ints; the leading 0xff makes each fully opaque.
     */
    private int textColorNormal = 0xff666666;
    private int ownerTextColor = 0xff999999;
    private int titleTextColor = 0xff333333;
    /**
     * Used for the bar and the time of overdue plans; overdue titles use titleOverdueColor
     * instead.
     */
    private int overdueColor = 0xfff44336;
    private int titleOverdueColor = 0xff333333;
    /**
     * Finished takes precedence over overdue wherever a colour is chosen.
     */
    private int finishedColor = 0xffcccccc;
    private int dividerColor = 0xfff5f5f5;

    //运行时相关变量
    private String startTimeText;
    private String endTimeText;
    /**
     * The same Rect object is offset by scrollBy and returned by getBorderRect.
     */
    private Rect bounds;

    private ODPlanModel model;
    /**
     * Only decides whether the owner line is drawn; the owner text itself comes from
     * model.getOwner().
     */
    private List<Long> ownerIds;
    private Paint paint;
    private float maxTitleWidth;
    private String titleText;
    /**
     * Full text heights from ascent to descent, used to centre the two-line block vertically.
     */
    private float titleHeight;
    private float timeHeight;

    private float timeDescent;


    public CommonListItemLayer(ODPlanModel model, List<Long> ownerIds, int width, Resources resources) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The int casts truncate; for example 60 dp at density 2.625 is 157.5 px and becomes 157.
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, itemHeight, metrics);
        barMarginX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, barMarginX, metrics);
        barMarginY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, barMarginY, metrics);
        barStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, barStrokeWidth, metrics);
        dividerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerWidth, metrics);
        textStartPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textStartPadding, metrics);
        titleReserveWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, titleReserveWidth, metrics);
        rightPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightPadding, metrics);
        extraPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, extraPadding, metrics);
        lineSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, lineSpacing, metrics);

        timeTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, timeTextSize, metrics);
        detailTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, detailTextSize, metrics);
        titleTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, titleTextSize, metrics);
        ownerTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ownerTextSize, metrics);
        paint = new Paint();
        paint.setAntiAlias(true);
        this.ownerIds = ownerIds;
        this.model = model;
        // 24-hour clock in the default locale; the model times are taken as epoch milliseconds.
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        startTimeText = timeFormat.format(new Date(model.getStartAt()));
        endTimeText = timeFormat.format(new Date(model.getEndAt()));
        titleText = model.getTitle();
        paint.setTextSize(titleTextSize);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        titleHeight = fontMetrics.descent - fontMetrics.ascent;
        paint.setTextSize(timeTextSize);
        fontMetrics = paint.getFontMetrics();
        timeHeight = fontMetrics.descent - fontMetrics.ascent;
        timeDescent = fontMetrics.descent;
        // The row starts at y 0; its place in the list comes from later scrollBy offsets.
        bounds = new Rect(0, 0, width, itemHeight);
        //计算标题最大宽度
        maxTitleWidth = bounds.width() - textStartPadding - titleReserveWidth;
        // Must run after paint and maxTitleWidth are set, because it measures with the title text
        // size.
        titleText = ellipsizeTitle();
    }

    private void drawOwner(Canvas canvas) {
        paint.setTextSize(ownerTextSize);
        paint.setColor(ownerTextColor);
        String ownerDesc = "负责人: " + Contact.buildIdsString(model.getOwner());
        float ownerDescWidth = paint.measureText(ownerDesc);
        // Right-aligned: the text ends rightPadding short of the row's right edge.
        float x = bounds.right - ownerDescWidth - rightPadding;
        // Same block top as the title, but the baseline sits timeHeight below it; with height 180,
        // titleHeight 50, timeHeight 40 and lineSpacing 30, the top is (180 - 120) / 2 = 30 and
        // the baseline is 70.
        float y = bounds.top + (bounds.height() - titleHeight - timeHeight - lineSpacing) / 2.0f + timeHeight;
        canvas.drawText(ownerDesc, x, y, paint);
    }

    private void drawTime(Canvas canvas) {
        int timeColor = textColorNormal;
        if (model.isFinished()) {
            timeColor = finishedColor;
        } else if (model.isOverdue()) {
            timeColor = overdueColor;
        }
        paint.setColor(timeColor);
        paint.setTextSize(timeTextSize);
        String timeText = "";
        int dayType = model.getDayType();
        // 3 is all day, 1 shows only the start, 2 only the end, 0 the range; any other value draws
        // an empty string.
        if (dayType == 3) {
            timeText = "全天";
        } else if (dayType == 1) {
            timeText = startTimeText + " 开始";
        } else if (dayType == 2) {
            timeText = endTimeText + " 结束";
        } else if (dayType == 0) {
            timeText = startTimeText + " - " + endTimeText;
        }
        float x = bounds.left + textStartPadding;
        // Since timeHeight is descent minus ascent, this baseline puts the top of the text exactly
        // at timeCenterY; with bounds 0 to 180, spacing 30, timeHeight 40 and descent 8, the
        // centre is 105 and the baseline is 137.
        int timeCenterY = (bounds.top + bounds.bottom) / 2 + lineSpacing / 2;
        float y = timeCenterY + timeHeight - timeDescent;
        canvas.drawText(timeText, x, y, paint);
    }

    private void drawTitle(Canvas canvas) {
        int titleColor = model.isFinished() ? finishedColor : model.isOverdue() ? titleOverdueColor : titleTextColor;
        paint.setTextSize(titleTextSize);
        paint.setColor(titleColor);
        float x = bounds.left + textStartPadding;
        // Baseline is the block top plus titleHeight; with the numbers above, 30 + 50 = 80.
        float y = bounds.top + (bounds.height() - titleHeight - timeHeight - lineSpacing) / 2.0f + titleHeight;
        canvas.drawText(titleText, x, y, paint);
    }

    /**
     * Adds characters one at a time until the text is wider than maxTitleWidth. At the first
     * overflow it drops the last three characters and appends "..."; for example, overflowing at
     * the 10th character gives the first 7 plus "...". A prefix of three characters or fewer is
     * returned unchanged, and an empty title returns an empty string.
     */
    private String ellipsizeTitle() {
        paint.setTextSize(titleTextSize);
        String title = model.getTitle();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < title.length(); i++) {
            builder.append(title.charAt(i));
            if (paint.measureText(builder.toString()) > maxTitleWidth) {
                if (builder.length() <= 3) {
                    return builder.toString();
                } else {
                    return builder.substring(0, builder.length() - 3) + "...";
                }
            }
        }
        return builder.toString();
    }

    @Override
    public CalendarInfo getModeInfo() {
        // Returns no calendar info for this layer.
        return null;
    }

    public ODPlanModel getModel() {
        return model;
    }

    @Override
    public Rect getBorderRect() {
        return bounds;
    }

    @Override
    public void onDraw(Canvas canvas) {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(bounds, paint);
        //绘制左边竖条
        int barColor = model.isFinished() ? finishedColor : model.isOverdue() ? overdueColor : primaryColor;
        paint.setColor(barColor);
        paint.setStrokeWidth(barStrokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Vertical bar at barMarginX from the left, inset barMarginY at top and bottom; the round
        // cap set above stays on the shared paint.
        canvas.drawLine(bounds.left + barMarginX, bounds.top + barMarginY, bounds.left + barMarginX, bounds.bottom - barMarginY, paint);
        // The owner line is drawn only when a non-empty id list was given.
        if (ownerIds != null && !ownerIds.isEmpty()) {
            drawOwner(canvas);
        }
        drawTitle(canvas);
        drawTime(canvas);

        paint.setColor(dividerColor);
        paint.setStrokeWidth(dividerWidth);
        // The divider is centred on bottom minus dividerWidth, so it stays inside the row.
        canvas.drawLine(bounds.left, bounds.bottom - dividerWidth, bounds.right, bounds.bottom - dividerWidth, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Never consumes touches.
        return false;
    }

    @Override
    public void scrollBy(int dx, int dy) {
        // Moves the row in place; every draw position is read from bounds.
        bounds.offset(dx, dy);
    }
}
