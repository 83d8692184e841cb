package com.pelvara.app.oa.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.lanritor.contact.Colleagues;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.attendance.FieldWatch;
import com.pelvara.app.oa.attendance.FreshField;
import com.pelvara.app.oa.attendance.Screen;
import com.pelvara.app.oa.report.activity.ReportListActivity;
import com.pelvara.app.oa.report.activity.ReportManagerActivity;
import com.pelvara.app.oa.report.activity.ReportTemplateList;
import com.pelvara.app.oa.report.activity.SendMesRemindCommitActivity;
import com.pelvara.app.oa.report.activity.SetWhoNeedReportActivity;
import com.pelvara.app.oa.report.templates.ReportCreateActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.cache.CacheManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import server.StandInServer;

/**
 * The work-report jobs from the app's start against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Rule
    public final FieldWatch watch = new FieldWatch();

    @Before
    public void freshProcess() {
        FreshField.reset();
    }

    /**
     * A day report sent from the member's own phone to the others.
     */
    static String dayReport(StandIn standIn, String token, String summary, String... to) throws Exception {
        // A day report is type 1, dated at the current moment.
        return report(standIn, token, 1, System.currentTimeMillis(), summary, to);
    }

    /**
     * A report of the type (1 day, 2 week, 3 month: the new company's templates of those ids) for
     * the period of the date.
     */
    static String report(StandIn standIn, String token, int type, long date, String summary, String... to) throws Exception {
        // Joins the recipient ids with commas, so ("a", "b") becomes "a,b" and no ids give an
        // empty string, which makes reportToIds an empty array.
        StringBuilder ids = new StringBuilder();
        for (String id : to) {
            ids.append(ids.length() == 0 ? "" : ",").append(id);
        }
        // The body uses the type both as the templateId and as the prefix of its one node id, so
        // type 1 fills node "1-1"; the ids go in without quotes. The API's result is read as a
        // string, and the link test compares it to the id of the picked report.
        return Colleagues.api(standIn, token, "POST", "reports", "{\"type\":" + type + ",\"templateId\":\"" + type + "\",\"reportDate\":\""
                + date + "\",\"reportToIds\":[" + ids + "],\"templateFormattedContent\":[{\"templateNodeId\":\"" + type + "-1\","
                + "\"simpleContent\":\"" + summary + "\"}]}").getAsString();
    }

    /**
     * Midnight of the day the days away from today.
     */
    static Calendar day(int days) {
        // Moves by whole days from now, then zeroes every field below the day, so the millis equal
        // the report date the server stores for a date picked on screen.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    static Activity link(String uri) {
        // The screen opened here is whatever the app routes a VIEW intent for this URI to.
        return StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    @Test
    public void theReportsSentAndReceivedAreListed() throws Exception {
        standIn.signIn();
        String lilei = Colleagues.join(standIn, "李雷", "13900000002");
        // One report goes from the colleague to the signed-in member, and one goes the other way,
        // so the list must show both what was received and what was sent.
        dayReport(standIn, Colleagues.logIn(standIn, "13900000002"), "完成接口联调", Account.getInstance().getUserId());
        dayReport(standIn, Account.getInstance().getAccessToken(), "评审需求文档", lilei);
        Activity list = link("wbg://report/list");
        StandIn.await("the reports", () -> Screen.shows(list, "完成接口联调") && Screen.shows(list, "评审需求文档"));
        // A received report is titled with its sender's name followed by the day-report suffix.
        assertTrue(Screen.shows(list, "李雷的日报"));
    }

    @Test
    public void theReportsStayListedWhenTheScreenIsRecreated() throws Exception {
        standIn.signIn();
        String lilei = Colleagues.join(standIn, "李雷", "13900000002");
        dayReport(standIn, Account.getInstance().getAccessToken(), "评审需求文档", lilei);
        // Built with an ActivityController, not opened by intent, so that the test can recreate
        // it; screen.get() returns the new instance after recreate, which lets the second wait
        // read the rebuilt screen.
        org.robolectric.android.controller.ActivityController<ReportListActivity> screen = org.robolectric.Robolectric.buildActivity(
                ReportListActivity.class, new Intent(RuntimeEnvironment.getApplication(), ReportListActivity.class)).setup();
        StandIn.await("the reports", () -> Screen.shows(screen.get(), "评审需求文档"));
        // the phone is turned
        screen.recreate();
        StandIn.await("the reports again", () -> Screen.shows(screen.get(), "评审需求文档"));
    }

    /**
     * Signs in the company's creator, whom its admin console has made the report manager
     * (featureRoles 1 on the member's row).
     */
    static void signInAsReportManager(StandIn standIn) throws Exception {
        // The role must be added to the member's row before enter, so that sign-in reads
        // featureRoles [1].
        standIn.registerCompany(StandIn.COMPANY, StandIn.NAME, StandIn.MOBILE, StandIn.PASSWORD);
        com.google.gson.JsonArray roles = new com.google.gson.JsonArray();
        roles.add(1);
        standIn.server().find("users", "mobile", StandIn.MOBILE).add("featureRoles", roles);
        standIn.enter(StandIn.MOBILE, StandIn.PASSWORD);
    }

    @Test
    public void aMemberMadeReportManagerOpensTheReportManagerAndItsSettings() throws Exception {
        signInAsReportManager(standIn);
        Activity list = link("wbg://report/list");
        // The report-manager menu item appears only for the member given the role.
        assertTrue(Screen.menu(list).findItem(R.id.menu_item_report_manager).isVisible());
        Screen.tap(list, R.id.menu_item_report_manager);
        Activity manager = StandIn.open(StandIn.startedBy(list));
        assertTrue(manager instanceof ReportManagerActivity);
        assertTrue(Screen.menu(manager).findItem(R.id.menu_item_report_stub).isVisible());
        Screen.tap(manager, R.id.menu_item_report_stub);
        // The settings item starts the screen for choosing who must report, and the test checks
        // only which screen was started.
        assertEquals(SetWhoNeedReportActivity.class.getName(), StandIn.startedBy(manager).getComponent().getClassName());
    }

    @Test
    public void aDayReportIsWrittenFromItsTemplate() throws Exception {
        standIn.signIn();
        String lilei = Colleagues.join(standIn, "李雷", "13900000002");
        Activity choose = link("wbg://report/create");
        StandIn.await("the templates", () -> Screen.shows(choose, "日报"));
        Screen.click(choose, "日报");
        Activity write = StandIn.open(StandIn.startedBy(choose));
        Screen.watched = write;
        assertTrue(write instanceof ReportCreateActivity);
        // The template's items arrive asynchronously, so the fields can only be filled after they
        // show up.
        StandIn.await("the template's items", () -> Screen.field(write.getWindow().getDecorView(), "请输入今日工作总结") != null);
        Screen.field(write.getWindow().getDecorView(), "请输入今日工作总结").setText("完成接口联调");
        Screen.field(write.getWindow().getDecorView(), "请输入明日工作计划").setText("开始压力测试");
        // written for yesterday
        Calendar yesterday = day(-1);
        // Builds the label the date list shows: year, month and day with no zero padding, a space,
        // then the weekday name in the Chinese locale.
        String label = new SimpleDateFormat("yyyy年M月d日").format(yesterday.getTime()) + " " + new SimpleDateFormat("EEEE", Locale.CHINA).format(yesterday.getTime());
        Screen.click(write, "日期");
        Activity dates = StandIn.open(StandIn.startedBy(write));
        Screen.click(dates, label);
        // Picking a date closes the list and writes the label back onto the report screen.
        assertTrue(Screen.shows(write, label));
        sendToLiLei(write);

        StandIn.await("the report", () -> !standIn.server().table("reports").isEmpty());
        JsonObject report = standIn.server().table("reports").get(0);
        // The stored row keeps the template id as a string and the recipient list as a JSON array
        // holding the single colleague id.
        assertEquals("1", StandInServer.str(report, "templateId"));
        assertEquals("[" + lilei + "]", report.get("reportToIds").toString());
        assertEquals("完成接口联调", StandInServer.str(report.getAsJsonArray("returnFormatedContent").get(0).getAsJsonObject(), "simpleContent"));
        // The report date is yesterday's midnight in millis, which is why day zeroes the time
        // fields.
        assertEquals(String.valueOf(yesterday.getTimeInMillis()), StandInServer.str(report, "reportDate"));
        StandIn.await("the screen closed", write::isFinishing);
    }

    @Test
    public void aWeekReportLeftUnsentForLastWeekIsSentForLastWeek() throws Exception {
        standIn.signIn();
        Colleagues.join(standIn, "李雷", "13900000002");
        Calendar monday = day(-7);
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so (d + 5) % 7 counts days back to
        // Monday: Monday gives 0, Sunday gives 6 and Saturday gives 5.
        monday.add(Calendar.DATE, -((monday.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        Calendar sunday = (Calendar) monday.clone();
        sunday.add(Calendar.DATE, 6);
        // the week's end shows its year only in another year than this one
        String end = new SimpleDateFormat(sunday.get(Calendar.YEAR) == day(0).get(Calendar.YEAR) ? "M月d日" : "yyyy年M月d日").format(sunday.getTime());
        // A week's label is its Monday with the year, a dash, then its Sunday.
        String lastWeek = new SimpleDateFormat("yyyy年M月d日").format(monday.getTime()) + "-" + end;
        Activity left = writeWeekReport();
        Screen.field(left.getWindow().getDecorView(), "请输入本周工作总结").setText("完成接口联调");
        Screen.click(left, "日期");
        Screen.click(StandIn.open(StandIn.startedBy(left)), lastWeek);
        // the screen keeps what is written every ten seconds
        StandIn.await("the kept report", () -> CacheManager.getInstance().getCacheEntity(ReportCreateActivity.BACKUP_KEY_PRE + "2") != null);

        // Opening the week template a second time restores the kept report, together with the week
        // picked for it.
        Activity write = writeWeekReport();
        // the kept report shows the week it was written for
        assertTrue(Screen.shows(write, lastWeek));
        sendToLiLei(write);
        StandIn.await("the report", () -> !standIn.server().table("reports").isEmpty());
        // The report sent from the restored draft is dated at last week's Monday midnight, not at
        // the current week.
        assertEquals(String.valueOf(monday.getTimeInMillis()), StandInServer.str(standIn.server().table("reports").get(0), "reportDate"));
    }

    @Test
    public void aWeekReportWithoutATemplateLeftUnsentReopensAsAWeekReport() throws Exception {
        standIn.signIn();
        // The link's screen starts the writing screen, which is followed here; without a template
        // the title still comes from type=week.
        Activity left = StandIn.open(StandIn.startedBy(link("wbg://report/create?type=week")));
        assertTrue(left instanceof ReportCreateActivity);
        assertEquals("周报", left.getTitle().toString());
        // Without a template there is a single field, found by its generic input hint.
        Screen.field(left.getWindow().getDecorView(), "请输入").setText("完成接口联调");
        // the screen keeps what is written every ten seconds
        StandIn.await("the kept report", () -> CacheManager.getInstance().getCacheEntity(ReportCreateActivity.BACKUP_KEY_PRE + "2") != null);

        Activity write = StandIn.open(StandIn.startedBy(link("wbg://report/create?type=week")));
        // Reopening by the same link restores both the text and the week-report title.
        assertTrue(Screen.shows(write, "完成接口联调"));
        assertEquals("周报", write.getTitle().toString());
    }

    /**
     * Opens the recipient book from the report screen, picks the joined colleague and confirms.
     * Once the name shows on the report screen, it taps next_step, which sends the report.
     */
    private static void sendToLiLei(Activity write) {
        Screen.click(write, "汇报对象");
        Activity book = StandIn.open(StandIn.startedBy(write));
        Colleagues.pick(book, "李雷");
        book.findViewById(R.id.mSelectOk).performClick();
        StandIn.await("the recipient", () -> Screen.shows(write, "李雷"));
        Screen.tap(write, R.id.next_step);
    }

    /**
     * Opens the template chooser and picks the week template, then returns the writing screen once
     * its summary field has loaded.
     */
    private static Activity writeWeekReport() {
        Activity choose = link("wbg://report/create");
        StandIn.await("the templates", () -> Screen.shows(choose, "周报"));
        Screen.click(choose, "周报");
        Activity write = StandIn.open(StandIn.startedBy(choose));
        Screen.watched = write;
        StandIn.await("the template's items", () -> Screen.field(write.getWindow().getDecorView(), "请输入本周工作总结") != null);
        return write;
    }

    @Test
    public void aTemplateThatCannotBeLoadedOffersNoSend() throws Exception {
        standIn.signIn();
        // a link to a template removed since
        Activity write = StandIn.open(StandIn.startedBy(link("wbg://report/create?templateId=9")));
        assertTrue(write instanceof ReportCreateActivity);
        StandIn.await("the message", () -> "模板不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Screen.menu(write).findItem(R.id.next_step).isVisible());
    }

    @Test
    public void aReportWhoseDraftWasNotSavedIsSentAfterwards() throws Exception {
        standIn.signIn();
        String lilei = Colleagues.join(standIn, "李雷", "13900000002");
        // the draft box fails this time
        standIn.server().on("POST", "draftBox/create", call -> {
            throw new StandInServer.Fail("1", "草稿箱暂不可用");
        });
        // toids fills in the recipient, so next_step can send without going through the recipient
        // book.
        Activity write = StandIn.open(StandIn.startedBy(link("wbg://report/create?templateId=3&toids=" + lilei)));
        StandIn.await("the template's items", () -> Screen.field(write.getWindow().getDecorView(), "请输入本月工作总结") != null);
        Screen.field(write.getWindow().getDecorView(), "请输入本月工作总结").setText("完成版本发布");
        write.onBackPressed();
        // Backing out offers a choice, and choosing to save to drafts triggers the failing call.
        Screen.choose("保存到草稿箱");
        StandIn.await("the message", () -> "草稿箱暂不可用".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed save the screen stays open, and next_step still sends the report.
        Screen.tap(write, R.id.next_step);
        StandIn.await("the report", () -> !standIn.server().table("reports").isEmpty());
    }

    @Test
    public void aRequiredItemOfTheTemplateLeftEmptyIsNotSent() throws Exception {
        standIn.signIn();
        String lilei = Colleagues.join(standIn, "李雷", "13900000002");
        Activity write = StandIn.open(StandIn.startedBy(link("wbg://report/create?templateId=1&toids=" + lilei)));
        assertTrue(write instanceof ReportCreateActivity);
        StandIn.await("the template's items", () -> Screen.field(write.getWindow().getDecorView(), "请输入今日工作总结") != null);
        Screen.field(write.getWindow().getDecorView(), "请输入明日工作计划").setText("开始压力测试");
        Screen.tap(write, R.id.next_step);
        // Waits for any toast, then checks that it names the required item left empty.
        StandIn.await("the message", () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("今日工作总结"));
        // No POST to reports was made, so the check stops the send before any request goes out.
        assertNull(standIn.server().lastCall("POST", "reports"));
    }

    @Test
    public void theRequiredItemLeftEmptyIsScrolledTo() throws Exception {
        standIn.signIn();
        String lilei = Colleagues.join(standIn, "李雷", "13900000002");
        Activity write = StandIn.open(StandIn.startedBy(link("wbg://report/create?templateId=1&toids=" + lilei)));
        StandIn.await("the template's items", () -> Screen.field(write.getWindow().getDecorView(), "请输入今日工作总结") != null);
        Screen.field(write.getWindow().getDecorView(), "请输入明日工作计划").setText("开始压力测试");
        Screen.tap(write, R.id.next_step);
        android.view.View item = Screen.field(write.getWindow().getDecorView(), "请输入今日工作总结");
        android.view.ViewGroup items = write.findViewById(R.id.element_container);
        // Climbs from the field up to its ancestor that is a direct child of element_container,
        // since that row's top is relative to the container.
        while (item.getParent() != items) {
            item = (android.view.View) item.getParent();
        }
        android.widget.ScrollView scroll = write.findViewById(R.id.scrollview);
        // The greatest scroll offset is the content height minus the visible height.
        int bottom = scroll.getChildAt(0).getHeight() - scroll.getHeight();
        assertTrue("the screen scrolls: " + bottom, items.getTop() > 0 && bottom > 0);
        // The screen scrolls to the row's top inside the content, capped at the greatest offset;
        // for example, a container top of 100, a row top of 400 and a maximum of 350 give 350.
        assertEquals(Math.min(items.getTop() + item.getTop(), bottom), scroll.getScrollY());
    }

    @Test
    public void theSubordinatesWhoMustReportAreSet() throws Exception {
        standIn.signIn();
        Colleagues.join(standIn, "李雷", "13900000002");
        // The screen's menu is made on its first frame; a server a network away answers after it
        // (SetWhoNeedReportActivity.refreshView reads the menu). No subordinates are set yet.
        standIn.server().on("GET", "reports/subordinates/get", call -> {
            // The 300 ms delay makes the answer arrive after the menu is built, as it would from a
            // distant server. The empty arrays mean no subordinates or groups are set yet.
            Thread.sleep(300);
            JsonObject none = new JsonObject();
            none.add("subordinates", new com.google.gson.JsonArray());
            none.add("subordinateGroups", new com.google.gson.JsonArray());
            return none;
        });
        Activity set = StandIn.open(new Intent(RuntimeEnvironment.getApplication(), SetWhoNeedReportActivity.class));
        // Builds the menu before the answer comes back, so the answer's handling finds the menu
        // already in place.
        Screen.menu(set);
        StandIn.await("the subordinates", () -> standIn.server().lastCall("GET", "reports/subordinates/get") != null);
        Screen.tap(set, R.id.menu_item_report_text_add);
        Activity book = StandIn.open(StandIn.startedBy(set));
        Colleagues.pick(book, "李雷");
        book.findViewById(R.id.mSelectOk).performClick();
        StandIn.await("the saved subordinates", () -> standIn.server().lastCall("POST", "reports/subordinates/addOrUpdate") != null);
        // The server's reportSubordinates row for the member now holds exactly one subordinate.
        assertEquals(1, standIn.server().find("reportSubordinates", "userId", Account.getInstance().getUserId()).getAsJsonArray("subordinates").size());
    }

    @Test
    public void reportsArePickedToLinkToAnotherItem() throws Exception {
        standIn.signIn();
        String id = dayReport(standIn, Account.getInstance().getAccessToken(), "完成接口联调", Account.getInstance().getUserId());
        com.pelvara.app.oa.outdoor.OutdoorJobsTest.Picked listener = new com.pelvara.app.oa.outdoor.OutdoorJobsTest.Picked();
        // The listener collects what EventBus posts. It is unregistered in the finally block so it
        // does not stay registered into later tests when an assertion fails.
        de.greenrobot.event.EventBus.getDefault().register(listener);
        try {
            Activity host = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
            // The report associate type is started from a bare host activity, and the picker it
            // starts is the next activity that host started.
            new com.pelvara.app.oa.associate.model.ReportAssociateType().onClick(host, null, true);
            Activity pick = StandIn.open(shadowOf(host).getNextStartedActivity());
            StandIn.await("the reports", () -> Screen.shows(pick, StandIn.NAME + "的日报"));
            Screen.click(pick, StandIn.NAME + "的日报");
            Screen.tap(pick, R.id.ok);
            StandIn.await("the picked report", () -> !listener.delivered().isEmpty());
            com.pelvara.app.oa.associate.event.AssociateEvent event = (com.pelvara.app.oa.associate.event.AssociateEvent) listener.delivered().get(0);
            // The posted event carries the picked report, whose id equals the one returned when
            // the report was created.
            assertEquals(id, event.getType().getData().get(0).id);
        } finally {
            de.greenrobot.event.EventBus.getDefault().unregister(listener);
        }
    }

    @Test
    public void theTemplatesAreBrowsed() throws Exception {
        standIn.signIn();
        Activity templates = StandIn.open(new Intent(RuntimeEnvironment.getApplication(), ReportTemplateList.class));
        // Both the week and month template names must show in the list.
        StandIn.await("the templates", () -> Screen.shows(templates, "周报") && Screen.shows(templates, "月报"));
        assertTrue(shadowOf(templates) != null);
    }
}
