/*
 * Receives a schedule reminder broadcast carrying a serializable list of schedule entries under
 * schedule_data. It logs each entry's content and the current time, then opens the reminder dialog
 * activity with the same list.
 */
package com.pelvara.oa.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelvara.oa.ScheduleRemindDailogActivity;
import com.pelvara.oa.model.ScheduleData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ScheduleReceive extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ArrayList<ScheduleData> datas = (ArrayList<ScheduleData>) intent.getSerializableExtra("schedule_data");
        for (int i = 0; i < datas.size(); i++) {
            Log.i("devuser", i + "==onReceive====" + datas.get(i).getContent());
        }
        long time = System.currentTimeMillis();
        Log.i("devuser", "==onReceive====" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time));
        Intent remindIntent = new Intent(context, ScheduleRemindDailogActivity.class);
        // A receiver's context is not an Activity, so the new-task flag is required for
        // startActivity to succeed from here.
        remindIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        remindIntent.putExtra("schedule_data", datas);
        context.startActivity(remindIntent);
    }
}
