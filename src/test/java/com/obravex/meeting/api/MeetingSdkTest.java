package com.obravex.meeting.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import com.google.gson.JsonObject;
import com.obravex.meeting.api.device.AMSDKDeviceManager;
import com.obravex.meeting.api.member.AMSDKMeetingClient;
import com.obravex.meeting.api.render.AMSDKEglBase;
import com.obravex.meeting.api.render.AMSDKSurfaceRenderView;
import com.pelvara.app.oa.StandIn;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.webrtc.ShadowMediaConfigureParamters;

/**
 * The meeting SDK's public calls without its UI, against the stand-in's meeting service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "org.webrtc", shadows = ShadowMediaConfigureParamters.class)
public class MeetingSdkTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void joinsLeavesAndFinishesAMeetingWithoutTheUi() throws Exception {
        standIn.signIn();
        // The grant must come before the join; the second test leaves it out and expects
        // INITIALIZE_FAILED instead of a join.
        Meetings.allowCameraAndMicrophone();
        String meetingId = Meetings.book(standIn, "周会");
        JsonObject join = Meetings.credentials(standIn, Account.getInstance().getAccessToken(), meetingId);

        AMSDKMeetingManager manager = AMSDKMeetingManager.create();
        Meetings.Recorder recorder = new Meetings.Recorder();
        manager.joinMeeting(Meetings.config(join, Account.getInstance().getUserId()), recorder);
        StandIn.await("joined (" + recorder.events + ")", () -> recorder.joined);
        assertEquals(AMSDKMeetingStatus.STATUS_JOINED, manager.getStatus());
        AMSDKMeetingClient me = manager.getPublisherClient();
        assertNotNull(me);
        // The SDK reports the publisher's display name as the memberUUID from the join
        // credentials, not as the user's full name.
        assertEquals(join.get("memberUUID").getAsString(), me.getDisplayName());

        manager.leaveMeeting();
        StandIn.await("finished", () -> recorder.finish != null);
        assertEquals(AMSDKFinishCode.NORMAL_QUIT, recorder.finish);
        assertEquals(AMSDKMeetingStatus.STATUS_FINISHED, manager.getStatus());
        // The service keeps "online" as a string in the member's row, and the leave reaches it
        // asynchronously, so the test polls until the row reads "0".
        StandIn.await("offline on the service", () -> "0".equals(server.StandInServer.str(
                standIn.server().find("meetingMembers", "memberUUID", join.get("memberUUID").getAsString()), "online")));
    }

    @Test
    public void withoutCameraAndMicrophoneTheJoinFailsAndNobodyIsOnline() throws Exception {
        standIn.signIn();
        String meetingId = Meetings.book(standIn, "周会");
        JsonObject join = Meetings.credentials(standIn, Account.getInstance().getAccessToken(), meetingId);
        AMSDKMeetingManager manager = AMSDKMeetingManager.create();
        Meetings.Recorder recorder = new Meetings.Recorder();
        manager.joinMeeting(Meetings.config(join, Account.getInstance().getUserId()), recorder);
        StandIn.await("an error", () -> recorder.error != null);
        assertEquals(AMSDKErrorCode.INITIALIZE_FAILED, recorder.error);
        assertEquals(AMSDKMeetingStatus.STATUS_ERROR, manager.getStatus());
        assertFalse(recorder.joined);
        // There is no wait here: the row must already read "0" once the error is reported, because
        // the failed join never brought the member online.
        assertEquals("0", server.StandInServer.str(standIn.server().find("meetingMembers", "memberUUID", join.get("memberUUID").getAsString()), "online"));
    }

    @Test
    public void reportsTheMembersAndActsOnThemUntilTheHostFinishes() throws Exception {
        standIn.signIn();
        Meetings.allowCameraAndMicrophone();
        String meetingId = Meetings.book(standIn, "周会");
        AMSDKMeetingManager manager = AMSDKMeetingManager.create();
        Meetings.Recorder recorder = new Meetings.Recorder();
        manager.joinMeeting(Meetings.config(Meetings.credentials(standIn, Account.getInstance().getAccessToken(), meetingId),
                Account.getInstance().getUserId()), recorder);
        StandIn.await("joined (" + recorder.events + ")", () -> recorder.joined);

        // The colleague joins the company through the invitation flow and logs in. His token gets
        // his own credentials for the same meeting, and the Device opens his channel socket, which
        // makes the host's manager see two online clients.
        JsonObject his = Meetings.credentials(standIn, Meetings.colleague(standIn, "李雷", "13800000002"), meetingId);
        Meetings.Device phone = new Meetings.Device(his);
        StandIn.await("the colleague online (" + recorder.events + ")", () -> manager.getOnlineClients().size() == 2);
        AMSDKMeetingClient colleague = manager.getClient(his.get("memberUUID").getAsString());
        // For a remote client, getClientId gives the full name, while getDisplayName gave the
        // memberUUID for the publisher.
        assertEquals("李雷", colleague.getClientId());
        assertFalse(manager.isMCU());

        // The host mutes the colleague (the client's setVideoEnabled asks the service to mute his audio).
        colleague.setVideoEnabled(true, null);
        JsonObject row = standIn.server().find("meetingMembers", "memberUUID", his.get("memberUUID").getAsString());
        StandIn.await("muted on the service", () -> "1".equals(server.StandInServer.str(row, "mute")));
        // A frame carries its content as an escaped JSON string inside the outer JSON, so the
        // search is for the escaped eventId text rather than plain quotes.
        StandIn.await("muted on his phone", () -> phone.frames.toString().contains("\\\"eventId\\\":3"));

        manager.finishMeeting();
        StandIn.await("finished on his phone", () -> phone.frames.toString().contains("\\\"eventId\\\":25"));
        // The meeting's row must hold status "2" once finishMeeting has run and his phone has seen
        // the finish frame.
        assertEquals("2", server.StandInServer.str(standIn.server().find("meetings", "id", meetingId), "status"));
        assertEquals(AMSDKMeetingStatus.STATUS_FINISHED, manager.getStatus());
        // Closing with code 1000 keeps his socket from outliving the test.
        phone.leave();
    }

    @Test
    public void showsTheOwnCameraOnAViewAndSwitchesCameraAndSpeaker() throws Exception {
        standIn.signIn();
        Meetings.allowCameraAndMicrophone();
        // Telephony plus cameras 0 (front) and 1 (back) give the device manager an earpiece and
        // two cameras to switch between.
        Meetings.phone();
        String meetingId = Meetings.book(standIn, "周会");
        AMSDKMeetingManager manager = AMSDKMeetingManager.create();
        Meetings.Recorder recorder = new Meetings.Recorder();
        manager.joinMeeting(Meetings.config(Meetings.credentials(standIn, Account.getInstance().getAccessToken(), meetingId),
                Account.getInstance().getUserId()), recorder);
        StandIn.await("joined (" + recorder.events + ")", () -> recorder.joined);

        AMSDKSurfaceRenderView view = new AMSDKSurfaceRenderView(App.context);
        view.init(new AMSDKEglBase());
        manager.getPublisherClient().setVideoCanvas(view);
        // The delta of 0f demands an exact -1, a mirrored front picture; after switchCamera the
        // back camera shows at scale 1.
        assertEquals("the front camera mirrored", -1f, view.getScaleX(), 0f);
        AMSDKDeviceManager devices = AMSDKDeviceManager.getManager(App.context);
        devices.switchCamera();
        StandIn.await("the back camera as it is", () -> view.getScaleX() == 1f);

        assertTrue(devices.isSpeakerEnabled());
        devices.enableSpeaker(false);
        AudioManager audio = (AudioManager) App.context.getSystemService(Context.AUDIO_SERVICE);
        // Both the system AudioManager and the SDK's own flag must report the speaker off before
        // the wait ends.
        StandIn.await("the earpiece", () -> !audio.isSpeakerphoneOn() && !devices.isSpeakerEnabled());
        manager.leaveMeeting();
    }
}
