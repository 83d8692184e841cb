/*
 * Checks DateUtils text formats, parsing and day arithmetic against one fixed instant, T. setUp
 * pins the JVM default zone to Asia/Shanghai, so every expected string is fixed. tearDown puts
 * back the zone that setUp saved.
 */
package com.pelvara.lib.sdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The date texts of lists, schedules and pickers, and the day arithmetic of attendance, reports
 * and leave lengths, in the China time zone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DateUtilsTest {

    /** 2023-11-15 06:13:20 in Shanghai, a Wednesday. */
    private static final long T = 1700000000000L;

    /**
     * Holds the default zone from before setUp, so that tearDown can restore it; otherwise later
     * tests in the same JVM would run in Shanghai time.
     */
    private TimeZone zone;

    @Before
    public void setUp() {
        zone = TimeZone.getDefault();
        // DateUtils reads the default zone. T is 22:13:20 on the 14th in UTC, and 06:13:20 on the
        // 15th here, because Shanghai is UTC+8 with no daylight saving.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void formatsShownByListsAndSchedules() {
        assertEquals("2023-11-15|2023-11-15|2023-11-15 06:13|11月15日 06:13|星期三",
                DateUtils.formatDate(T) + "|" + DateUtils.formatDate(String.valueOf(T)) + "|" + DateUtils.formatDateTime(T)
                        + "|" + DateUtils.format(T, "MM月dd日 HH:mm") + "|" + DateUtils.getWeekDay(T));
        // Zero, non-numeric text, null and "0" each give an empty string rather than an epoch date
        // or an exception.
        assertEquals("|||", DateUtils.formatDate(0L) + "|" + DateUtils.formatDate("abc") + "|" + DateUtils.formatDateTime(null)
                + "|" + DateUtils.formatTime("0"));

        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 9);
        today.set(Calendar.MINUTE, 5);
        Calendar sameYear = Calendar.getInstance();
        // Picks 1 January, or 2 January when today is the first, so the moment is in this year but
        // never today.
        sameYear.set(Calendar.DAY_OF_YEAR, today.get(Calendar.DAY_OF_YEAR) == 1 ? 2 : 1);
        sameYear.set(Calendar.HOUR_OF_DAY, 10);
        sameYear.set(Calendar.MINUTE, 0);
        String sameYearText = (today.get(Calendar.DAY_OF_YEAR) == 1 ? "01-02" : "01-01") + " 10:00";
        // formatTime picks its pattern by age: today gives HH:mm only, this year gives MM-dd
        // HH:mm, and T (2023) gives the full date and time.
        assertEquals("09:05|" + sameYearText + "|2023-11-15 06:13", DateUtils.formatTime(String.valueOf(today.getTimeInMillis()))
                + "|" + DateUtils.formatTime(sameYear.getTimeInMillis()) + "|" + DateUtils.formatTime(T));
    }

    @Test
    public void parsingAndDayArithmetic() {
        long dayStart = DateUtils.getDayStart(T);
        assertEquals("2023-11-15 00:00", DateUtils.formatDateTime(dayStart));
        // Parsing uses the default zone too, so 15 November lands on the same Shanghai midnight
        // that getDayStart gave.
        assertEquals(dayStart, DateUtils.parse("2023年11月15日", "yyyy年MM月dd日"));
        // Text shorter than the pattern gives 0 instead of throwing.
        assertEquals(0, DateUtils.parse("2023-11", "yyyy-MM-dd"));
        assertArrayEquals(new int[]{2023, 11, 15}, DateUtils.getYearMonthDay(T));
        // Attendance compares the clock only: 06:13:20 on any day is the same moment.
        assertEquals(DateUtils.toDate(T), DateUtils.toDate(T + 3 * 86400000L));
        // One day back plus a minute is 06:14:20, later on the clock than T, so compareTo gives
        // -1.
        assertEquals(-1, DateUtils.toDate(T).compareTo(DateUtils.toDate(T - 86400000L + 60000)));
        // Leave lengths: a begun half day or half hour counts whole.
        assertEquals("0.5 1.5 1.0 1.5", DateUtils.halfDaysToDays(0.75) + " " + DateUtils.halfDaysToDays(3)
                + " " + DateUtils.halfDaysToDays(1.2) + " " + DateUtils.halfHoursToHours(3));
    }
}
