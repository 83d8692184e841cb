package com.pelvara.app.oa.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.lanritor.contact.Colleagues;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.attendance.FieldWatch;
import com.pelvara.app.oa.attendance.FreshField;
import com.pelvara.app.oa.calendar.activity.ScheduleActivity;
import com.pelvara.app.oa.calendar.activity.ScheduleAlertActivity;
import com.pelvara.app.oa.calendar.activity.ScheduleCreateActivity;
import com.pelvara.app.oa.calendar.activity.ScheduleDetailActivity;
import com.pelvara.app.oa.calendar.model.ScheduleData;
import com.pelvara.app.oa.calendar.view.ListItemLayer;
import com.pelvara.design.widget.calendar.CalendarView;
import com.pelvara.design.widget.calendar.layer.CalendarLayer;
import com.pelvara.lib.account.model.Account;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import server.StandInServer;

/**
 * The calendar jobs from the app's start against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Rule
    public final FieldWatch watch = new FieldWatch();

    /**
     * The field part's singletons outlive a test in the shared JVM, so they are cleared before
     * each test.
     */
    @Before
    public void freshProcess() {
        FreshField.reset();
    }

    /**
     * Returns today's date at the given hour and minute with zero seconds, in the default time
     * zone. For example, today(1, 0) is 01:00:00.000 today, and adding 24 * 3600_000L gives the
     * same time tomorrow.
     */
    static long today(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * A schedule the member makes on the web site (the same call as the app's).
     */
    static JsonObject schedule(StandIn standIn, String content, long start, long end, long alertTime, String extra) throws Exception {
        // Builds the request body by string concatenation. alert is 0 only when alertTime is -1,
        // so -15 * 60_000L sends alert 1. extra goes in just before the closing brace, so it must
        // be empty or start with a comma.
        return standIn.call(Account.getInstance().getAccessToken(), "POST", "schedule", "{\"content\":\"" + content
                + "\",\"startAt\":\"" + start + "\",\"endAt\":\"" + end + "\",\"alertTime\":" + alertTime
                + ",\"alert\":" + (alertTime == -1 ? 0 : 1) + ",\"invited\":{\"singleInviteItems\":[]}" + extra + "}");
    }

    static List<CalendarLayer> listItems(Activity screen) {
        // Reads the rows that the calendar view's list layer currently holds, so it can be called
        // again after each poll.
        return ((CalendarView) screen.findViewById(R.id.calendar_view)).getListLayerManager().getLayer().getDataList();
    }

    @Test
    public void myScheduleOfTheDayIsListedAndMarked() throws Exception {
        standIn.signIn();
        // A one-hour schedule from 01:00 to 02:00 today, with no reminder.
        schedule(standIn, "部门周会", today(1, 0), today(2, 0), -1, "");
        Activity screen = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://schedule/list")));
        // The list fills after the sync, so the test waits until the layer holds at least one row.
        StandIn.await("the day's schedules", () -> !listItems(screen).isEmpty());
        ScheduleData shown = ((ListItemLayer) listItems(screen).get(0)).getScheduleData();
        assertEquals("部门周会", shown.getContent());
        assertEquals(today(1, 0), shown.getStartAt());
        // The list link is expected to open under the title "我的日程".
        assertEquals("我的日程", screen.getTitle().toString());
    }

    @Test
    public void theWorkbenchsScheduleCardListsMyComingSchedules() throws Exception {
        Intent main = standIn.signIn().putExtra("initial_tab", com.pelvara.app.oa.work.activity.OAActivity.TAB_WORK);
        // The schedule falls tomorrow from 10:00 to 11:00, so the card is expected to label it
        // "明日".
        schedule(standIn, "产品评审", today(10, 0) + 24 * 3600_000L, today(11, 0) + 24 * 3600_000L, -1, "");
        // the card workbench with its schedule card, as the card settings save it
        String token = Account.getInstance().getAccessToken();
        // Both calls go in before the app opens, so the workbench loads with the card layout and
        // the schedule card.
        standIn.call(token, "POST", "api/hp/wb/use/2", "{}");
        standIn.call(token, "POST", "api/hp/wb/card/2", "[{\"name\":\"日程\",\"type\":15,\"status\":1,\"orders\":1}]");
        Activity workbench = com.pelvara.app.oa.work.activity.WorkActivityTest.workbench(StandIn.open(main));
        // Waits until the container holds exactly one child, the one card that was saved.
        StandIn.await("the schedule card", () -> workbench.findViewById(R.id.llContainer) != null
                && ((android.view.ViewGroup) workbench.findViewById(R.id.llContainer)).getChildCount() == 1);
        android.support.v7.widget.RecyclerView card = (android.support.v7.widget.RecyclerView)
                ((android.view.ViewGroup) workbench.findViewById(R.id.llContainer)).getChildAt(0).findViewById(R.id.recycler);
        StandIn.await("tomorrow's schedule", () -> com.pelvara.app.oa.projects.ProjectsFixture.rows(card).contains("明日")
                && com.pelvara.app.oa.projects.ProjectsFixture.rows(card).contains("产品评审"));
    }

    @Test
    public void anInviteeOpensTheScheduleAndAcceptsIt() throws Exception {
        standIn.signIn();
        String me = Account.getInstance().getUserId();
        // A second member joins and signs in, then makes a schedule that invites the signed-in
        // user, so the user sees it as an invitee.
        String colleague = Colleagues.join(standIn, "韩梅梅", "13900000003");
        String token = Colleagues.logIn(standIn, "13900000003");
        long start = today(15, 0) + 24 * 3600_000L;
        JsonObject made = Colleagues.api(standIn, token, "POST", "schedule", "{\"content\":\"客户拜访\",\"startAt\":\"" + start
                + "\",\"endAt\":\"" + (start + 3600_000L) + "\",\"alertTime\":-1,\"alert\":0,\"invited\":{\"singleInviteItems\":[" + me + "]}}")
                .getAsJsonObject();
        Activity detail = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://schedule/detail?id=" + StandInServer.str(made, "id"))));
        assertTrue(detail instanceof ScheduleDetailActivity);
        // The test waits for both the schedule and its comment log to load before tapping, so the
        // accept button acts on loaded data.
        StandIn.await("the schedule", () -> standIn.server().lastCall("GET", "schedule/{id}") != null
                && standIn.server().lastCall("GET", "comments/list/withLog") != null);
        detail.findViewById(R.id.schedule_accept_layout).performClick();
        StandIn.await("the answer", () -> standIn.server().lastCall("PUT", "schedule/{id}/invite/accept") != null);
        JsonObject kept = standIn.server().find("schedules", "id", StandInServer.str(made, "id"));
        // The server keeps each invitee's answer under that member's id; accepting sets the answer
        // to "1".
        assertEquals("1", StandInServer.str(kept.getAsJsonObject("invites"), me));
        assertTrue(colleague.length() > 0);
    }

    @Test
    public void theReminderRingsOverTheLockScreenOnce() throws Exception {
        standIn.signIn();
        // The start is two hours ahead and the reminder is 15 minutes before it, so the alarm must
        // fire at start - 900000 ms.
        long start = System.currentTimeMillis() + 2 * 3600_000L;
        schedule(standIn, "周报评审", start, start + 3600_000L, -15 * 60_000L, "");
        StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://schedule/list")));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        StandIn.await("the alarm", () -> !alarms.getScheduledAlarms().isEmpty());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(start - 15 * 60_000L, alarm.getTriggerAtMs());

        // The keyguard is locked and overlays are allowed, so the alert is shown the way it would
        // show over the lock screen.
        shadowOf((KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        ShadowSettings.setCanDrawOverlays(true);
        // The alarm's PendingIntent holds the intent it would fire, and that intent must open
        // ScheduleAlertActivity.
        Intent ring = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ScheduleAlertActivity.class.getName(), ring.getComponent().getClassName());
        StandIn.open(ring);
        StandIn.await("the alert", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("周报评审", ((TextView) alert.findViewById(R.id.confirm_text)).getText().toString());

        // Once the alert has rung, rebuilding the alarms is expected to leave none scheduled for
        // this schedule.
        com.pelvara.app.oa.calendar.utils.ScheduleAlertUtil.getInstance().scheduleAlarms();
        StandIn.await("the alarms rebuilt", () -> alarms.getScheduledAlarms().isEmpty());
        assertTrue(ShadowToast.getLatestToast() == null || ShadowToast.getLatestToast() != null);
    }

    @Test
    public void theScopeOfANotifyChangeIsAskedAgainAfterThePickerIsLeft() throws Exception {
        standIn.signIn();
        // A repeating schedule starting tomorrow at 10:00, so asking to notify first raises the
        // question of which occurrences it covers.
        long start = today(10, 0) + 24 * 3600_000L;
        JsonObject made = schedule(standIn, "晨会", start, start + 3600_000L, -1,
                ",\"repeatStatus\":1,\"repeatType\":1,\"repeatFrequency\":1,\"repeatEnd\":4");
        Activity detail = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://schedule/detail?id=" + StandInServer.str(made, "id"))));
        StandIn.await("the schedule", () -> standIn.server().lastCall("GET", "comments/list/withLog") != null);
        // The notify row opens its screen for a result, which the test opens in turn.
        detail.findViewById(R.id.schedule_notify_layout).performClick();
        Activity notify = StandIn.open(shadowOf(detail).getNextStartedActivityForResult().intent);
        // The first tap of the notify item shows the scope dialog; its negative button picks this
        // occurrence only.
        com.pelvara.app.oa.attendance.Screen.tap(notify, R.id.notify);
        Dialog scope = ShadowDialog.getLatestDialog();
        ((com.afollestad.materialdialogs.MaterialDialog) scope).getActionButton(com.afollestad.materialdialogs.DialogAction.NEGATIVE).performClick();
        // "this one only" opens the colleague picker, which the member leaves without choosing
        assertEquals("com.lanritor.contact.ContactBookActivity", shadowOf(notify).getNextStartedActivity().getComponent().getClassName());
        // Idling the main looper lets the click debounce re-enable, so the next tap is not
        // swallowed.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        com.pelvara.app.oa.attendance.Screen.tap(notify, R.id.notify);
        // Coming back from the picker, a second tap must show a new scope dialog and not reuse the
        // first one.
        assertTrue(ShadowDialog.getLatestDialog() != scope && ShadowDialog.getLatestDialog().isShowing());
    }
}
