package com.pelvara.oa;

import android.content.DialogInterface;

/**
 * When the reminder of ScheduleRemindDailogActivity closes (other than by the back key, which
 * does this itself) the lock screen comes back and the screen closes.
 */
class RemindDialogDismissListener implements DialogInterface.OnDismissListener {
    private final ScheduleRemindDailogActivity activity;

    RemindDialogDismissListener(ScheduleRemindDailogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (activity.finishedByBack) {
            return;
        }
        if (activity.keyguardLock != null) {
            activity.keyguardLock.reenableKeyguard();
        }
        activity.finish();
    }
}
