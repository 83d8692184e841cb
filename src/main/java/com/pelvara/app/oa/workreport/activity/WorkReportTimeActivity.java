/*
 * Shows a month calendar for picking report days, starting on today. Selection state lives in the
 * SelectTime singleton: onInit sets the mode and today's day, and other screens read it from
 * there. A caller wanting notice of confirmation uses getIntent, which stores a callback in App's
 * data store keyed by this class; onCreate retrieves it, and the confirm item calls it before
 * closing.
 */
package com.pelvara.app.oa.workreport.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.calendar.utils.ScheduleDataUtil;
import com.pelvara.app.oa.workreport.widget.calendar.CalendarReportView;
import com.pelvara.app.oa.workreport.widget.calendar.OnInitWRListener;
import com.pelvara.app.oa.workreport.widget.calendar.selecttime.DayInfo;
import com.pelvara.app.oa.workreport.widget.calendar.selecttime.SelectTime;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.calendar.common.CalendarMode;
import com.pelvara.lib.sdk.utils.App;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

public class WorkReportTimeActivity extends BaseActivity {

    /**
     * Month mode, set before the calendar's init listener runs, which passes it to SelectTime and
     * setTime.
     */
    CalendarMode calendarMode;

    @BindView(R.id.calendar)
    CalendarReportView calendar;

    /**
     * Read from App's store in onCreate, so it may be null when started through
     * startToTimeActivity; the confirm handler checks for that.
     */
    private OnTimeSelectedCallback callback;
    private long lastClickTime;
    //是否可以选择
    private boolean allowSelect = true;

    /**
     * Only builds the intent and stores the callback; the caller must start the activity. A later
     * call replaces the stored callback.
     */
    public static Intent getIntent(Context context, @NonNull OnTimeSelectedCallback callback) {
        Intent intent = new Intent(context, WorkReportTimeActivity.class);
        App.putData(WorkReportTimeActivity.class, callback);
        return intent;
    }

    /**
     * Passing the flag makes onInitFinished set the month layer's notify setting from it; without
     * the flag that setting is left untouched.
     */
    public static void startToTimeActivity(Context context, boolean isAllowSelect) {
        Intent intent = new Intent(context, WorkReportTimeActivity.class);
        intent.putExtra("is_allow_select", isAllowSelect);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_report_time);
        ButterKnife.bind(this);
        callback = (OnTimeSelectedCallback) App.getData(WorkReportTimeActivity.class);
        initToolbar();
        initCalendar();
    }

    private void initCalendar() {
        this.calendarMode = CalendarMode.MONTH;
        this.calendar.setOnInitListener(new OnInitWRListener() {

            @Override
            public void onInit(CalendarReportView calendarView) {
                SelectTime.getInstance().setCalendarMode(calendarMode);
                final Calendar calendar = Calendar.getInstance();
                // Calendar.MONTH is zero-based, so January is passed as 0.
                calendarView.setTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendarMode);
                SelectTime.getInstance().setSelectedDay(calendarView.getTodayInfo());
            }

            @Override
            public void onInitFinished(CalendarReportView calendarView) {
                // hasExtra distinguishes "not given" from false; the default of true only applies
                // after that check.
                if (getIntent().hasExtra("is_allow_select"))
                    calendarView.getMonthLayerManager().setNotifyEnabled(getIntent().getBooleanExtra("is_allow_select", true));
            }
        });
    }

    @Override
    public void onDestroy() {
        // An empty DayInfo is posted on the bus before teardown, followed by releasing the
        // schedule data and clearing the calendar.
        EventBus.getDefault().post(new DayInfo());
        EventBus.getDefault().unregister(this);
        ScheduleDataUtil.getInstance().release();
        calendar.clear();
        super.onDestroy();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_menu_text);
        item.setTitle("确定");
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.squarecamera__menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_menu_text:
                long currenTime = Calendar.getInstance().getTimeInMillis();
                // The callback runs before the debounce check, so it fires even on a tap rejected
                // as a repeat within one second.
                if (callback != null) {
                    callback.onTimeSelected();
                }
                if (currenTime - this.lastClickTime > 1000L) {
                    this.lastClickTime = currenTime;
                    finish();
                } else {
                    App.showToast("请勿重复操作");
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called from the confirm menu item; it receives no data, so receivers read the chosen days
     * from SelectTime.
     */
    public interface OnTimeSelectedCallback {
        void onTimeSelected();
    }
}
