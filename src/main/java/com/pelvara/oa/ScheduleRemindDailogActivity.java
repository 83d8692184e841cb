/*
 * Shows schedule reminders in a dialog that can appear over the lock screen. onCreate sets window
 * flags to show when locked and turn the screen on, disables the keyguard, and opens a
 * RemindDialog with the ScheduleData list from the "schedule_data" extra and a type taken from the
 * list size. CalendarManager is told when the reminder is shown, when Back closes it and when the
 * activity is destroyed. onKeyDown consumes HOME and MENU, and turns Back into re-enabling the
 * keyguard, dismissing the dialog and finishing.
 */
package com.pelvara.oa;

import android.app.KeyguardManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.pelvara.oa.dialog.RemindDialog;
import com.pelvara.oa.calendar.CalendarManager;
import com.pelvara.oa.model.ScheduleData;
import com.pelvara.oa.model.YXUser;

import java.util.ArrayList;

public class ScheduleRemindDailogActivity extends BaseActivity {

    RemindDialog remindDialog;
    boolean finishedByBack;
    /**
     * The keyguard is disabled in onCreate and re-enabled only in the Back path of onKeyDown.
     */
    KeyguardManager.KeyguardLock keyguardLock;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        keyguardLock = km.newKeyguardLock("");
        keyguardLock.disableKeyguard();

        YXUser user = YXUser.currentUser(this);

        ArrayList<ScheduleData> scheduleDataList = (ArrayList<ScheduleData>) getIntent().getSerializableExtra("schedule_data");

        // 0：无日程，1：单个日程，2：多个日程
        int type = 0;
        if (scheduleDataList != null && scheduleDataList.size() > 1) {
            type = 2;
        } else if (scheduleDataList != null && scheduleDataList.size() == 1) {
            type = 1;
        }

        String content = user.getFullname();

        for (int i = 0; scheduleDataList != null && i < scheduleDataList.size(); i++) {
            content = content + "_" + scheduleDataList.get(i).getContent();
        }
        // The dialog is shown first, and the cancel settings are applied to it afterwards.
        remindDialog = new RemindDialog(this, new RemindDialogCallback(this, (byte) 0), scheduleDataList, type);
        remindDialog.show();
        remindDialog.setCancelable(true);
        remindDialog.setCanceledOnTouchOutside(false);
        // The dismiss listener gets this activity so it can react when the dialog closes.
        remindDialog.setOnDismissListener(new RemindDialogDismissListener(ScheduleRemindDailogActivity.this));
        CalendarManager.getInstance().onRemindShown();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes these keys so they have no effect here.
        if (keyCode == KeyEvent.KEYCODE_HOME ||
                keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Order on Back: re-enable the keyguard, dismiss the dialog, finish the activity, then
            // notify CalendarManager.
            finishedByBack = true;
            keyguardLock.reenableKeyguard();
            remindDialog.dismiss();
            ScheduleRemindDailogActivity.this.finish();
            CalendarManager.getInstance().onRemindBackPressed();
        } else {
            return super.onKeyDown(keyCode, event);
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // CalendarManager is notified before the superclass teardown runs.
        CalendarManager.getInstance().onRemindDestroyed();
        super.onDestroy();
    }

}
