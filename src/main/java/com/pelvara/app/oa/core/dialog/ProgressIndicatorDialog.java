/*
 * Shows a themed dialog with an optional icon and a message, then closes itself after a fixed
 * delay through a Handler message and runs an optional callback. showProgress builds one on the
 * current activity and starts the 2000 ms timer. onCreate inflates the layout and wraps the
 * message, and onStart starts the icon rotation when it is enabled. cancel removes the pending
 * dismiss message before closing, so the callback runs only when the timer fires.
 */
package com.pelvara.app.oa.core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.utils.App;

public class ProgressIndicatorDialog extends Dialog {
    /**
     * The what-code of the delayed message: handleMessage acts only on this value, and cancel
     * removes pending messages by the same value.
     */
    private static final int DISMISS = 0x1000;
    private Context context;
    private ImageView indicatorImage;
    private Animation rotateAnimation;
    private int iconResId;
    /**
     * Only the four-argument constructor sets this; with the other constructor it stays false and
     * the icon does not rotate.
     */
    private boolean animated;
    private String message;
    private Runnable dismissCallback;

    public ProgressIndicatorDialog(Context context, int iconResId, String message) {
        super(context, R.style.OACustomDialogTheme);
        this.context = context;
        this.iconResId = iconResId;
        this.message = message;
    }

    public ProgressIndicatorDialog(Context context, int iconResId, String message, boolean animated) {
        super(context, R.style.OACustomDialogTheme);
        this.context = context;
        this.iconResId = iconResId;
        this.message = message;
        this.animated = animated;
    }

    /**
     * Message must not be null, since length() is called on it. Longer text is cut into
     * 15-character lines: length 35 gives line = 34 / 15 = 2, so newlines go in at 30 and then 15,
     * giving lines of 15, 15 and 5 characters. Length 21 gives one newline at 15.
     */
    private String wrapMessage(String message) {
        // 没有两行高度的, 就不换行了;
        if (message.length() <= 20) {
            return message;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(message);
        // 等于几倍的单行的高度就换几行
        int line = (message.length() - 1) / 15;
        // Inserting from the highest offset down keeps the lower offsets valid. Because i stops
        // at 1, the result never starts or ends with a newline.
        for (int i=line; i>=1; i--) {
            sb.insert(i * 15, "\n");
        }
        return sb.toString();
    }

    /**
     * When there is no current activity, nothing is shown and the callback is never run. Passing 0
     * to showWithDuration selects the 2000 ms delay.
     */
    public static void showProgress(String message, int iconResId, Runnable dismissCallback) {
        Activity activity = App.getCurrentActivity();
        if (activity != null) {
            ProgressIndicatorDialog pid = new ProgressIndicatorDialog(activity, iconResId, message);
            pid.setDismissCallback(dismissCallback);
            // The timer is posted even if show() skips a finishing activity. After the delay,
            // dismiss then does nothing but the callback still runs.
            pid.showWithDuration(0);
        }
    }

    public void setDismissCallback(Runnable dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    @Override
    public void cancel() {
        // Removing the pending message before dismissing means the timer can no longer fire, so
        // dismissCallback is not run on cancel.
        if (dismissHandler != null)
            dismissHandler.removeMessages(DISMISS);
        dismiss();
    }

    /**
     * seq 为 1 时, 自动消失时间为3500毫秒; 否则, 自动消失时间为2000毫秒
     */
    public void showWithDuration(int seq) {
        // show() may do nothing when the activity is finishing, but the delayed dismiss below is
        // posted either way.
        show();
        if (seq == 1) {
            dismissHandler.sendEmptyMessageDelayed(DISMISS, 3500);
        } else {
            dismissHandler.sendEmptyMessageDelayed(DISMISS, 2000);
        }

    }

    @Override
    public void dismiss() {
        // Dismissing a dialog that is not showing is a no-op, so a late timer after a manual
        // dismiss does no harm. Any exception from the window is printed and swallowed.
        if (isShowing()) {
            try {
                super.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = View.inflate(context, R.layout.layout_dialog_attendance_info, null);
        setContentView(v);

        // Loaded even when animated is false; onStart decides whether to run it.
        rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate);

        indicatorImage = v.findViewById(R.id.img);
        // An id of 0 means no icon: the image is hidden, and onStart skips the rotation.
        if (iconResId != 0) {
            indicatorImage.setImageResource(iconResId);
        } else {
            indicatorImage.setVisibility(View.GONE);
        }

        TextView detailText = v.findViewById(R.id.txt);
        detailText.setText(wrapMessage(message));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sets a constant-speed interpolator before each start, so the icon turns at an even rate.
        if (iconResId != 0 && rotateAnimation != null && indicatorImage != null && animated) {
            rotateAnimation.setInterpolator(new LinearInterpolator());
            indicatorImage.startAnimation(rotateAnimation);
        }
    }

    @Override
    public void show() {
        // The context must be an Activity, as the cast assumes. Showing on a finishing activity is
        // skipped, and a second show while the dialog is visible does nothing.
        if (!((Activity) context).isFinishing()) {
            if (!isShowing()) {
                try {
                    super.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Created in the field initializer with no Looper argument, so it is bound to the looper of
     * the thread that constructs the dialog, and its messages run on that thread.
     */
    private Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == ProgressIndicatorDialog.DISMISS) {
                ProgressIndicatorDialog.this.dismiss();
                // The dialog is dismissed first, so the callback runs after it has closed.
                if (dismissCallback != null) dismissCallback.run();
            }
        }
    };
}
