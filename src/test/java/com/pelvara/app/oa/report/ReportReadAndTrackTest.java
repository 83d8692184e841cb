/*
 * Three tests drive the report screens from deep links against the StandIn rule's server: reading
 * and deleting a report, a manager's submitted and not-submitted counts with the one-tap reminder,
 * and the manager statistics tabs for a past day, week and month. Each test signs in, seeds data
 * through server calls, builds each next activity from the intent the previous screen started, and
 * waits with StandIn.await until a screen or a server table shows the result. Screen.watched is
 * pointed at whichever activity is being waited on. FreshField.reset runs before every test.
 */
package com.pelvara.app.oa.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanritor.contact.Colleagues;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.attendance.FieldWatch;
import com.pelvara.app.oa.attendance.FreshField;
import com.pelvara.app.oa.attendance.Screen;
import com.pelvara.app.oa.report.activity.ReportManagerActivity;
import com.pelvara.app.oa.report.activity.ReportTemplateList;
import com.pelvara.app.oa.report.activity.SendMesRemindCommitActivity;
import com.pelvara.app.oa.report.activity.SetWhoNeedReportActivity;
import com.pelvara.app.oa.report.templates.ReportCreateActivity;
import com.pelvara.design.widget.wheel.AbstractWheel;
import com.pelvara.lib.account.model.Account;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import server.StandInServer;

/**
 * Reading a report and tracking who reported, from the app's start against the
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportReadAndTrackTest {

    /**
     * The rule gives each test its sign-in, the server it seeds and inspects, and the call used to
     * post setup data.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    @Rule
    public final FieldWatch watch = new FieldWatch();

    @Before
    public void freshProcess() {
        // Runs before each test, ahead of any activity being started.
        FreshField.reset();
    }

    @Test
    public void aReportIsReadAndDeleted() throws Exception {
        standIn.signIn();
        // The day report is seeded before the list opens, so the list's first load can already
        // show it.
        ReportJobsTest.dayReport(standIn, Account.getInstance().getAccessToken(), "完成接口联调", Account.getInstance().getUserId());
        Activity list = ReportJobsTest.link("wbg://report/list");
        StandIn.await("the report listed", () -> Screen.shows(list, "完成接口联调"));
        Screen.click(list, "完成接口联调");
        // Under Robolectric the tap only records the started intent; StandIn.open builds the read
        // screen from it so that screen actually runs.
        Activity read = StandIn.open(StandIn.startedBy(list));
        // Waits are checked against the watched screen, so it follows the screen in front and is
        // switched back to the list once the read screen closes.
        Screen.watched = read;
        StandIn.await("the report", () -> Screen.shows(read, "完成接口联调"));
        assertTrue(Screen.shows(read, "今日工作总结"));
        Screen.tap(read, R.id.delete);
        // ShadowDialog returns the most recently shown dialog, which is the delete confirmation
        // raised by the tap.
        com.afollestad.materialdialogs.MaterialDialog confirm = (com.afollestad.materialdialogs.MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定删除该汇报？", confirm.getContentView().getText().toString());
        confirm.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        StandIn.await("the screen closed", read::isFinishing);
        Screen.watched = list;
        // The list dropping the item shows it reloaded after the read screen closed, not only that
        // the server row was removed.
        StandIn.await("the report gone from the list", () -> !Screen.shows(list, "完成接口联调"));
        // The server's reports table is empty as well, so the deletion reached the server.
        assertTrue(standIn.server().table("reports").isEmpty());
    }

    @Test
    public void theManagerSeesWhoReportedAndRemindsTheRest() throws Exception {
        // Two colleagues join and the POST with type "1" sets both as subordinates, so two reports
        // are expected.
        ReportJobsTest.signInAsReportManager(standIn);
        String lilei = Colleagues.join(standIn, "李雷", "13900000002");
        String hanmeimei = Colleagues.join(standIn, "韩梅梅", "13900000003");
        standIn.call(Account.getInstance().getAccessToken(), "POST", "reports/subordinates/addOrUpdate",
                "{\"type\":\"1\",\"subordinates\":[\"" + lilei + "\",\"" + hanmeimei + "\"]}");
        // Only the colleague logged in as 13900000002 submits, which gives the expected counts of
        // one submitted and one not.
        ReportJobsTest.dayReport(standIn, Colleagues.logIn(standIn, "13900000002"), "完成接口联调", Account.getInstance().getUserId());
        Activity list = ReportJobsTest.link("wbg://report/list");
        Screen.tap(list, R.id.menu_item_report_manager);
        Activity manager = StandIn.open(StandIn.startedBy(list));
        assertTrue(manager instanceof ReportManagerActivity);
        Screen.watched = manager;
        StandIn.await("who reported", () -> Screen.shows(manager, "完成接口联调"));
        StandIn.await("the count of who did not", () -> Screen.shows(manager, "未提交 1"));
        assertTrue(Screen.shows(manager, "已提交 1"));
        // The row must have a laid-out height above zero, not only exist in the view tree.
        android.widget.TextView remindAll = Screen.find(manager.getWindow().getDecorView(), "一键提醒");
        assertTrue("the remind row is not shown", remindAll != null && remindAll.getHeight() > 0);
        Screen.click(manager, "一键提醒");
        Intent remindIntent = StandIn.startedBy(manager);
        assertEquals(SendMesRemindCommitActivity.class.getName(), remindIntent.getComponent().getClassName());
        // The remind screen gets type 1, the same type value the subordinates were set up with.
        assertEquals(1, remindIntent.getIntExtra("type", 0));
        Activity remind = StandIn.open(remindIntent);
        // Waits for both the users request and the loading state to clear, so the commit tap acts
        // on the loaded list of who has not submitted.
        StandIn.await("who did not", () -> standIn.server().lastCall("GET", "reports/statistics/users") != null
                && !((com.pelvara.app.oa.core.activity.RootActivity) remind).isLoadingShowOrPending());
        Screen.tap(remind, R.id.menu_item_report_text_commit);
        StandIn.await("the reminder", () -> !standIn.server().table("reminds").isEmpty());
        assertEquals(1, standIn.server().table("reminds").size());
        // Exactly one reminder is stored and it goes to the subordinate who sent no report.
        assertEquals(hanmeimei, StandInServer.str(standIn.server().table("reminds").get(0), "to"));
    }

    @Test
    public void theStatisticsOfAnotherDayWeekAndMonthListThatPeriodsReports() throws Exception {
        ReportJobsTest.signInAsReportManager(standIn);
        String lilei = Colleagues.join(standIn, "李雷", "13900000002");
        standIn.call(Account.getInstance().getAccessToken(), "POST", "reports/subordinates/addOrUpdate",
                "{\"type\":\"1\",\"subordinates\":[\"" + lilei + "\"]}");
        // The three reports use types 1, 2 and 3, each dated inside the period its manager tab
        // covers.
        Calendar yesterday = ReportJobsTest.day(-1);
        Calendar lastWeek = ReportJobsTest.day(-7);
        Calendar lastMonth = ReportJobsTest.day(0);
        // Setting day 1 before going back a month gives the first of last month; for example 31
        // March becomes 1 March and then 1 February.
        lastMonth.set(Calendar.DAY_OF_MONTH, 1);
        lastMonth.add(Calendar.MONTH, -1);
        String token = Colleagues.logIn(standIn, "13900000002");
        String me = Account.getInstance().getUserId();
        ReportJobsTest.report(standIn, token, 1, yesterday.getTimeInMillis(), "昨日接口联调", me);
        ReportJobsTest.report(standIn, token, 2, lastWeek.getTimeInMillis(), "上周压力测试", me);
        ReportJobsTest.report(standIn, token, 3, lastMonth.getTimeInMillis(), "上月版本发布", me);
        Activity list = ReportJobsTest.link("wbg://report/list");
        Screen.tap(list, R.id.menu_item_report_manager);
        ReportManagerActivity manager = (ReportManagerActivity) StandIn.open(StandIn.startedBy(list));
        Screen.watched = manager;

        SimpleDateFormat day = new SimpleDateFormat("yyyy年M月d日");
        Calendar monday = (Calendar) lastWeek.clone();
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so (d + 5) % 7 is 0 for Monday and
        // 6 for Sunday; a Wednesday (4) goes back (4 + 5) % 7 = 2 days.
        monday.add(Calendar.DATE, -((monday.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        Calendar sunday = (Calendar) monday.clone();
        sunday.add(Calendar.DATE, 6);
        // The expected labels are the date with its weekday name in the China locale, the
        // Monday-to-Sunday range, and the year and month.
        pick(manager, 1, yesterday, day.format(yesterday.getTime()) + " " + new SimpleDateFormat("EEEE", Locale.CHINA).format(yesterday.getTime()), "昨日接口联调");
        pick(manager, 2, lastWeek, day.format(monday.getTime()) + "-" + day.format(sunday.getTime()), "上周压力测试");
        pick(manager, 3, lastMonth, new SimpleDateFormat("yyyy年M月").format(lastMonth.getTime()), "上月版本发布");
    }

    /**
     * Picks the date in the tab's date picker, then waits for the tab's label and its list's report,
     * and checks the date sent.
     */
    private void pick(ReportManagerActivity manager, int type, Calendar date, String label, String report) {
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) manager.findViewById(R.id.viewpager);
        StandIn.await("the tabs", () -> pager.getAdapter() != null);
        // The page index is type minus 1, so types 1, 2 and 3 select pages 0, 1 and 2.
        pager.setCurrentItem(type - 1);
        View tab = null;
        // Keeps the last ReportManagerFragment whose "type" argument matches; other fragments
        // leave the current choice as it is.
        for (android.support.v4.app.Fragment fragment : manager.getSupportFragmentManager().getFragments()) {
            tab = fragment instanceof ReportManagerFragment && fragment.getArguments().getInt("type") == type ? fragment.getView() : tab;
        }
        tab.findViewById(R.id.rl_date_select).performClick();
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        AbstractWheel years = picker.findViewById(R.id.year_wheel);
        // The year wheel is moved by the gap between the target year and the current one, so it
        // stays put unless the date falls in another year, such as a last-month date in December
        // seen in January, which moves it back one item.
        years.setCurrentItem(years.getCurrentItem() + date.get(Calendar.YEAR) - Calendar.getInstance().get(Calendar.YEAR));
        ((AbstractWheel) picker.findViewById(R.id.month_wheel)).setCurrentItem(date.get(Calendar.MONTH));
        // Calendar.MONTH is zero-based like the month wheel, while the day wheel item is the day
        // of month minus 1; the month tab (type 3) has no day wheel to set.
        if (type != 3) {
            ((AbstractWheel) picker.findViewById(R.id.day_wheel)).setCurrentItem(date.get(Calendar.DAY_OF_MONTH) - 1);
        }
        // Confirming the picker is what makes the tab reload for the picked date.
        picker.findViewById(R.id.positive_btn).performClick();
        // The lambda below needs an effectively final copy of tab, which the loop above reassigns.
        View shown = tab;
        StandIn.await("the " + label + " report", () -> Screen.find(shown, report) != null);
        assertEquals(label, ((TextView) tab.findViewById(R.id.tv_date)).getText().toString());
        StandInServer.Call sent = null;
        // Keeps the latest matching reports/statistics entry of this type, so the check sees the
        // request made for the pick rather than the tab's first load.
        for (StandInServer.Call call : standIn.server().calls()) {
            sent = "reports/statistics".equals(call.path) && String.valueOf(type).equals(call.query("type")) ? call : sent;
        }
        // reportDate must be the picked date in epoch milliseconds, exactly the value
        // getTimeInMillis gives for the same Calendar.
        assertEquals(String.valueOf(date.getTimeInMillis()), sent.query("reportDate"));
    }
}
