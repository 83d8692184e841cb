/*
 * Shows a dialog alert for one or more due schedules passed in the starting intent, and closes at
 * once when none are passed. For each schedule it stores, on a background thread, an alert record
 * pairing the plan id with the start of the day the plan starts. It then shows the dialog, chosen
 * by how many schedules there are, and starts ringing and vibration. Tapping a schedule in the
 * dialog opens its detail screen when the plan is non-null, and the activity closes either way.
 */
package com.pelvara.app.oa.outdoor.moudle.plan.alert;

import android.content.DialogInterface;
import android.os.Bundle;

import bolts.Task;

import com.pelvara.app.oa.outdoor.db.ODPlanAlertManager;
import com.pelvara.app.oa.outdoor.model.ODPlanAlert;
import com.pelvara.app.oa.outdoor.model.ODPlanModel;
import com.pelvara.app.oa.outdoor.moudle.plan.ODPlanDetailActivity;
import com.pelvara.app.oa.outdoor.moudle.plan.rebuild.BaseScheduleAlertActivity;
import com.pelvara.app.oa.outdoor.moudle.plan.rebuild.ISchedule;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * 日程闹铃提醒，以dialog显示
 */
public class ODPlanAlertActivity extends BaseScheduleAlertActivity {

    private void initData() {
        // Unchecked cast; the value is null when the extra is absent, which the check below treats
        // like an empty list.
        final ArrayList<ODPlanModel> schedules = (ArrayList<ODPlanModel>) getIntent().getSerializableExtra("schedule_data");
        if (schedules == null || schedules.isEmpty()) {
            finish();
        } else {
            // The dialog is shown without waiting for this task, so the alert records may not be
            // written yet when the user sees it.
            Task.callInBackground(new Callable<Void>() {
                @Override
                public Void call() {
                    for (ISchedule schedule : schedules) {
                        ODPlanAlertManager.getInstance().replace(new ODPlanAlert(schedule.getId(), DateUtils.getDayStart(schedule.getStartAt())));
                    }
                    return null;
                }
            });
            // The empty case has already finished the activity, so type ends up 1 for a single
            // schedule and 2 for several.
            int type = 0;
            if (schedules.size() == 1) {
                type = 1;
            }
            if (schedules.size() > 1) {
                type = 2;
            }
            alertDialog = new ScheduleAlertDialog(this, schedules, type);
            // The back key can cancel the dialog, but touches outside it cannot.
            alertDialog.setCancelable(true);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // A dismissal not flagged by userDismissed closes the activity; the flag is
                    // reset so the next dismissal is judged afresh.
                    if (!userDismissed) {
                        finish();
                    }
                    userDismissed = false;
                }
            });
            alertDialog.show();
            startRingAndVibrator();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If initData calls finish, onCreate still goes on and sets the callback.
        initData();
        setClickCallback(new ClickCallback() {
            @Override
            public void onScheduleClick(ODPlanModel plan) {
                if (plan != null) {
                    ODPlanDetailActivity.runActivity(ODPlanAlertActivity.this, plan.getId());
                }
                ODPlanAlertActivity.this.finish();
            }
        });
    }
}
