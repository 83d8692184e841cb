package com.pelvara.app.oa.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanritor.contact.Colleagues;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.attendance.FieldWatch;
import com.pelvara.app.oa.attendance.FreshField;
import com.pelvara.app.oa.calendar.activity.ScheduleCreateActivity;
import com.pelvara.app.oa.attendance.Screen;
import com.pelvara.app.oa.calendar.model.ScheduleData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import server.StandInServer;

/**
 * Making a schedule from the app's start against the stand-in, and the shortest
 * schedule the screen takes.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleCreateTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Rule
    public final FieldWatch watch = new FieldWatch();

    @Before
    public void freshProcess() {
        FreshField.reset();
    }

    @Test
    public void aScheduleIsCreatedWithRepeatReminderPlaceAndInvitee() throws Exception {
        standIn.signIn();
        String colleague = Colleagues.join(standIn, "李雷", "13900000002");
        // The colleague goes into the address book, so the invitee named by toids can be resolved
        // on the screen.
        Colleagues.addressBook(colleague);
        long start = CalendarJobsTest.today(10, 0) + 24 * 3600_000L;
        // The link carries the URL-encoded content, the invitee's id and a one-hour span starting
        // tomorrow at 10:00.
        Activity create = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://schedule/create?content=%E9%A1%B9%E7%9B%AE%E8%AF%84%E5%AE%A1&toids="
                + colleague + "&startAt=" + start + "&endAt=" + (start + 3600_000L))));
        assertTrue(create instanceof ScheduleCreateActivity);
        // the screens started so far (the link's own) are not the pickers this test answers
        shadowOf(create).clearNextStartedActivities();
        // Each item opens a picker for a result, and receiveResult hands the screen that picker's
        // answer as if the user had picked.
        create.findViewById(R.id.item_repeat_content).performClick();
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent, 100,
                new Intent().putExtra("repeatType", ScheduleData.REPEAT_TYPE_WEEK));
        // a finger's next tap comes a frame later: ButterKnife takes clicks again only then
        ShadowLooper.idleMainLooper();
        ShadowSettings.setCanDrawOverlays(true);
        // Overlay drawing and ignored battery optimisation are both set before the reminder item
        // is tapped.
        shadowOf((PowerManager) create.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(create.getPackageName(), true);
        create.findViewById(R.id.item_remind_content).performClick();
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent, 103,
                new Intent().putExtra("alertTime", -15 * 60_000L));
        ShadowLooper.idleMainLooper();
        // The place comes back as a PoiData extra; the title is the value the server is expected
        // to store as loc.
        com.pelvara.app.oa.outdoor.model.PoiData place = new com.pelvara.app.oa.outdoor.model.PoiData();
        place.addressTitle = "三号会议室";
        place.latitude = 30.27;
        place.longitude = 120.15;
        create.findViewById(R.id.item_location).performClick();
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent, 107,
                new Intent().putExtra("data_poi", place));
        // Saving is a tap on the add item in the toolbar menu.
        Screen.tap(create, R.id.add);

        StandIn.await("the new schedule", () -> !standIn.server().table("schedules").isEmpty());
        JsonObject made = standIn.server().table("schedules").get(0);
        assertEquals("项目评审", StandInServer.str(made, "content"));
        assertEquals(start, made.get("startAt").getAsLong());
        // The weekly repeat type picked above is sent as "2".
        assertEquals("2", StandInServer.str(made, "repeatType"));
        // The reminder of -15 * 60_000L ms is stored as -900000.
        assertEquals("-900000", StandInServer.str(made, "alertTime"));
        assertEquals("三号会议室", StandInServer.str(made, "loc"));
        assertTrue(made.getAsJsonObject("invites").has(colleague));
        // After a successful save the screen finishes.
        StandIn.await("the screen closed", create::isFinishing);
    }

    @Test
    public void aScheduleShorterThanFifteenMinutesIsNotSent() throws Exception {
        standIn.signIn();
        // A span of 10 minutes, below the 15-minute minimum, so the screen shows its message
        // instead of sending.
        long start = CalendarJobsTest.today(10, 0) + 24 * 3600_000L;
        Activity create = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://schedule/create?content=%E7%AB%99%E4%BC%9A&startAt="
                + start + "&endAt=" + (start + 10 * 60_000L))));
        Screen.tap(create, R.id.add);
        StandIn.await("the message", () -> create.getWindow().getDecorView().findViewById(R.id.appmsg) != null);
        assertEquals("日程时长不能少于15分钟", ((TextView) create.getWindow().getDecorView().findViewById(R.id.appmsg)).getText().toString());
        // No POST to schedule was made, so the check happened on the phone.
        assertNull(standIn.server().lastCall("POST", "schedule"));
    }

    @Test
    public void aScheduleWithNoContentIsNotSentAndTheContentShowsAsRequired() throws Exception {
        standIn.signIn();
        long start = CalendarJobsTest.today(10, 0) + 24 * 3600_000L;
        // The link has no content parameter, so the content field starts empty.
        Activity create = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://schedule/create?startAt="
                + start + "&endAt=" + (start + 3600_000L))));
        Screen.tap(create, R.id.add);
        // Waits for any replies still pending, so a late POST would be seen by the check below.
        StandIn.awaitReplies();

        assertNull(standIn.server().lastCall("POST", "schedule"));
        // A required field is marked with an asterisk, so "*" must show inside the content item.
        assertNotNull(Screen.find(create.findViewById(R.id.item_content), "*"));
    }

}
