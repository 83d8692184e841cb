/*
 * Text view that animates a loading label by cycling the prefix with zero to three trailing dots,
 * one step per second. start installs a single self-reposting task on the view's handler, and stop
 * or detaching from the window removes it.
 */
package com.pelvara.app.oa.agora.view;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class LoadingView extends AppCompatTextView {

    /**
     * Bound to the Looper of the thread that creates the view.
     */
    private Handler handler = new Handler();
    private String prefix;

    private int count = 0;


    public LoadingView(Context context) {
        this(context, null);
    }
    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacksAndMessages(null);
    }


    public void start(String prefix) {
        // count is not reset, so a restart resumes the cycle where it stopped. Calling start again
        // replaces the running loop.
        this.prefix = prefix;
        handler.removeCallbacksAndMessages(null);
        handler.post(new UpdateTimeTask());
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }

    private class UpdateTimeTask implements Runnable{
        public void run(){
            // count runs from 1 to 4 and then resets to 0. Starting from 0, the texts are prefix,
            // prefix., prefix.., prefix..., then prefix again.
            count++;
            if (count == 1) {
                setText(prefix);
            }
            if (count == 2) {
                setText(prefix + ".");
            }
            if (count == 3) {
                setText(prefix + "..");
            }
            if (count == 4) {
                setText(prefix + "...");
                count = 0;
            }

            handler.postDelayed(this, 1 * 1000);
        }
    }

}
