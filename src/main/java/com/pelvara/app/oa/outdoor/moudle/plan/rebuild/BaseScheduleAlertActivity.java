/*
 * Shows a schedule reminder as a dialog over the lock screen, with a looping alarm tone and
 * repeating vibration. Subclasses create alertDialog, start the alarm with startRingAndVibrator,
 * and may register a ClickCallback. The dialog's clicks reach back into the activity's keyguard
 * lock, callback, alertDialog and finish. The keyguard is disabled in onCreate and re-enabled by
 * the back key, the left button, the right button on the last schedule and onDestroy. onDestroy
 * stops sound and vibration, releases the player and dismisses alertDialog, so the dialog must
 * exist by then.
 */
package com.pelvara.app.oa.outdoor.moudle.plan.rebuild;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.BaseOrientationActivity;
import com.pelvara.app.oa.outdoor.model.ODPlanModel;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.List;

public abstract class BaseScheduleAlertActivity extends BaseOrientationActivity {

    public static final String SCHEDULE_DATA = "schedule_data";
    /**
     * Android reads this as wait 700 ms, vibrate 1300 ms, wait 700 ms, vibrate 1300 ms; with
     * repeat index 2 from startRingAndVibrator it loops back to the third entry after the first
     * pass, so the 700/1300 pair repeats until cancel.
     */
    private static final long[] vibratePattern = {700, 1300, 700, 1300};

    /**
     * Set to true when the user closes the alert with the back key or with the right button on its
     * last schedule; subclasses can read it.
     */
    protected boolean userDismissed;

    private ClickCallback clickCallback;
    private KeyguardManager.KeyguardLock keyguardLock;
    private MediaPlayer mediaPlayer;
    /**
     * Must be assigned by the subclass before the activity is destroyed or the back key is
     * pressed, since both call dismiss on it.
     */
    protected ScheduleAlertDialog alertDialog;
    private Vibrator vibrator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Turns the screen on, shows the window above the lock screen and keeps the screen on
        // while the alert is up.
        int flag = WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        window.addFlags(flag);
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // Kept in a field so the close paths and onDestroy can re-enable the keyguard that this
        // call disables.
        keyguardLock = keyguardManager.newKeyguardLock("");
        keyguardLock.disableKeyguard();
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // One player per activity, reused: startRingAndVibrator resets it before each use and
        // onDestroy releases it.
        mediaPlayer = new MediaPlayer();

    }

    @Override
    protected void onDestroy() {
        // Sound and vibration are stopped before release because stopRingAndVibrator still queries
        // the player.
        stopRingAndVibrator();
        mediaPlayer.release();
        keyguardLock.reenableKeyguard();
        alertDialog.dismiss();
        alertDialog = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Home and menu key events are consumed here so they do not reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes the alert: it flags the dismissal, restores the keyguard, dismisses the
            // dialog and finishes; sound is stopped later in onDestroy.
            userDismissed = true;
            keyguardLock.reenableKeyguard();
            alertDialog.dismiss();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Inner dialog that steps through the schedules. With remindType 2 the right button advances;
     * once the last item is shown remindType becomes 1 and the next press closes the alert. For
     * example, with three schedules, the first press shows index 1, the second shows index 2 and
     * relabels the button, and the third dismisses.
     */
    public class ScheduleAlertDialog extends Dialog {
        @BindView(R.id.confirm_text)
        TextView schedule_content;
        @BindView(R.id.confirm_num)
        TextView schedule_num;
        @BindView(R.id.bt_right)
        TextView rightButton;
        @BindView(R.id.confirm_time)
        TextView schedule_time;
        // 1: single schedule, 2: more schedules follow
        private int remindType;
        private List<ODPlanModel> schedules;
        private int currentIndex = 0;

        public ScheduleAlertDialog(Context context, List<ODPlanModel> schedules, int remindType) {
            super(context, R.style.Theme_at_her);
            this.remindType = remindType;
            this.schedules = schedules;
        }

        /**
         * The button label follows remindType. The count line is hidden for a single schedule and
         * otherwise shows the list size, which stays fixed while the user steps.
         */
        private void bindContent() {
            if (remindType == 1) {
                rightButton.setText(getString(R.string.schedule_remind_know));
            }
            if (remindType == 2) {
                rightButton.setText(getString(R.string.schedule_remind_next));
            }
            schedule_content.setText(schedules.get(currentIndex).getContent());
            String startTime = DateUtils.formatTime(String.valueOf(schedules.get(currentIndex).getStartAt()));
            String endTime = DateUtils.formatTime(String.valueOf(schedules.get(currentIndex).getEndAt()));
            // Start and end are passed to DateUtils.formatTime as strings and joined as start~end.
            schedule_time.setText(startTime + "~" + endTime);
            if (schedules.size() == 1) {
                schedule_num.setVisibility(View.INVISIBLE);
            } else {
                schedule_num.setVisibility(View.VISIBLE);
                schedule_num.setText(getString(R.string.schedule_remind_num, schedules.size()));
            }
        }

        @OnClick(R.id.bt_left)
        public void clickLeft() {
            // Restores the keyguard and passes the current schedule to the callback; the dialog
            // stays open and the activity is not finished here.
            keyguardLock.reenableKeyguard();
            if (clickCallback != null) {
                clickCallback.onScheduleClick(schedules.get(currentIndex));
            }

        }

        @OnClick(R.id.bt_right)
        public void clickRight() {
            if (remindType == 2) {
                // Advancing refreshes only the content and time; the count line set in bindContent
                // is left as it is.
                currentIndex += 1;
                schedule_content.setText(schedules.get(currentIndex).getContent());
                String startTime = DateUtils.formatTime(String.valueOf(schedules.get(currentIndex).getStartAt()));
                String endTime = DateUtils.formatTime(String.valueOf(schedules.get(currentIndex).getEndAt()));
                schedule_time.setText(startTime + "~" + endTime);

                // On reaching the last schedule, switch to single mode so the next press takes the
                // else branch and closes.
                if (currentIndex == schedules.size() - 1) {
                    rightButton.setText(getString(R.string.schedule_remind_know));
                    remindType = 1;
                }
            } else {
                // The same close sequence as the back key.
                userDismissed = true;
                keyguardLock.reenableKeyguard();
                alertDialog.dismiss();
                finish();
            }

        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.remind_dialog_layout);
            Window window = getWindow();
            window.setWindowAnimations(R.style.Theme_animation);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Centers the dialog and stretches it to full screen width.
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
            // Views must be bound before bindContent writes to them, so this order matters.
            ButterKnife.bind(this);
            bindContent();

        }
    }

    public interface ClickCallback {
        void onScheduleClick(ODPlanModel data);
    }

    public void setClickCallback(ClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    public void startRingAndVibrator() {
        try {
            // reset returns a previously used player to idle so setDataSource is allowed again;
            // prepare runs synchronously before looping playback starts.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(BaseScheduleAlertActivity.this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
            mediaPlayer.prepare();
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        vibrator.vibrate(vibratePattern, 2);
        Utils.setAudioPlaying(this, true);
    }

    public void stopRingAndVibrator() {
        // stop is only called while the player is playing; vibration is cancelled and the audio
        // flag cleared either way.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        vibrator.cancel();
        Utils.setAudioPlaying(this, false);
    }
}
