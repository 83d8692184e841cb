/*
 * Shows a reminder dialog for the schedules passed as a JSON list in the SCHEDULE_DATA extra,
 * turning the screen on and showing over the lock screen while an alarm tone loops and the device
 * vibrates. onCreate sets up lock-screen handling, the vibrator and one media player, then
 * initData parses the list, records each schedule with ScheduleAlertManager in the background and
 * builds the dialog. onResume shows the dialog once, which starts sound and vibration. The dialog
 * pages through the schedules with its right button and closes after the last, while its left
 * button opens the current schedule's details. A dismissedByUser flag, shared by the dialog's
 * handlers, the back key and the dismiss listener, decides whether a dismissal also finishes the
 * activity.
 */
package com.pelvara.app.oa.calendar.activity;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import bolts.Task;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.calendar.db.ScheduleAlertManager;
import com.pelvara.app.oa.calendar.model.ScheduleAlert;
import com.pelvara.app.oa.calendar.model.ScheduleData;
import com.pelvara.app.oa.calendar.utils.ScheduleUtil;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ScheduleAlertActivity extends BaseActivity {
    public static final String SCHEDULE_DATA = "schedule_data";
    /**
     * Built by initData; it stays null when the extra is empty, and onResume then shows nothing.
     */
    private ScheduleAlertDialog alertDialog;
    /**
     * Set on the first onResume that has a dialog, so later resumes neither show it again nor
     * restart the ring.
     */
    private boolean dialogShown = false;
    private KeyguardManager.KeyguardLock keyguardLock;
    private MediaPlayer mediaPlayer;
    /**
     * In Vibrator.vibrate's pattern format this waits 700 ms, vibrates 1300 ms, waits 700 ms and
     * vibrates 1300 ms. The repeat index 2 used in startRingAndVibrator then loops the last two
     * entries, a 700 ms pause and a 1300 ms buzz, until cancel is called.
     */
    private static final long[] vibratePattern = new long[]{700L, 1300L,
            700L, 1300L};
    private Vibrator vibrator;
    /**
     * True only between a user-chosen close (back key or a dialog button) and the dismiss
     * listener, which resets it; those paths call finish themselves, so the listener must not.
     */
    private boolean dismissedByUser;

    private void showAlert() {
        // The show is posted from onResume, so the activity may already be finishing when it runs;
        // returning here also keeps the ring and vibration from starting.
        if (isFinishing()) {
            return;
        }

        alertDialog.show();
        startRingAndVibrator();
    }

    private void initData() {
        // A missing or empty extra only shows a toast and returns, which leaves alertDialog null.
        final String dataString = getIntent().getStringExtra(SCHEDULE_DATA);
        if (TextUtils.isEmpty(dataString)) {
            showToast("数据获取失败");
            return;
        }
        final ArrayList<ScheduleData> schedules = Convert.fromJson(dataString, new TypeToken<List<ScheduleData>>() {
        }.getType());
        // A null parse result or an empty list finishes at once. Past this point the list holds at
        // least one schedule, so mode below ends as 1 or 2, never 0.
        if (schedules == null || schedules.size() == 0) {
            finish();
            return;
        }

        // This runs off the main thread and is not awaited, so the dialog is built right away.
        // Each schedule goes to replace as a ScheduleAlert made from its id and the start of the
        // day of its start time.
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                for (ScheduleData schedule : schedules) {
                    ScheduleAlertManager.getInstance().replace(new ScheduleAlert(schedule.getId(), ScheduleUtil.startOfDay(schedule.getStartAt())));
                }
                return null;
            }
        });

        // 1代表最后一个提醒，2代表不是最后一个
        int mode = 0;
        // Example: one schedule gives mode 1, so the right button shows the acknowledge text and
        // closes. Three schedules give mode 2 and a next button until clickRight reaches the last
        // one.
        if (schedules.size() == 1) {//只提醒一条的情况下
            mode = 1;
        }
        if (schedules.size() > 1) {
            mode = 2;
        }
        alertDialog = new ScheduleAlertDialog(this, schedules, mode);
        // Back cancels the dialog, but touches outside do nothing. Such a cancel is not marked as
        // user-driven, so the dismiss listener finishes the activity.
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissals from any other source finish the activity here. The flag is cleared
                // either way, so the next dismissal is judged afresh.
                if (!dismissedByUser) {
                    finish();
                }
                dismissedByUser = false;
            }
        });
    }

    private static final int PERMISSION_REQUEST_CODE = 1212;

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the overlay-permission result is handled. When permission was granted, the data is
        // parsed again and the dialog rebuilt, and the next onResume shows it if none was shown
        // yet.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // 没有悬浮窗权限时提示并退出
            if (!Settings.canDrawOverlays(this)) {
                showToast("权限被禁止，无法提醒");
                finish();
            } else {
                initData();
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);

        // API 27 and up use the Activity methods to show over the lock screen and turn the screen
        // on, and ask the system to dismiss the keyguard. Older versions set window flags instead,
        // which also keep the screen on.
        if (Build.VERSION.SDK_INT >= 27) {
            this.setShowWhenLocked(true);
            this.setTurnScreenOn(true);
            if (keyguardManager != null) {
                keyguardManager.requestDismissKeyguard(this, null);
            }
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }

        keyguardLock = keyguardManager.newKeyguardLock("");
        // The keyguard stays disabled until a user-driven close or onDestroy calls reenableKeyguard.
        keyguardLock.disableKeyguard();

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // One player serves every ring: startRingAndVibrator resets it before each use, and
        // onDestroy releases it.
        mediaPlayer = new MediaPlayer();

        initData();
    }

    @Override
    protected void onDestroy() {
        // Sound and vibration are stopped while the player is still unreleased, since
        // stopRingAndVibrator queries isPlaying. The keyguard is then restored for the case where
        // no user close already did so.
        stopRingAndVibrator();
        keyguardLock.reenableKeyguard();
        mediaPlayer.release();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Home and Menu are consumed so they do nothing on this screen.
        if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        // Back closes the same way as the right button on the last schedule. It marks the close as
        // user-driven before dismissing, so the listener does not finish a second time, then
        // restores the keyguard and finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismissedByUser = true;
            keyguardLock.reenableKeyguard();
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!dialogShown && alertDialog != null) {
            dialogShown = true;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            // Posting to the decor view defers the show until after onResume returns and the
            // window is attached.
            getWindow().getDecorView().post(() -> showAlert());
        }
    }

    public void startRingAndVibrator() {
        try {
            // reset returns the player to idle so that setDataSource can be called again on a
            // later ring. Any exception in this block is printed and skipped, and vibration still
            // starts.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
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
        // stop is called only while the player is playing, but vibration is cancelled in every
        // case.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        vibrator.cancel();
        Utils.setAudioPlaying(this, false);
    }

    /**
     * Non-static so its handlers can use the activity's dismissedByUser, keyguardLock and
     * alertDialog. position indexes scheduleList, and mode holds 1 or 2 as set in initData;
     * clickRight can switch mode from 2 to 1.
     */
    public class ScheduleAlertDialog extends Dialog {
        @BindView(R.id.bt_right)
        protected TextView rightButton;

        @BindView(R.id.confirm_text)
        protected TextView schedule_content;
        @BindView(R.id.confirm_time)
        protected TextView schedule_time;
        @BindView(R.id.confirm_num)
        protected TextView schedule_num;

        private List<ScheduleData> scheduleList;
        private int position = 0;
        private int mode;

        public ScheduleAlertDialog(final Context context, final List<ScheduleData> scheduleList, final int mode) {
            super(context, R.style.Theme_at_her);
            this.mode = mode;
            this.scheduleList = scheduleList;
        }

        /**
         * Needs bound views, so it runs from onCreate after ButterKnife.bind. The count line shows
         * the list size, not the position, and clickRight leaves it as set here. For a single
         * schedule it is made INVISIBLE, which keeps its space in the layout.
         */
        private void refreshContent() {
            if (mode == 1) {
                rightButton.setText(ScheduleAlertActivity.this.getString(R.string.schedule_remind_know));
            }
            if (mode == 2) {
                rightButton.setText(ScheduleAlertActivity.this.getString(R.string.schedule_remind_next));
            }

            schedule_content.setText(scheduleList.get(position).getContent());
            String startTime = DateUtils.formatTime(String.valueOf(scheduleList.get(position).getStartAt()));
            String endTime = DateUtils.formatTime(String.valueOf(scheduleList.get(position).getEndAt()));
            schedule_time.setText(startTime + "~" + endTime);

            if (scheduleList.size() == 1) {
                schedule_num.setVisibility(View.INVISIBLE);
            } else {
                schedule_num.setVisibility(View.VISIBLE);
                schedule_num.setText(ScheduleAlertActivity.this.getString(R.string.schedule_remind_num, scheduleList.size()));
            }
        }

        /**
         * Opens the current schedule's details and closes the dialog and the activity. The flag is
         * set first so the dismiss listener leaves finishing to this method.
         */
        @OnClick(R.id.bt_cancel)
        public void clickLeft() {
            dismissedByUser = true;
            keyguardLock.reenableKeyguard();
            alertDialog.dismiss();
            ScheduleDetailActivity.navScheduleDetailActivity(ScheduleAlertActivity.this, scheduleList.get(position));
            finish();
        }

        /**
         * Example with three schedules: going from position 0 to 1 keeps mode 2. Going from 1 to 2
         * reaches size - 1, which switches the button text and sets mode to 1. The next click
         * takes the else branch and closes. The text is set inline here, so the count line is not
         * touched.
         */
        @OnClick(R.id.bt_right)
        public void clickRight() {
            if (mode == 2) {
                this.position++;
                schedule_content.setText(scheduleList.get(position).getContent());
                String startTime = DateUtils.formatTime(String.valueOf(scheduleList.get(position).getStartAt()));
                String endTime = DateUtils.formatTime(String.valueOf(scheduleList.get(position).getEndAt()));
                schedule_time.setText(startTime + "~" + endTime);
                if (position == scheduleList.size() - 1) {
                    rightButton.setText(ScheduleAlertActivity.this.getString(R.string.schedule_remind_know));
                    mode = 1;
                }
            } else {
                dismissedByUser = true;
                keyguardLock.reenableKeyguard();
                alertDialog.dismiss();
                finish();
            }
        }

        @Override
        protected void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The layout must be set before ButterKnife.bind below, since binding looks the views
            // up in it, and refreshContent needs those bound views.
            setContentView(R.layout.remind_dialog_layout);
            Window window = getWindow();
            window.setWindowAnimations(R.style.Theme_animation);
            // The dialog window is centered at full width and gets the same lock-screen flags as
            // the activity, so it also shows above the keyguard.
            final WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);

            Window window1 = getWindow();
            window1.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            window1.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);

            ButterKnife.bind(this);
            refreshContent();
        }
    }

}
