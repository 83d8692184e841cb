/*
 * Drives the HR screens under Robolectric against the server that the StandIn rule provides. Each
 * test seeds server tables such as orgFeatures, hrmAttendance, hrmReminds or hrmNotices, and opens
 * a screen by deep link, intent or notification. It then waits with StandIn.await for the server's
 * answer to reach the views. The @Before method signs in and keeps the server and the signed-in
 * member's JSON, which every seeded row uses for its orgId and user ids. Helpers open the HR menu,
 * type the payslip password, fetch the page a table's web view loaded, and build reminder rows.
 */
package com.pelvara.app.oa.hrm;

import static com.pelvara.app.oa.projects.ProjectsFixture.link;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.attendance.Screen;
import com.pelvara.app.oa.hybrid.app.HybridActivity;
import com.pelvara.app.oa.notification.NotificationUtils;
import com.pelvara.app.oa.notification.model.NotificationData;
import com.pelvara.app.oa.projects.ProjectsFixture;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.utils.App;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/**
 * The HR jobs from the app's start: the HR menu and the payslip behind the password, my
 * attendance, the HR reminders and an HR notice.
 */
@RunWith(RobolectricTestRunner.class)
public class HrmJobsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Both fields are set in signIn before each test; every seeded row takes its orgId from me.
     */
    private StandInServer server;
    private JsonObject me;

    @Before
    public void signIn() throws Exception {
        standIn.signIn();
        server = standIn.server();
        me = standIn.me();
    }

    /**
     * The HR menu once the feature check has answered (the menu's clicks are bound then), in a
     * company whose web admin has opened HR.
     */
    private HrmMainActivity openHrm() {
        // Without this orgFeatures row for my org the HR deep link shows the intro page instead,
        // as the first test shows.
        JsonObject hr = new JsonObject();
        hr.addProperty("orgId", StandInServer.str(me, "orgId"));
        hr.addProperty("feature", "2");
        server.insert("orgFeatures", hr);
        HrmMainActivity hrm = (HrmMainActivity) StandIn.open(link("wbg://hrm"));
        StandIn.await("the HR menu", () -> "人事管理".contentEquals(hrm.getTitle()));
        return hrm;
    }

    private MaterialDialog enterPassword(HrmMainActivity hrm, String password) {
        // The salary button raises a MaterialDialog with a text input; the latest dialog is taken
        // to be that one.
        hrm.findViewById(R.id.salary_btn).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(password);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void hrNotOpenedByTheCompanyShowsItsIntroPage() throws Exception {
        // No orgFeatures row is seeded here, so the HR page closes itself and starts the intro
        // page.
        HrmMainActivity hrm = (HrmMainActivity) StandIn.open(link("wbg://hrm"));
        StandIn.await("the page to close", hrm::isFinishing);
        Intent intro = StandIn.startedBy(hrm);
        assertEquals(HybridActivity.class.getName(), intro.getComponent().getClassName());
        // The URL starts with the server's web-static path followed by an at= query parameter.
        assertTrue(intro.getStringExtra(HybridActivity.WEB_URL).startsWith(server.url() + "web-static/module/hrmFeatureIndex.html?at="));
        // The page is fetched over real HTTP with OkHttp, to check that the server actually serves
        // the intro page whose title is asserted.
        try (okhttp3.Response page = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(intro.getStringExtra(HybridActivity.WEB_URL)).build()).execute()) {
            assertTrue(page.body().string().contains("<title>人事管理</title>"));
        }
    }

    @Test
    public void thePayslipOpensAfterThePasswordIsEnteredAgain() {
        HrmMainActivity hrm = openHrm();
        // StandIn.PASSWORD is the signed-in account's own password, so the server accepts it and
        // the payslip web page starts.
        enterPassword(hrm, StandIn.PASSWORD);
        Intent payslip = StandIn.startedBy(hrm);
        assertEquals(HybridActivity.class.getName(), payslip.getComponent().getClassName());
        assertEquals("工资条", payslip.getStringExtra(HybridActivity.WEB_TITLE));
    }

    @Test
    public void aWrongPasswordKeepsThePayslipClosed() {
        HrmMainActivity hrm = openHrm();
        enterPassword(hrm, "Wrong#1");
        // The toast text comes from the server's reply, so it is polled; after it shows, no
        // activity may have been started.
        StandIn.await("the server's word", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(hrm).getNextStartedActivity());
    }

    @Test
    public void myAttendanceShowsTheDaysWithExceptions() {
        // Integer division truncates to a whole day in UTC: 1,000,000,000,000 ms gives 11574 days,
        // so day is 999,993,600,000.
        long day = System.currentTimeMillis() / 86400000L * 86400000L;
        JsonObject late = new JsonObject();
        late.addProperty("orgId", StandInServer.str(me, "orgId"));
        late.addProperty("userId", StandInServer.str(me, "id"));
        late.addProperty("date", day);
        late.addProperty("clockType", 1);
        // The time point is one hour into the day and the clock time 4,800,000 ms in, 1,200,000 ms
        // (20 minutes) after it, which matches the exception text stored with the row.
        late.addProperty("timePoint", day + 3600000L);
        late.addProperty("clockTime", day + 4800000L);
        late.addProperty("exception", "迟到20分钟");
        server.insert("hrmAttendance", late);

        HrmMainActivity hrm = openHrm();
        hrm.findViewById(R.id.attendance_btn).performClick();
        HrmAttendanceActivity attendance = (HrmAttendanceActivity) StandIn.open(StandIn.startedBy(hrm));
        TextView errors = attendance.findViewById(R.id.attendance_error);
        // The exception count shows 1 for the single seeded row once the server has answered.
        StandIn.await("the counts", () -> "1".contentEquals(errors.getText()));
        RecyclerView list = attendance.findViewById(R.id.list);
        assertTrue(ProjectsFixture.rows(list).contains("迟到20分钟"));

        // the day is appealed: the attendance exception form opens with the day's punch
        ProjectsFixture.clickRow(list, 0);
        android.app.Dialog kinds = ShadowDialog.getLatestDialog();
        // The dialog lists the kinds of follow-up; row 0 opens the appeal form and, below, row 1
        // opens the leave form.
        ProjectsFixture.clickRow((RecyclerView) kinds.findViewById(R.id.list), 0);
        Activity appeal = StandIn.open(StandIn.startedBy(attendance));
        StandIn.await("the appeal form", () -> Screen.shows(appeal, "申诉理由"));
        assertTrue(Screen.shows(appeal, "迟到20分钟"));
        // a leave for the day: its form opens with the day in its period
        ProjectsFixture.clickRow(list, 0);
        ProjectsFixture.clickRow((RecyclerView) kinds.findViewById(R.id.list), 1);
        Activity leave = StandIn.open(StandIn.startedBy(attendance));
        StandIn.await("the leave form", () -> Screen.shows(leave, "请假事由"));
        // The expected text is the seeded day formatted as MM-dd in the JVM's default time zone.
        assertTrue(Screen.shows(leave, new java.text.SimpleDateFormat("MM-dd").format(new java.util.Date(day))));

        // the month's table lists the day
        attendance.findViewById(R.id.show_all_btn).performClick();
        HrmTableActivity table = (HrmTableActivity) StandIn.open(StandIn.startedBy(attendance));
        // The table is a web page, so the check fetches the URL the web view loaded and waits
        // until the exception text is in it.
        StandIn.await("the table", () -> page(table).contains("迟到20分钟"));
    }

    /**
     * The page the table's web view loads, as the stand-in serves it.
     */
    private static String page(HrmTableActivity table) {
        // The X5 WebView's getView() is the system WebView, whose shadow records the last URL
        // loaded.
        String url = shadowOf((android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) table.findViewById(R.id.webview)).getView()).getLastLoadedUrl();
        try (okhttp3.Response page = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute()) {
            return page.body().string();
        } catch (RuntimeException | java.io.IOException e) {
            // Any failure yields an empty page, so the await condition is simply false and polling
            // goes on.
            return "";
        }
    }

    @Test
    public void theHrAdministratorSeesEveryonesAttendanceOfADayAndItsTable() throws Exception {
        // the web admin makes the member HR's administrator; he signs out and in again
        me.getAsJsonArray("roles").add("12");
        // Logging out and signing in again with the same mobile and password makes the app load
        // the member again, now with the added role.
        Activity settings = StandIn.open(new Intent(App.context, com.pelvara.app.oa.work.activity.MeSettingActivity.class));
        settings.findViewById(R.id.logout).performClick();
        // Consumes the activity the logout started, so a later startedBy sees only newer starts.
        StandIn.startedBy(settings);
        standIn.enter(StandIn.MOBILE, StandIn.PASSWORD);
        JsonObject li = ProjectsFixture.colleague(standIn, "李工", "13800000002");
        // the day the tab shows first: yesterday
        java.util.Calendar yesterday = java.util.Calendar.getInstance();
        // Zeroing hour, minute, second and millisecond leaves yesterday at local midnight, the day
        // the all-members tab opens on.
        yesterday.add(java.util.Calendar.DATE, -1);
        for (int unit : new int[]{java.util.Calendar.HOUR_OF_DAY, java.util.Calendar.MINUTE, java.util.Calendar.SECOND, java.util.Calendar.MILLISECOND}) {
            yesterday.set(unit, 0);
        }
        // One punch each: me clocks in at 8:00 for a 9:00 time point, while 李工 has clock time 0
        // and a 缺卡 exception.
        for (JsonObject member : new JsonObject[]{me, li}) {
            JsonObject punch = new JsonObject();
            punch.addProperty("orgId", StandInServer.str(me, "orgId"));
            punch.addProperty("userId", StandInServer.str(member, "id"));
            punch.addProperty("date", yesterday.getTimeInMillis());
            punch.addProperty("clockType", 1);
            punch.addProperty("timePoint", yesterday.getTimeInMillis() + 9 * 3600000L);
            punch.addProperty("clockTime", member == li ? 0 : yesterday.getTimeInMillis() + 8 * 3600000L);
            if (member == li) {
                punch.addProperty("exception", "缺卡");
            }
            server.insert("hrmAttendance", punch);
        }

        HrmMainActivity hrm = openHrm();
        hrm.findViewById(R.id.attendance_btn).performClick();
        HrmAttendanceActivity attendance = (HrmAttendanceActivity) StandIn.open(StandIn.startedBy(hrm));
        ((android.support.design.widget.TabLayout) attendance.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // The all-members fragment only exists once its tab is selected, so allDay is polled until
        // it is non-null and a row shows 1人.
        StandIn.await("everyone's day", () -> allDay(attendance) != null && ProjectsFixture.rows(allDay(attendance)).contains("1人"));
        RecyclerView day = allDay(attendance);
        // Rows 0 and 1 each count one member; row 1 is opened below and lists only 李工.
        assertEquals("1人", ((TextView) ProjectsFixture.row(day, 0).findViewById(R.id.type_num)).getText().toString());
        assertEquals("1人", ((TextView) ProjectsFixture.row(day, 1).findViewById(R.id.type_num)).getText().toString());

        // 异常 lists the day's members with an exception
        ProjectsFixture.clickRow(day, 1);
        Activity exceptions = StandIn.open(StandIn.startedBy(attendance));
        RecyclerView members = exceptions.findViewById(R.id.list);
        StandIn.await("the members with an exception", () -> ProjectsFixture.rows(members).contains("李工"));
        // The signed-in member, who clocked in with no exception, must not be listed.
        assertTrue(!ProjectsFixture.rows(members).contains(StandIn.NAME));

        // The table is opened from the attendance page, not from the exception list opened just
        // before.
        Screen.tap(attendance, R.id.showall);
        HrmTableActivity table = (HrmTableActivity) StandIn.open(StandIn.startedBy(attendance));
        TextView month = table.findViewById(R.id.time_select);
        // Expects a month range from day 01 to a two-digit last day, such as
        // 2024年3月01日-2024年3月31日.
        StandIn.await("the month of the table", () -> month.getText().toString().matches("\\d{4}年\\d{1,2}月01日-\\d{4}年\\d{1,2}月\\d{2}日"));
        StandIn.await("everyone's punches in it", () -> page(table).contains("李工") && page(table).contains("缺卡"));
    }

    private static RecyclerView allDay(HrmAttendanceActivity attendance) {
        // Reads the activity's private allFragment field by reflection; it is null before the tab
        // is selected.
        android.support.v4.app.Fragment all = org.robolectric.util.ReflectionHelpers.getField(attendance, "allFragment");
        // The list is null while either the fragment or its view has not been created.
        return all == null || all.getView() == null ? null : (RecyclerView) all.getView().findViewById(R.id.list);
    }

    /**
     * HR's reminder about the colleague, due in a week: 1 the end of his probation, 2 the expiry of
     * his contract.
     */
    private JsonObject remindAbout(JsonObject colleague, int type) {
        // Type 1 fills remindUserRegularDate; every other type, such as 2 or 3, fills
        // contractEndDate instead. Both dates are set 604,800,000 ms (seven days) from now.
        JsonObject remind = new JsonObject();
        remind.addProperty("orgId", StandInServer.str(me, "orgId"));
        remind.addProperty("remindType", type);
        remind.addProperty("status", 1);
        remind.addProperty("receiveType", 1);
        remind.addProperty("remindUserId", StandInServer.str(colleague, "id"));
        remind.addProperty(type == 1 ? "remindUserRegularDate" : "contractEndDate", System.currentTimeMillis() + 7 * 86400000L);
        remind.addProperty("updateTime", System.currentTimeMillis());
        // Returns the inserted row, whose id and status later assertions read.
        return server.insert("hrmReminds", remind);
    }

    @Test
    public void aProbationReminderOpensTheMembersConfirmationForm() throws Exception {
        JsonObject li = ProjectsFixture.colleague(standIn, "李工", "13800000002");
        // his department and join date, as the company's web admin set them
        JsonObject dept = new JsonObject();
        dept.addProperty("orgId", StandInServer.str(me, "orgId"));
        dept.addProperty("fullname", "研发部");
        server.insert("departments", dept);
        // deptIds is a JSON array holding the id the server gave the department on insert.
        li.add("deptIds", new com.google.gson.JsonParser().parse("[\"" + StandInServer.str(dept, "id") + "\"]"));
        // Calendar months count from 0, so month 2 is March, which is why the form is expected to
        // show 2024-03-01.
        li.addProperty("joinedAt", String.valueOf(new java.util.GregorianCalendar(2024, 2, 1).getTimeInMillis()));
        remindAbout(li, 1);

        HrmAlertActivity alerts = (HrmAlertActivity) StandIn.open(new Intent(App.context, HrmAlertActivity.class));
        RecyclerView list = alerts.findViewById(R.id.list);
        StandIn.await("the reminder", () -> ProjectsFixture.rows(list).contains("李工"));
        ProjectsFixture.clickRow(list, 0);
        Activity form = StandIn.open(StandIn.startedBy(alerts));
        StandIn.await("the confirmation form", () -> Screen.shows(form, "试用期总结"));
        assertTrue(Screen.shows(form, "李工"));
        assertTrue(Screen.shows(form, "研发部"));
        assertTrue(Screen.shows(form, "工程师"));
        assertTrue(Screen.shows(form, "2024-03-01"));
    }

    @Test
    public void aContractExpiryReminderIsHandled() throws Exception {
        // A type 2 reminder sets contractEndDate, and the list is expected to show the
        // contract-expiry title.
        JsonObject remind = remindAbout(ProjectsFixture.colleague(standIn, "李工", "13800000002"), 2);

        HrmAlertActivity alerts = (HrmAlertActivity) StandIn.open(new Intent(App.context, HrmAlertActivity.class));
        RecyclerView list = alerts.findViewById(R.id.list);
        StandIn.await("the reminder", () -> ProjectsFixture.rows(list).contains("人事合同到期提醒"));
        assertTrue(ProjectsFixture.rows(list).contains("李工"));
        ProjectsFixture.clickRow(list, 0);
        HrmRegularizationActivity reminder = (HrmRegularizationActivity) StandIn.open(StandIn.startedBy(alerts));
        // Marking it processed should make the server set status 2 and finishUserId to me, and the
        // page should close.
        reminder.findViewById(R.id.tvProcessed).performClick();
        StandIn.await("the reminder to be done", () -> "2".equals(StandInServer.str(remind, "status")));
        StandIn.await("the page to close", reminder::isFinishing);
        assertEquals(StandInServer.str(me, "id"), StandInServer.str(remind, "finishUserId"));
    }

    @Test
    public void remindersOfOtherKindsMakeTheNextPageRepeatNoRow() throws Exception {
        JsonObject li = ProjectsFixture.colleague(standIn, "李工", "13800000002");
        // Seeds 26 reminders: the first 3 of type 3 and 23 of type 2.
        for (int i = 0; i < 26; i++) {
            remindAbout(li, i < 3 ? 3 : 2);
        }
        HrmAlertActivity alerts = (HrmAlertActivity) StandIn.open(new Intent(App.context, HrmAlertActivity.class));
        RecyclerView list = alerts.findViewById(R.id.list);
        // The inner adapter counts only data rows, leaving out the wrapper's header and footer.
        RecyclerView.Adapter rows = ((HeaderAndFooterRecyclerViewAdapter) list.getAdapter()).getInnerAdapter();
        StandIn.await("the first page", () -> rows.getItemCount() == 22);
        // Scrolling far past the end loads the next page; after the replies settle the count must
        // be 23, the number of type 2 reminders, with no row shown twice.
        list.scrollBy(0, 100000);
        StandIn.awaitReplies();
        assertEquals(23, rows.getItemCount());
    }

    @Test
    public void anHrNoticeIsRead() throws Exception {
        JsonObject notice = new JsonObject();
        notice.addProperty("orgId", StandInServer.str(me, "orgId"));
        notice.addProperty("title", "放假通知");
        notice.addProperty("content", "元旦放假三天");
        notice.addProperty("createTime", System.currentTimeMillis());
        com.google.gson.JsonArray receivers = new com.google.gson.JsonArray();
        receivers.add(StandInServer.str(me, "id"));
        notice.add("receivers", receivers);
        // Only the signed-in member is a receiver, so the detail page is expected to show my name
        // as its addressee.
        server.insert("hrmNotices", notice);

        HrmMainActivity hrm = openHrm();
        NotificationData data = new NotificationData();
        data.objectType = "108";
        data.objectId = StandInServer.str(notice, "id");
        // The notification's objectType and objectId route to HrmDetailActivity, which the cast
        // below requires.
        NotificationUtils.openNotificationDetail(hrm, data);
        HrmDetailActivity detail = (HrmDetailActivity) StandIn.open(StandIn.startedBy(hrm));
        TextView content = detail.findViewById(R.id.content);
        StandIn.await("the notice", () -> "元旦放假三天".contentEquals(content.getText()));
        assertEquals("放假通知", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        assertEquals(StandIn.NAME, ((TextView) detail.findViewById(R.id.to_who)).getText().toString());
    }
}
