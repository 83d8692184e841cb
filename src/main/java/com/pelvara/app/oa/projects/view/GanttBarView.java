/*
 * Draws one task as a horizontal bar on a Gantt row, with its title clipped inside it, and reports
 * taps on the bar. When the task has no start date or no due date, it also draws a dashed stub
 * next to the bar. Callers first give the day width and bar height through setDimen and the
 * project start through setRange, then call setTask. setTask turns the task's dates into the pixel
 * rectangles that onDraw and onTouchEvent read. onDraw picks both paint colours from the task
 * status on every pass.
 */
package com.pelvara.app.oa.projects.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.adapter.GanttTableAdapter;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;

/**
 * 甘特图业务层绘制
 */
public class GanttBarView extends View {

    private static final String TAG = GanttBarView.class.getSimpleName();
    private Paint mRectPaint; //普通任务画笔
    private Paint mTextPaint; //文字画笔
    private Paint mDashPaint; //虚线画笔

    /**
     * onDraw and onTouchEvent read task's fields, so setTask must run before the view is drawn or
     * touched.
     */
    private TaskDetail task;
    private long taskStartTime;
    private long taskEndTime;
    private long projectStartTime;
    private long projectEndTime;

    private RectF barRect; //普通任务
    private RectF dashRect; //虚线
    /**
     * Pixels per day; together with projectStartTime it maps a millisecond time to an x offset,
     * e.g. 3 days after project start at 40 px per day gives x = 120.
     */
    private int dayWidth; //一天的宽度
    private float barHeight; //bar高度
    private float barLength; //bar长度
    /**
     * Bounds of the solid bar in view coordinates; setTask sets them, and they are used both to
     * build barRect and to hit-test taps in onTouchEvent.
     */
    private float startX;
    private float startY;
    private float endX;
    private float endY;
    /**
     * Horizontal extent of the dashed stub, set only when one of the task dates is 0.
     */
    private float dashRectStartX;
    private float dashRectEndX;

    private OnClickBarListener mListener;

    public interface OnClickBarListener {
        void onBarClick(TaskDetail task, float x, float y);
    }

    public GanttBarView(Context context) {
        this(context, null);
    }

    public GanttBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GanttBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);

        mRectPaint = new Paint();        //普通任务画笔
        mRectPaint.setColor(getResources().getColor(R.color.color_48C2A9));

        mTextPaint = new Paint(); //文字画笔
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(getResources().getColor(R.color.color_white));
        mTextPaint.setTextSize(Utils.sp2px(14));
        mTextPaint.setTextAlign(Paint.Align.LEFT);

        mDashPaint = new Paint(); //虚线画笔
        mDashPaint.setAntiAlias(true);
        mDashPaint.setColor(getResources().getColor(R.color.color_48C2A9));
        mDashPaint.setStyle(Paint.Style.STROKE);
        mDashPaint.setStrokeWidth(Utils.dp2px(3));
        // Alternating 3 dp dashes and 3 dp gaps; since the style is STROKE, only the outline of
        // dashRect is dashed, while the bar itself is filled.
        mDashPaint.setPathEffect(new DashPathEffect(new float[]{Utils.dp2px(3), Utils.dp2px(3)}, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Status "0" takes the FF7979 colour only once the current time has passed a non-zero due
        // date, and "1" always takes it. "2", "3" and "8" take CCCCCC, and any other value gets
        // 48C2A9. Both paints are set together so the stub matches the bar.
        switch (task.status) {
            case "0":
                long time = System.currentTimeMillis();
                // The taskEndTime != 0 test keeps a task with no due date from taking the FF7979
                // colour on time alone.
                if (time > taskEndTime && taskEndTime != 0) {
                    mRectPaint.setColor(getResources().getColor(R.color.color_FF7979));
                    mDashPaint.setColor(getResources().getColor(R.color.color_FF7979));
                } else {
                    mRectPaint.setColor(getResources().getColor(R.color.color_48C2A9));
                    mDashPaint.setColor(getResources().getColor(R.color.color_48C2A9));
                }
                break;
            case "1":
                mRectPaint.setColor(getResources().getColor(R.color.color_FF7979));
                mDashPaint.setColor(getResources().getColor(R.color.color_FF7979));
                break;
            case "2":
                mRectPaint.setColor(getResources().getColor(R.color.color_CCCCCC));
                mDashPaint.setColor(getResources().getColor(R.color.color_CCCCCC));
                break;
            case "3":
                mRectPaint.setColor(getResources().getColor(R.color.color_CCCCCC));
                mDashPaint.setColor(getResources().getColor(R.color.color_CCCCCC));
                break;
            case "8":
                mRectPaint.setColor(getResources().getColor(R.color.color_CCCCCC));
                mDashPaint.setColor(getResources().getColor(R.color.color_CCCCCC));
                break;
            default:
                mRectPaint.setColor(getResources().getColor(R.color.color_48C2A9));
                mDashPaint.setColor(getResources().getColor(R.color.color_48C2A9));
                break;
        }
        //绘制普通任务
        canvas.drawRect(barRect, mRectPaint);
        //以下是绘制文字
        int length = mTextPaint.breakText(task.title, true, barRect.width() - Utils.dp2px(8), null);
        //计算文字y坐标
        int textYPosition = (int) (barRect.centerY() - mTextPaint.getFontMetrics().top / 2 - mTextPaint.getFontMetrics().bottom / 2);
        // breakText counts how many leading characters of the title fit in the bar width minus 8
        // dp, and only that prefix is drawn, starting 8 dp from the bar's left edge. The baseline
        // is centerY minus half of (top + bottom) of the font metrics; e.g. top -20 and bottom 5
        // put it 7.5 px below the centre, which centres the glyphs vertically.
        canvas.drawText(task.title, 0, 0 + length, barRect.left + Utils.dp2px(8), textYPosition, mTextPaint);

        //绘制虚线
        if (taskStartTime == 0 || taskEndTime == 0) {
            // The stub is drawn only when one date is 0, matching the two setTask branches that
            // build dashRect; the branch with both dates does not build it.
            canvas.drawRect(dashRect, mDashPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view takes whatever size its parent's specs give, ignoring the spec mode, so its
        // size comes from the row layout, not from the bar.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        event.getRawX();
        PelvaraLog.log(TAG, "onTouchEvent: x :" + x + " y" + y);

        // Returning true for every action keeps the view receiving the gesture, so the ACTION_UP
        // that fires the click arrives even though DOWN and MOVE do nothing.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                //在bar内

                if (x > startX && x < endX && y > startY && y < endY) {
                    PelvaraLog.log(TAG, "click" + task.title);
                    if (mListener != null) {
                        mListener.onBarClick(task, event.getX(), event.getY());
                    }
                }
                break;
        }
        return true;
    }


    //每天的宽度 bar高度
    public void setDimen(int dayWidth, int barHeight) {
        // Must be called before setTask, which reads both values when it builds the rectangles.
        this.dayWidth = dayWidth;
        this.barHeight = barHeight;
    }

    public void setOnClickBarListener(OnClickBarListener mListener) {
        this.mListener = mListener;
    }

    public void setRange(long startTime, long endTime) {
        // projectStartTime is the time that setTask maps to x = 0.
        this.projectStartTime = startTime;
        this.projectEndTime = endTime;
    }

    public void setTask(TaskDetail task) {
        this.task = task;
        // Both dates are read as millisecond times; a value of 0 is treated below as a missing
        // date.
        taskStartTime = StringUtils.toLong(task.startDate);
        taskEndTime = StringUtils.toLong(task.dueDate);
        startY = 0;
        endY = barHeight;

        if (taskStartTime == 0) { //没有起始
            // With no start date, the bar gets a fixed length of three quarters of COLUMN_WIDTH
            // and ends at the due date. A dashed stub of a quarter column sits to its left, so bar
            // and stub together cover one column.
            barLength = GanttTableAdapter.COLUMN_WIDTH * 3.0F / 4.0F;

            endX = (taskEndTime - projectStartTime) / (1f * 1000 * 60 * 60 * 24) * dayWidth;
            startX = endX - barLength;

            // The stub overlaps the bar by half the dash stroke width, so the stroke, which is
            // centred on the rectangle's edge, meets the bar without a gap.
            dashRectEndX = startX + mDashPaint.getStrokeWidth() / 2;
            dashRectStartX = dashRectEndX - GanttTableAdapter.COLUMN_WIDTH / 4;

            dashRect = new RectF(dashRectStartX, startY, dashRectEndX, endY);
        } else if (taskEndTime == 0) {//没有截止
            // Mirror case with no due date: a fixed-length bar starts at the start date, with the
            // stub to its right.
            barLength = GanttTableAdapter.COLUMN_WIDTH * 3.0F / 4.0F;

            startX = (taskStartTime - projectStartTime) / (1f * 1000 * 60 * 60 * 24) * dayWidth;
            endX = startX + barLength;

            dashRectStartX = endX - mDashPaint.getStrokeWidth() / 2;
            dashRectEndX = dashRectStartX + GanttTableAdapter.COLUMN_WIDTH / 4;

            dashRect = new RectF(dashRectStartX, startY, dashRectEndX, endY);
        } else {//普通
            // Length is the task's duration in days times dayWidth, e.g. 1.5 days at 40 px gives
            // 60 px; equal dates would give 0, hence the 2 dp floor on the next line.
            barLength = (taskEndTime - taskStartTime) / (1f * 1000 * 60 * 60 * 24) * dayWidth;
            barLength = Math.max(Utils.dp2px(2), barLength); //开始与结束时间相等时保证最小长度
            startX = (this.taskStartTime - projectStartTime) / (1f * 1000 * 60 * 60 * 24) * dayWidth;
            endX = startX + barLength;
        }

        PelvaraLog.log(TAG, "barLength:" + barLength + " startX: " + startX + " endX: " + endX + " startY: " + startY + " endY:" + endY);
        // Rebuilt on every call, so onDraw always reflects the latest task.
        barRect = new RectF(startX, startY, endX, endY);
    }
}
