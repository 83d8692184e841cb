/*
 * Robolectric tests of the meeting screen against the server StandIn runs. Each test signs in,
 * joins a meeting through AlMeetingManager, and then checks both the screen and the server's
 * member records as the user and a second device act. The join helper fills the shared field me,
 * the signed-in user's member record. The tests read it for the meeting id, the member id and the
 * mute and online flags. Checks that depend on the screen or the server changing wait with
 * StandIn.await. Any test that opens a colleague's Device calls leave on it at the end.
 */
package com.alibaba.alimeeting.uisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.obravex.meeting.api.Meetings;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.agora.utils.AlMeetingManager;
import com.pelvara.lib.account.model.Account;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.webrtc.ShadowMediaConfigureParamters;

import server.StandInServer;

/**
 * The meeting SDK's ready-made UI: the program's join of a meeting by id (AlMeetingManager) and
 * what the user does in the meeting, against the stand-in's meeting service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "org.webrtc", shadows = ShadowMediaConfigureParamters.class)
public class MeetingUiTest {

    /**
     * Gives each test a fresh server and signed-in account.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * The record is looked up again by the server on each read, so waits on its online, mute and
     * vmute fields see changes made after the join.
     */
    private JsonObject me;

    /**
     * The signed-in user joins a meeting he booked from the main page; gives the meeting screen
     * once it has joined.
     */
    private MeetingSessionActivity join() throws Exception {
        // Opens the activity that signing in leads to, which is the main page join starts from.
        Activity main = StandIn.open(standIn.signIn());
        return join(main, Meetings.book(standIn, "周会"));
    }

    private MeetingSessionActivity join(Activity main, String meetingId) throws Exception {
        // Grants the camera and microphone first, so the meeting screen can publish without
        // asking.
        Meetings.allowCameraAndMicrophone();
        AlMeetingManager.joinMeeting(main, meetingId, Account.getInstance().getUserId(), false);
        // The meeting screen is the activity the join started from the main page.
        MeetingSessionActivity meeting = (MeetingSessionActivity) StandIn.open(StandIn.startedBy(main));
        me = standIn.server().find("meetingMembers", "userId", Account.getInstance().getUserId());
        // Joining is complete on the server only when the member record's online field reads "1".
        StandIn.await("online in the meeting", () -> "1".equals(StandInServer.str(me, "online")));
        // The screen shows a loading page on its back stack while it joins; an empty back stack
        // means the real meeting view is up.
        StandIn.await("the loading page gone", () -> meeting.getSupportFragmentManager().getBackStackEntryCount() == 0);
        return meeting;
    }

    /**
     * Expects a TextView with that id on the screen.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void joinsByIdWithTheReadyMadeUiMutesTheOthersAndItselfThenLeaves() throws Exception {
        MeetingSessionActivity meeting = join();
        // Finds the booked meeting through the meeting id in the user's own member record, so the
        // code shown can be compared with the one the server issued.
        JsonObject booked = standIn.server().find("meetings", "id", StandInServer.str(me, "meetingId"));
        assertEquals(StandInServer.str(booked, "code"), text(meeting, R.id.tvMeetingCode));
        // Right after the join, the user's own stream is the only one, so the main speaker is
        // labelled with the publisher string.
        StandIn.await("own camera as the main speaker",
                () -> meeting.getString(R.string.meeting_participant_publisher).equals(text(meeting, R.id.txtMainSpeakerName)));
        // Exactly one video view is held as main speaker.
        assertEquals(1, ((ViewGroup) meeting.findViewById(R.id.mainSpeakerVideoHolder)).getChildCount());
        // Opens the participant list, which row reads from.
        meeting.findViewById(R.id.tvParticipant).performClick();
        // A colleague is created and given credentials for this meeting, and the Device joins as
        // that colleague's phone.
        JsonObject his = Meetings.credentials(standIn, Meetings.colleague(standIn, "李雷", "13800000002"), StandInServer.str(me, "meetingId"));
        Meetings.Device phone = new Meetings.Device(his);
        StandIn.await("the colleague in the list", () -> row(meeting, "李雷") != null);
        // Mute-all must reach the colleague's record on the server, and the colleague's row must
        // then show the microphone-off icon.
        meeting.findViewById(R.id.tvMuteAll).performClick();
        JsonObject colleague = standIn.server().find("meetingMembers", "memberUUID", his.get("memberUUID").getAsString());
        StandIn.await("the colleague muted on the service", () -> "1".equals(StandInServer.str(colleague, "mute")));
        StandIn.await("his microphone shown off", () -> row(meeting, "李雷").findViewById(R.id.imgAudio).getVisibility() == View.VISIBLE);
        // Tapping the icon on the colleague's row unmutes only that member.
        row(meeting, "李雷").findViewById(R.id.imgAudio).performClick();
        StandIn.await("the colleague unmuted from his row", () -> "0".equals(StandInServer.str(colleague, "mute")));

        // The audio and video tabs switch the user's own mute and vmute flags, and each tab's text
        // changes to offer the way back.
        meeting.findViewById(R.id.tvAudio).performClick();
        StandIn.await("muted on the service", () -> "1".equals(StandInServer.str(me, "mute")));
        StandIn.await("the tab offers to unmute", () -> meeting.getString(R.string.meeting_cancel_mute).equals(text(meeting, R.id.tvAudio)));
        meeting.findViewById(R.id.tvVideo).performClick();
        StandIn.await("camera off on the service", () -> "1".equals(StandInServer.str(me, "vmute")));
        StandIn.await("the tab offers the camera", () -> meeting.getString(R.string.meeting_open_video).equals(text(meeting, R.id.tvVideo)));

        // Hanging up opens a list of options first, then a confirmation dialog.
        meeting.findViewById(R.id.imgHangUp).performClick();
        MaterialDialog options = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog's RecyclerView creates its rows only when laid out, so the decor view is
        // measured at 1080 wide by at most 1920 high and laid out. Without that,
        // findViewHolderForAdapterPosition(0) has no holder.
        View window = options.getWindow().getDecorView(); // the rows are made as the window is laid out
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
        // The first option leads to the confirmation dialog, which then becomes the latest dialog.
        options.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.performClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        // Leaving sets online back to "0" on the server and finishes the screen.
        StandIn.await("offline on the service", () -> "0".equals(StandInServer.str(me, "online")));
        assertTrue(meeting.isFinishing());
        // After the meeting, the rating page opens with a web page for this meeting's id.
        Intent rating = StandIn.startedBy(meeting);
        assertEquals(RatingActivity.class.getName(), rating.getComponent().getClassName());
        assertTrue(rating.getStringExtra("loadUrl").contains("web-static/main/meetingEndApp.html?meetingId=" + StandInServer.str(me, "meetingId")));
        phone.leave();
    }

    /**
     * A host created on the server ends the user's membership from a second device, and the user's
     * screen closes with the kicked-out toast.
     */
    @Test
    public void theHostHangsUpTheUserWhoSeesItAndIsOut() throws Exception {
        Activity main = StandIn.open(standIn.signIn());
        String host = Meetings.colleague(standIn, "李雷", "13800000002");
        // The host creates the meeting through the API, so the user joins a meeting booked by
        // someone else.
        String meetingId = standIn.call(host, "POST", "aliyuncvc/meeting/create", "{\"meetingName\":\"周会\"}")
                .getAsJsonObject("data").get("meetingId").getAsString();
        Meetings.Device phone = new Meetings.Device(Meetings.credentials(standIn, host, meetingId));
        MeetingSessionActivity meeting = join(main, meetingId);

        // The hang-up control names the user by the memberUUID from the member record that join
        // filled.
        phone.send("meeting_control", "hangup", "{\"memberUuid\":\"" + StandInServer.str(me, "memberUUID") + "\"}");
        StandIn.await("the meeting screen closed", meeting::isFinishing);
        assertEquals(meeting.getString(R.string.meeting_message_kicked_out), ShadowToast.getTextOfLatestToast());
        phone.leave();
    }

    @Test
    public void theFinishPageOfACancelledMeetingGivesTheCancellation() throws Exception {
        MeetingSessionActivity meeting = join();
        // the page the meeting screen adds when the meeting is cancelled and its finish page is on
        meeting.getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, new MeetingCancelledFragment()).commitNow();
        assertEquals(meeting.getString(R.string.meeting_message_cancelled), text(meeting, R.id.txtReason));
    }

    /**
     * The row of the participant list (laid out as on screen) whose name starts with the given one.
     */
    private static View row(Activity screen, String name) {
        RecyclerView list = screen.findViewById(R.id.rcv);
        if (list == null) {
            return null;
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.txtName)).getText().toString().startsWith(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
