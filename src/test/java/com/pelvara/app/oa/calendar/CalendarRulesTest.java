/*
 * Checks, through ScheduleDataUtil's day lookup, on which days a repeating schedule and a schedule
 * at the edge of the synced range land after the schedule list has synced. Both tests post a
 * schedule straight to the server, open the list link to start the sync, wait until the first day
 * has data, and then assert on the other days.
 */
package com.pelvara.app.oa.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.attendance.FieldWatch;
import com.pelvara.app.oa.attendance.FreshField;
import com.pelvara.app.oa.calendar.model.ScheduleData;
import com.pelvara.app.oa.calendar.utils.ScheduleDataUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

/**
 * How a repeating schedule falls on the calendar: its weekdays, its count and the day left out.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarRulesTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Rule
    public final FieldWatch watch = new FieldWatch();

    @Before
    public void freshProcess() {
        FreshField.reset();
    }

    /**
     * Calendar.MONTH is zero-based and is passed to getDaySchedules unchanged, so the lookup takes
     * a zero-based month.
     */
    private static List<ScheduleData> day(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return ScheduleDataUtil.getInstance().getDaySchedules(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Treats a null list the same as an empty day.
     */
    private static boolean has(long time) {
        List<ScheduleData> schedules = day(time);
        return schedules != null && !schedules.isEmpty();
    }

    @Test
    public void aWeeklyRepeatFallsOnItsWeekdaysForItsCountLessTheDayLeftOut() throws Exception {
        standIn.signIn();
        Calendar monday = Calendar.getInstance();
        // Counting starts from tomorrow, so the Monday is always in the future; if today is
        // Monday, next Monday is used.
        monday.add(Calendar.DATE, 1);
        while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            monday.add(Calendar.DATE, 1);
        }
        monday.set(Calendar.HOUR_OF_DAY, 10);
        monday.set(Calendar.MINUTE, 0);
        monday.set(Calendar.SECOND, 0);
        monday.set(Calendar.MILLISECOND, 0);
        long mon = monday.getTimeInMillis();
        long day = 24 * 3600_000L;
        // mon + 9 days is the next week's Wednesday at 10:00; minus 10 hours gives that day's
        // midnight, the value sent as the excluded day.
        long leftOut = mon + 9 * day - 10 * 3600_000L;
        // A weekly repeat that starts on mon with one day excluded. The assertions below spell out
        // where its occurrences are expected to land.
        standIn.call(com.pelvara.lib.account.model.Account.getInstance().getAccessToken(), "POST", "schedule", "{\"content\":\"例会\",\"startAt\":\"" + mon
                + "\",\"endAt\":\"" + (mon + 3600_000L) + "\",\"alertTime\":-1,\"alert\":0,\"invited\":{\"singleInviteItems\":[]},\"repeatStatus\":1,\"repeatType\":2,"
                + "\"repeatFrequency\":1,\"repeatFrequencyDetail\":\"1#3\",\"repeatEnd\":4,\"repeatExclude\":\"" + leftOut + "\"}");
        StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://schedule/list")));
        // Waits until the first occurrence is in the cache, which shows the sync has expanded the
        // repeats.
        StandIn.await("the repeats", () -> has(mon));

        // Expected days: Monday, Wednesday (+2) and next Monday (+7). The next Wednesday (+9) is
        // the excluded day, and the Monday after that (+14) is past the end.
        assertTrue(has(mon + 2 * day));
        assertTrue(has(mon + 7 * day));
        assertEquals(false, has(mon + 9 * day));
        assertEquals(false, has(mon + 14 * day));
        // Tuesday is not one of the repeat's weekdays.
        assertEquals(false, has(mon + day));
        // The occurrence on the second Monday keeps the 10:00 start, shifted by exactly seven
        // days.
        assertEquals(mon + 7 * day, day(mon + 7 * day).get(0).getStartAt());
    }

    @Test
    public void aScheduleOnTheFirstDayOfTheSyncedMonthsIsListed() throws Exception {
        standIn.signIn();
        // the calendar keeps last month to next month in step; this schedule is on last month's 1st
        long first = com.pelvara.design.widget.calendar.common.CalendarUtil.calSyncStartAndEnd()[0] + 10 * 3600_000L;
        // A one-hour schedule at 10:00 on the first day of the synced range, the edge where a
        // schedule could be dropped.
        standIn.call(com.pelvara.lib.account.model.Account.getInstance().getAccessToken(), "POST", "schedule", "{\"content\":\"月初例会\",\"startAt\":\"" + first
                + "\",\"endAt\":\"" + (first + 3600_000L) + "\",\"alertTime\":-1,\"alert\":0,\"invited\":{\"singleInviteItems\":[]}}");
        StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://schedule/list")));
        StandIn.await("last month's first day", () -> has(first));
        assertEquals("月初例会", day(first).get(0).getContent());
    }
}
