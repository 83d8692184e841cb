/*
 * Shows a punch reminder that can appear over the lock screen. Window flags turn the screen on,
 * keep it on and show it above the keyguard, and a KeyguardLock disables the keyguard while the
 * dialog is up. The IS_START extra chooses between the start-of-work and end-of-work message. Both
 * dialog buttons and the back key re-enable the keyguard before finishing; the positive button
 * also opens AttendanceActivity first.
 */
package com.pelvara.app.oa.attendance.activity;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.pelvara.app.oa.R;
import com.pelvara.design.app.BaseActivity;

public class AttendanceAlertActivity extends BaseActivity {
    /**
     * When the intent lacks this extra, the start-of-work message is shown.
     */
    public static final String IS_START = "isStart";

    private KeyguardManager.KeyguardLock keyguardLock;
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // The keyguard is re-enabled in the back-key path and the dialog buttons. Cancel
        // just finishes.
        keyguardLock = keyguardManager.newKeyguardLock("");
        keyguardLock.disableKeyguard();
        initData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // HOME and MENU are consumed so they do nothing here. Back dismisses the dialog before
        // finishing so it does not outlive the activity.
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
                return true;
            case KeyEvent.KEYCODE_MENU:
                return true;
            case KeyEvent.KEYCODE_BACK:
                keyguardLock.reenableKeyguard();
                alertDialog.dismiss();
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initData() {
        boolean isStart =  getIntent().getBooleanExtra(IS_START, true);
        String message = isStart ? "要上班了，别忘了考勤打卡哦" : "已经下班了，别忘了考勤打卡哦";

        // The dialog is not cancelable, so closing it goes through the buttons or the back key.
        alertDialog = new AlertDialog.Builder(this, R.style.Attendance_Dialog)
                .setTitle("提醒")
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton("立即打卡", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(AttendanceAlertActivity.this, AttendanceActivity.class);
                        startActivity(intent);
                        keyguardLock.reenableKeyguard();
                        finish();
                    }
                })
                .setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        keyguardLock.reenableKeyguard();
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .create();
        alertDialog.show();
    }

}
