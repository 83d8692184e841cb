/*
 * Draws nine vertical bars centred in the padded area, in the colour chosen by setPaintColor.
 * start() records a start time and each onDraw schedules the next frame, so the bars move until
 * stop(). After stop() one more draw shows all bars flat at 20% of the height. A zero or negative
 * content size draws nothing.
 */
package com.pelvara.app.oa.chat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Moving bars shown while the voice assistant listens. Colour state 1 is listening, 2 is "release
 * to cancel".
 */
public class VoiceWaveView extends View {
    private static final int BAR_COUNT = 9;
    private static final int COLOR_LISTENING = 0xFF3D8AF7;
    private static final int COLOR_CANCEL = 0xFFF25643;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean starting;
    private long startTime;

    public VoiceWaveView(Context context) {
        this(context, null);
    }

    public VoiceWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(COLOR_LISTENING);
    }

    /**
     * @param redraw true to show the new colour at once
     */
    public void setPaintColor(int state, boolean redraw) {
        // Any state other than 2, including unknown values, falls back to the listening colour.
        paint.setColor(state == 2 ? COLOR_CANCEL : COLOR_LISTENING);
        if (redraw) {
            invalidate();
        }
    }

    public void start() {
        starting = true;
        // The animation phase is measured from this time, so each start begins at phase zero.
        startTime = System.currentTimeMillis();
        invalidate();
    }

    public void stop() {
        starting = false;
        invalidate();
    }

    public boolean isStarting() {
        return starting;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        // Each bar gets one ninth of the width and fills half of it, centred. For example, a width
        // of 180 gives slots of 20, bars of 10, and a 5-pixel gap before each bar.
        float slot = width / (float) BAR_COUNT;
        float barWidth = slot / 2;
        float centerY = getPaddingTop() + height / 2f;
        // The phase advances one radian every 150 ms.
        double phase = starting ? (System.currentTimeMillis() - startTime) / 150.0 : 0;
        for (int i = 0; i < BAR_COUNT; i++) {
            // While running, each bar's height is between 25% and 100% of the content height. Each
            // bar is shifted 0.7 rad from the previous one, so the peaks travel across the bars.
            double level = starting ? 0.25 + 0.75 * Math.abs(Math.sin(phase + i * 0.7)) : 0.2;
            float half = (float) (height * level / 2);
            float left = getPaddingLeft() + i * slot + (slot - barWidth) / 2;
            canvas.drawRect(left, centerY - half, left + barWidth, centerY + half, paint);
        }
        if (starting) {
            // The next frame is requested only while running, so stop() ends the loop after its
            // final redraw.
            postInvalidateOnAnimation();
        }
    }
}
