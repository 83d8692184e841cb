package com.pelvara.oa;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A chosen option of DateSelectActivity is returned (RESULT_OK) the way ReportActivity reads it
 * (request 2003): "dateshow" the option text, "choose" its position, "datetopost" the start of the
 * period — for weeks the Monday ("yyyy-MM-dd"), for monthly reports the first of the month
 * ("yyyy-MM-dd"), for praise months the month ("yyyy-MM"), otherwise the option text; "date" and
 * "position" carry the same for other callers. The screen then closes.
 */
class DateOptionClickListener implements AdapterView.OnItemClickListener {
    private final DateSelectActivity activity;

    DateOptionClickListener(DateSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.selectedIndex = position;
        String shown = String.valueOf(parent.getItemAtPosition(position));
        Intent data = new Intent();
        data.putExtra("dateshow", shown);
        data.putExtra("datetopost", dateToPost(activity.reportType, position, shown));
        data.putExtra("choose", position);
        data.putExtra("date", shown);
        data.putExtra("position", position);
        data.putExtra("reportType", activity.reportType);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    static String dateToPost(int reportType, int position, String shown) {
        Calendar calendar = Calendar.getInstance();
        switch (reportType) {
            case 1:
                calendar.setFirstDayOfWeek(Calendar.MONDAY);
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                calendar.add(Calendar.WEEK_OF_YEAR, -position);
                return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.getTime());
            case 2:
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.add(Calendar.MONTH, -position);
                return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.getTime());
            case 3:
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.add(Calendar.MONTH, -position);
                return new SimpleDateFormat("yyyy-MM", Locale.CHINA).format(calendar.getTime());
            default:
                return shown;
        }
    }
}
