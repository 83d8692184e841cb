/*
 * Draws one schedule row on a canvas as a CalendarLayer. The row has a colored bar at the left,
 * the title, the time and creator below it, the invite status at the right, and a bottom divider.
 * The constructor does the fixed work once. It converts the dp field values to pixels, formats the
 * start and end times, measures both font heights, sizes bounds to parentWidth by itemHeight and
 * shortens the title to fit. onDraw then paints back to front with one shared Paint, so each step
 * sets its own size and color first. A finished schedule draws its bar and all texts in
 * finishedColor.
 */
package com.pelvara.app.oa.calendar.view;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.pelvara.app.oa.calendar.model.ScheduleData;
import com.pelvara.design.widget.calendar.common.CalendarColor;
import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.layer.CalendarLayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文件名: ListItemLayer
 * 功能描述: 列表中单条日程的绘制单元，展示日程的内容、时间、创建人以及邀请状态
 */
public class ListItemLayer implements CalendarLayer {

    // 日程数据
    private ScheduleData scheduleData;

    //用来画直线的paint
    private Paint paint;

    // 邀请状态
    private int inviteStatus = 0;
    // 共发送邀请数量
    private int invitedSum = 0;
    // 接受邀请数量
    private int invitedAcceptSum = 0;

    // list item 高度
    private int itemHeight = 60;
    // 左侧直边到控件左侧距离
    private int leftMargin = 16;
    // 状态条上下padding
    private int verticalMargin = 15;
    // 状态条宽度
    private float strokeWidth = 2;
    //文字起点左边位置
    private int textLeftOffset = 26;
    // 右侧预留值
    private int rightReserved = 66;
    // 上下文字距离
    private int textGap = 10;
    // 右侧padding
    private int rightPadding = 10;
    // 分割线高度
    private int dividerHeight = 1;
    // 创建人与时间的间距
    private int creatorGap = 12;
    // 最小文字字体大小
    private float smallTextSize = 12;
    // 右侧状态字体大小
    private float statusTextSize = 12;
    // 最大标题字体大小
    private float titleTextSize = 14;
    // 不同文字高度的基线也不同，需要计算，计算出大字的
    private float titleTextHeight;
    // 计算出小字的高度和基线
    private float smallTextHeight;
    /**
     * Descent of the small font, used to place the time line's baseline above its box bottom.
     */
    private float smallTextDescent;

    // 状态条颜色
    private int primaryColor = CalendarColor.PRIMARY_COLOR;
    // 放时间和创建者的文字颜色
    private int secondaryTextColor = 0xFF666666;
    // 放内容文字颜色
    private int titleColor = 0xFF333333;
    // 未接受状态的文字颜色
    private int pendingColor = 0xFFF44336;
    // 已完成颜色
    private int finishedColor = 0xFFCCCCCC;
    // 分割线颜色
    private int dividerColor = 0xFFF5F5F5;

    //当前条目矩形的边界
    private Rect bounds;

    //当前条目矩形可以用的空间宽度
    private float contentMaxWidth;

    //开始时间和结束时间
    private String startTimeText;
    private String endTimeText;
    //日程的内容
    private String content;

    public ListItemLayer(ScheduleData data, int parentWidth, Resources resources) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The sizes above are in dp until here. Each is replaced by its pixel value, truncated for
        // int fields, for example itemHeight 60 becomes 120 at density 2. Font measuring and
        // bounds below use these pixel values, so this must come first.
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, itemHeight, metrics);
        leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftMargin, metrics);
        verticalMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, verticalMargin, metrics);
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeWidth, metrics);
        dividerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerHeight, metrics);
        textLeftOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textLeftOffset, metrics);
        rightReserved = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightReserved, metrics);
        rightPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightPadding, metrics);
        textGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textGap, metrics);
        creatorGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, creatorGap, metrics);
        smallTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, smallTextSize, metrics);
        statusTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, statusTextSize, metrics);
        titleTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, titleTextSize, metrics);

        paint = new Paint();
        paint.setAntiAlias(true);

        scheduleData = data;

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        // Formatted once, as HH:mm in the device's default zone.
        startTimeText = simpleDateFormat.format(new Date(scheduleData.getStartAt()));
        endTimeText = simpleDateFormat.format(new Date(scheduleData.getEndAt()));
        content = scheduleData.getContent();
        inviteStatus = scheduleData.getInviteStatus();
        invitedSum = scheduleData.getInvitedSum();
        invitedAcceptSum = scheduleData.getInvitedAcceptSum();

        // 用于确定大小和位置的大字间距
        paint.setTextSize(titleTextSize);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Font ascent is negative, so descent - ascent is the full line height at this size.
        titleTextHeight = fontMetrics.descent - fontMetrics.ascent;
        // 用于确定大小和位置的小字间距
        paint.setTextSize(smallTextSize);
        fontMetrics = paint.getFontMetrics();
        smallTextHeight = fontMetrics.descent - fontMetrics.ascent;
        smallTextDescent = fontMetrics.descent;

        // Bounds start at the origin. The title gets the width minus textLeftOffset and
        // rightReserved, for example 360 - 26 - 66 = 268 px at density 1.
        bounds = new Rect(0, 0, parentWidth, itemHeight);
        contentMaxWidth = bounds.width() - textLeftOffset - rightReserved;
        // Must run after contentMaxWidth is set, since ellipsizeContent measures against it;
        // content is replaced by the shortened title.
        content = ellipsizeContent();
    }

    /**
     * 画标题
     */
    private void drawTitle(Canvas canvas) {
        // 标题文字
        paint.setTextSize(titleTextSize);
        paint.setColor(scheduleData.isFinished() ? finishedColor : titleColor);

        // 文字底部基线
        float y;
        // Example: a 60 px row, title height 19, small height 16 and gap 10 give (60 - 19 - 16 -
        // 10) / 2 = 7.5, so the baseline sits at 26.5 px.
        float x = bounds.left + textLeftOffset;
        // 用小字来居中计算，两侧有间隙则两个字体间有间隙，两个字体都近可能算少，就可以算出
        // 去除间隙之后剩下的空间，再除2就是每边会剩下的空间，加上底部就是基线了。
        y = bounds.top + (bounds.height() - titleTextHeight - smallTextHeight - textGap) / 2 + titleTextHeight;
        canvas.drawText(content, x, y, paint);
    }


    /**
     * 画右侧的邀请状态
     */
    private void drawStatus(Canvas canvas) {
        String status;
        paint.setTextSize(statusTextSize);
        // Non-invitees show a "知会" label. Invitees who have responded (status not 0) show a
        // progress count, or nothing when no invitations were sent. Invitees with status 0 get the
        // pending color and a "未接受" label.
        if (!scheduleData.IsInvited() || inviteStatus != 0) {
            // 已接受或不是被邀请者
            paint.setColor(scheduleData.isFinished() ? finishedColor : 0xFF999999);
            if (scheduleData.IsInvited()) {
                if (invitedSum > 0) {
                    // 处理进度
                    status = invitedAcceptSum + "/" + invitedSum;
                } else {
                    status = "";
                }
            } else {
                status = "知会";
            }
        } else {
            // 未处理
            paint.setColor(scheduleData.isFinished() ? finishedColor : pendingColor);
            status = "未接受";
        }
        // Right-aligned, so the text ends rightPadding from the right edge, on the same baseline
        // as the title.
        float x = bounds.right - paint.measureText(status) - rightPadding;
        float y = bounds.top + (bounds.height() - titleTextHeight - smallTextHeight - textGap) / 2 + titleTextHeight;
        canvas.drawText(status, x, y, paint);
    }

    /**
     * 画开始时间与结束时间，以及创建人是谁
     */
    private void drawTimeAndCreator(Canvas canvas) {
        // 时间文字，水平时与标题水平
        paint.setColor(scheduleData.isFinished() ? finishedColor : secondaryTextColor);
        paint.setTextSize(smallTextSize);
        String dateString = "";
        // 0 起止时间， 1 仅开始时间， 2 仅结束时间， 3 全天
        int typeDay = scheduleData.getDayType();
        // Any dayType other than 0 to 3 leaves the time text empty.
        if (typeDay == 3) {
            dateString = "全天";
        } else if (typeDay == 1) {
            dateString = startTimeText + " 开始";
        } else if (typeDay == 2) {
            dateString = endTimeText + " 结束";
        } else if (typeDay == 0) {
            dateString = startTimeText + " - " + endTimeText;
        }
        // 水平对齐开始点
        float dateStringX = bounds.left + textLeftOffset;
        // 垂直底部对齐下层小字，即中线加上字高度，再去掉下层垂直
        float dateStringY = (bounds.top + bounds.bottom) / 2 + textGap / 2 + smallTextHeight - smallTextDescent;
        // The lower line's box begins textGap/2 below the vertical middle, where / is integer
        // division. Adding the small height reaches the box bottom, and subtracting the descent
        // gives the baseline. Example: a row from 0 to 60 with gap 10, height 16 and descent 4
        // gives 30 + 5 + 16 - 4 = 47.
        canvas.drawText(dateString, dateStringX, dateStringY, paint);

        // 创建人文字，水平时间后面，不为空则显示，否则不显示创建人
        float creatorX = dateStringX + paint.measureText(dateString) + creatorGap;
        // getCreatedByIdInfo() must not return null. A null or empty fullname draws an empty
        // string, placed creatorGap past the measured time text.
        String creator = scheduleData.getCreatedByIdInfo().fullname;
        creator = (!TextUtils.isEmpty(creator)) ? creator : "";
        canvas.drawText(creator, creatorX, dateStringY, paint);
    }

    /**
     * 如果内容超出了界限，那么进行截取，显示...
     * 逐个字符追加并测量宽度，超出时去掉末尾3个字符再加上...
     * @return 能够显示出来的文字
     */
    private String ellipsizeContent() {
        // Measured at the title size, matching drawTitle.
        paint.setTextSize(titleTextSize);
        String text = scheduleData.getContent();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            builder.append(text.charAt(i));
            // The whole prefix is re-measured after each character. When it first exceeds
            // contentMaxWidth, its last three characters become "...", so if the 20th character
            // overflows, 17 characters plus "..." remain. A prefix of three or fewer characters is
            // returned as it is. The content must not be null.
            if (paint.measureText(builder.toString()) > contentMaxWidth) {
                if (builder.length() > 3) {
                    text = builder.substring(0, builder.length() - 3) + "...";
                } else {
                    text = builder.toString();
                }
                return text;
            }
        }
        // 可以显示完整文字
        return builder.toString();
    }

    public ScheduleData getScheduleData() {
        return scheduleData;
    }

    @Override
    public Rect getBorderRect() {
        return bounds;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch events are never consumed.
        return false;
    }

    @Override
    public CalendarInfo getModeInfo() {
        return null;
    }

    @Override
    public void onDraw(Canvas canvas) {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        // An opaque white fill over the bounds goes first, so everything after draws on top of it.
        canvas.drawRect(bounds, paint);

        paint.setColor(scheduleData.isFinished() ? finishedColor : primaryColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // A vertical bar leftMargin from the left, inset verticalMargin at the top and bottom,
        // with round caps.
        canvas.drawLine(bounds.left + leftMargin, bounds.top + verticalMargin, bounds.left + leftMargin, bounds.bottom - verticalMargin, paint);

        // 画标题文字
        drawTitle(canvas);
        // 画时间与创建人
        drawTimeAndCreator(canvas);
        // 画右侧的邀请状态
        drawStatus(canvas);


        paint.setColor(dividerColor);
        paint.setStrokeWidth(dividerHeight);
        // The divider is drawn last, so it lies over the background at the row's bottom edge.
        canvas.drawLine(bounds.left, bounds.bottom - dividerHeight, bounds.right, bounds.bottom - dividerHeight, paint);
    }

    @Override
    public void scrollBy(int offset, int timeLineWidth) {
        bounds.offset(offset, timeLineWidth);
    }
}
