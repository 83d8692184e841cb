/*
 * A text view that shows a running clock. start sets the starting elapsed time and a prefix, then
 * posts a task that writes "prefix time" and reposts itself every second, adding 1000 ms on each
 * tick. stop and detaching from the window remove every pending callback, which ends the loop. The
 * count advances once per tick rather than reading a wall clock, so handler delays accumulate in
 * the displayed value.
 */
package com.pelvara.app.oa.agora.view;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.pelvara.app.oa.agora.utils.AgoraUtils;

public class TimeView extends AppCompatTextView {

    private Handler handler = new Handler();
    private long time = 0;
    private String prefix;

    public TimeView(Context context) {
        this(context, null);
    }

    public TimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public long getTime() {
        return time;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacksAndMessages(null);
    }

    public void start(long millis) {
        // With an empty prefix the text still begins with a space, because run joins the prefix
        // and the time with " ".
        start(millis, "");
    }

    public void start(long millis, String prefix) {
        this.time = millis;
        this.prefix = prefix;
        // Clearing the handler first stops a repeated start from leaving two tasks running, each
        // adding a second per tick.
        handler.removeCallbacksAndMessages(null);
        handler.post(new UpdateTimeTask());
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }

    private class UpdateTimeTask implements Runnable {

        @Override
        public void run() {
            String time = AgoraUtils.formatDuration(TimeView.this.time);
            setText(TimeView.this.prefix + " " + time);
            // The value is formatted before it is incremented, so the first text shows exactly the
            // millis passed to start.
            TimeView.this.time += 1000;
            handler.postDelayed(this, 1000);
        }
    }
}
