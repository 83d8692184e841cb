/*
 * Robolectric tests of the app's voice conferences and video broadcasts, driven from the screens
 * and links the app opens and checked against the StandIn rule's server tables (agoraChannels,
 * agoraPrincipals) and the pushes each member received. Each test first calls signIn, which may
 * buy the feature, signs in and creates the colleague in li and seeds the address book; further
 * colleagues come from Calls.colleague. Other members act through Calls.api with their own arrays,
 * the way their phones would call the server. Screen updates arrive asynchronously, so the tests
 * wait with StandIn.await or Calls.open instead of asserting at once. Calls.connect must run
 * before a test expects pushes to reach this app's screens.
 */
package com.pelvara.app.oa.agora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.google.gson.JsonObject;
import com.lanritor.contact.Colleagues;
import com.lanritor.contact.ContactBookActivity;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.agora.activity.AgoraAudioChannelActivity;
import com.pelvara.app.oa.agora.activity.AgoraInviteActivity;
import com.pelvara.app.oa.agora.activity.AgoraMainActivity;
import com.pelvara.app.oa.agora.activity.AgoraManagerActivity;
import com.pelvara.app.oa.agora.activity.AgoraSelectContactActivity;
import com.pelvara.app.oa.agora.activity.AgoraVideoChannelActivity;
import com.pelvara.app.oa.agora.activity.ChannelDetailActivity;
import com.pelvara.app.oa.agora.activity.ChannelFinishActivity;
import com.pelvara.app.oa.agora.utils.FloatingWindowManager;
import com.pelvara.app.oa.attendance.Screen;
import com.pelvara.lib.sdk.utils.App;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.StandInServer;

/**
 * The jobs of the calls (voice conferences and video broadcasts), from where the app starts them,
 * against the stand-in; another member's phone is the stand-in's API used as his app uses it.
 */
@RunWith(RobolectricTestRunner.class)
public class AgoraCallsTest {

    /**
     * JUnit makes a new test instance per method, so each test gets its own StandIn and its
     * server; every table lookup below goes through standIn.server().
     */
    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * The colleague created by signIn; index 0 is his user id (matched against principalId and
     * parsed as a long) and the whole array is what Calls.api acts with. It stays null until
     * signIn runs.
     */
    private String[] li;

    @Before
    public void fresh() throws Exception {
        // Runs before each test; the tests share ChannelManager.getInstance(), a singleton whose
        // state they read throughout.
        Calls.fresh();
    }

    /**
     * Signs in to a company that has bought calls (or is on its free trial), with 李雷 in it.
     */
    private void signIn(boolean calls) throws Exception {
        // With calls false the agoraEnabled flag is never set, which is the free-trial company the
        // refusal test needs.
        if (calls) {
            standIn.buy("agoraEnabled", true);
        }
        // Buying comes before sign-in, so the flag is already on the server when the app signs in.
        standIn.signIn();
        // Created after sign-in so he belongs to the signed-in company; the tests later use li[0]
        // for his principal rows and pushes.
        li = Calls.colleague(standIn, "李雷", "13900000011");
        // the app has synced its address book, as it does when it starts
        Colleagues.addressBook(li[0]);
    }

    /**
     * Starts a voice conference with 李雷 from the link the workbench opens; gives its screen.
     */
    private AgoraAudioChannelActivity startAudioCall() {
        // The new-voice-call link opens the contact picker, as the next assert requires, instead
        // of a call screen.
        Activity picker = StandIn.open(Calls.link("wbg://vchat/audio/new"));
        assertTrue(picker instanceof ContactBookActivity);
        Colleagues.pick(picker, "李雷");
        // Confirming the pick is what creates the call on the server; Calls.open then waits for
        // the audio call screen and returns it.
        picker.findViewById(R.id.mSelectOk).performClick();
        return Calls.open(AgoraAudioChannelActivity.class);
    }

    @Test
    public void aVoiceConferenceRingsThePickedColleagueWhoJoinsThenMuteSpeakerInviteKickHangUpAndLog() throws Exception {
        signIn(true);
        // Connects this app for pushes before the call starts, so the answer made through the API
        // later reaches the host's screen.
        Calls.connect(standIn);
        AgoraAudioChannelActivity call = startAudioCall();
        // The session id held by ChannelManager must be the server channel's id, checked three
        // lines below.
        String channelId = ChannelManager.getInstance().getSessionId();
        // The table holds channels in creation order, so index 0 is the call just made; the second
        // test relies on the same order with get(1).
        JsonObject channel = standIn.server().table("agoraChannels").get(0);
        assertEquals(Calls.me(), StandInServer.str(channel, "createdById"));
        // Right after the invitation his principal row carries status 1; once he accepts, the rows
        // in the other tests carry 3.
        assertEquals("1", StandInServer.str(standIn.server().find("agoraPrincipals", "principalId", li[0]), "status"));
        assertEquals(StandInServer.str(channel, "id"), channelId);
        // 李雷 rings: his phone got the invitation.
        assertEquals("[vchat/created]", Calls.pushed(standIn, li[0]).toString());
        RecyclerView guests = call.findViewById(R.id.rv_audio_remote_users);
        // Two rows: row 0 is the join tile (clicked below to invite) and row 1 is the invited
        // colleague; a third row appears after the second invitation.
        StandIn.await("李雷 among the guests", () -> guests.getAdapter().getItemCount() == 2);
        // While he has not answered, his row shows the calling label.
        assertEquals("呼叫中", ((TextView) Calls.row(guests, 1).findViewById(R.id.tv_audio_calling)).getText().toString());
        // Made after the call started, so the first invitation did not include him; he is invited
        // later through the join tile.
        String[] han = Calls.colleague(standIn, "韩梅梅", "13900000012");

        // 李雷 answers on his phone; the host's screen shows him in the call and logs it.
        Calls.api(standIn, li, "PUT", "agora/accept", "{\"sessionId\":\"" + channelId + "\",\"device\":\"李雷的手机\"}");
        // ChannelManager's record for him reaching status 3 marks the join; the row's calling
        // label and the join toast follow from it.
        StandIn.await("李雷 in the call", () -> ChannelManager.getInstance().getUser(Long.parseLong(li[0])).getStatus() == 3);
        assertEquals(View.GONE, Calls.row(guests, 1).findViewById(R.id.tv_audio_calling).getVisibility());
        assertEquals("李雷加入会议", ShadowToast.getTextOfLatestToast());

        // Mute and speaker: the buttons and the mode follow.
        call.findViewById(R.id.layout_audio_mute).performClick();
        // Mute is a toggle whose state shows as the selected flag.
        assertTrue(call.findViewById(R.id.layout_audio_mute).isSelected());
        Calls.pause();
        call.findViewById(R.id.layout_audio_speaker).performClick();
        // Speaker starts selected, so one click clears it and the mode label switches to the
        // listening-mode string.
        assertFalse(call.findViewById(R.id.layout_audio_speaker).isSelected());
        assertEquals(call.getString(R.string.agora_listening_mode), ((TextView) call.findViewById(R.id.tv_audio_mode)).getText().toString());

        // The host mutes 李雷: his phone is told.
        Calls.row(guests, 1).findViewById(R.id.iv_audio_user_avatar).performClick();
        // Tapping a guest's avatar opens a dialog; the test waits for it before reaching into it.
        StandIn.await("the member's card", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.user_mute).performClick();
        StandIn.await("the mute sent", () -> standIn.server().lastCall("PUT", "agora/mute") != null);
        // Only the mute push is expected here, the invitation having been read at the earlier
        // check.
        assertEquals("[vchat/muted]", Calls.pushed(standIn, li[0]).toString());

        // Invite 韩梅梅 through the join tile.
        Calls.pause();
        Calls.row(guests, 0).findViewById(R.id.iv_audio_user_join).performClick();
        // The join tile starts the contact picker from the call screen; StandIn.open builds the
        // activity the call screen started.
        Activity picker = StandIn.open(StandIn.startedBy(call));
        Colleagues.pick(picker, "韩梅梅");
        picker.findViewById(R.id.mSelectOk).performClick();
        StandIn.await("韩梅梅 invited", () -> standIn.server().find("agoraPrincipals", "principalId", han[0]) != null);
        // Three rows now: join tile, the first colleague and the newly invited one.
        StandIn.await("韩梅梅 waiting", () -> guests.getAdapter().getItemCount() == 3);

        // Remove 韩梅梅.
        Calls.pause();
        // Row 2 is the colleague invited last; its card offers removal.
        Calls.row(guests, 2).findViewById(R.id.iv_audio_user_avatar).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.user_remove).performClick();
        StandIn.await("韩梅梅 removed", () -> guests.getAdapter().getItemCount() == 2);
        // The removed member's principal row is left on the server with status 8 rather than
        // deleted.
        assertEquals("8", StandInServer.str(standIn.server().find("agoraPrincipals", "principalId", han[0]), "status"));

        // The log holds what happened, oldest first.
        RecyclerView log = call.findViewById(R.id.logList);
        // Only a lower bound, since the log has at least the join, mute and invitation events by
        // now.
        assertTrue(log.getAdapter().getItemCount() >= 3);

        // Hang up: the server learns it and the summary opens.
        Calls.pause();
        call.findViewById(R.id.tv_audio_hang_up).performClick();
        // Hanging up first asks for confirmation; answering positive is what ends the call.
        Calls.answer(DialogAction.POSITIVE);
        ChannelFinishActivity summary = Calls.open(ChannelFinishActivity.class);
        assertNotNull(standIn.server().lastCall("PUT", "agora/hangout"));
        // After the hang-up the channel's status is 4 and ChannelManager's call state is 3, the
        // values the other tests also check after a call ends.
        assertEquals("4", StandInServer.str(standIn.server().find("agoraChannels", "id", channelId), "status"));
        assertEquals(3, ChannelManager.getInstance().getCallState());
        // This user created the call, so the summary's host is the signed-in name.
        StandIn.await("the host's name", () -> ((TextView) summary.findViewById(R.id.tv_owner_name)).getText().toString().contains(StandIn.NAME));
    }

    @Test
    public void anInvitationRingsAndIsAnsweredOrRefused() throws Exception {
        signIn(true);
        // 李雷 calls from his phone; the push reaches this app's MQTT connection through the broker.
        Calls.connect(standIn);
        // Calls.me() is this user's id; the colleague creates the call on the server and the push
        // brings up the ringing screen here.
        Calls.api(standIn, li, "POST", "agora/create",
                "{\"action\":\"0\",\"sessionType\":0,\"targetIds\":[" + Calls.me() + "],\"device\":\"李雷的手机\"}");
        String channelId = StandInServer.str(standIn.server().table("agoraChannels").get(0), "id");
        // The ringing screen opens from the push, which is why Calls.connect ran first.
        AgoraInviteActivity ringing = Calls.open(AgoraInviteActivity.class);
        // the caller's name comes once the address book has fetched him
        StandIn.await("the caller's name", () -> "李雷".equals(((TextView) ringing.findViewById(R.id.tv_agora_alert_name)).getText().toString()));
        // Call state 1 while ringing; it becomes 2 once answered and 3 once the call ends.
        assertEquals(1, ChannelManager.getInstance().getCallState());

        // Agreeing opens the audio call screen, marks this user's principal status 3 and finishes
        // the ringing screen.
        ringing.findViewById(R.id.tv_agora_alert_agree).performClick();
        AgoraAudioChannelActivity call = Calls.open(AgoraAudioChannelActivity.class);
        assertEquals("3", StandInServer.str(principal(channelId, Calls.me()), "status"));
        assertEquals(2, ChannelManager.getInstance().getCallState());
        assertTrue(ringing.isFinishing());
        assertEquals("[vchat/accepted]", Calls.pushed(standIn, li[0]).toString());

        // 李雷 hangs up as host: the call ends here too.
        Calls.api(standIn, li, "PUT", "agora/hangout", "{\"sessionId\":\"" + channelId + "\"}");
        // The other side's hang-up only starts the summary here; Calls.started waits for that
        // intent without building the screen.
        Calls.started(ChannelFinishActivity.class);
        assertEquals(3, ChannelManager.getInstance().getCallState());

        // A second call is refused.
        Calls.api(standIn, li, "POST", "agora/create", "{\"action\":\"0\",\"sessionType\":0,\"targetIds\":[" + Calls.me() + "]}");
        // The second channel, index 1 in creation order.
        String second = StandInServer.str(standIn.server().table("agoraChannels").get(1), "id");
        AgoraInviteActivity again = Calls.open(AgoraInviteActivity.class);
        again.findViewById(R.id.tv_agora_alert_refuse).performClick();
        // Refusing finishes the screen; the principal row gets status 2 and the caller a refused
        // push.
        StandIn.await("the refusal", () -> again.isFinishing());
        assertEquals("2", StandInServer.str(principal(second, Calls.me()), "status"));
        assertEquals("[vchat/refused]", Calls.pushed(standIn, li[0]).toString());
    }

    @Test
    public void aCallFromACompanyOnItsFreeTrialIsRefusedAsNotBought() throws Exception {
        // Without agoraEnabled the company is on its free trial.
        signIn(false);
        // the calls' home, by its link (the workbench's entry opens the trial page instead)
        AgoraMainActivity home = (AgoraMainActivity) StandIn.open(Calls.link("wbg://agora"));
        home.findViewById(R.id.tv_create).performClick();
        Calls.pause();
        // The create button opens a dialog whose audio option starts the contact picker.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_create_audio).performClick();
        Activity picker = StandIn.open(StandIn.startedBy(home));
        Colleagues.pick(picker, "李雷");
        picker.findViewById(R.id.mSelectOk).performClick();
        // The refusal comes as a toast after the pick.
        StandIn.await("the refusal", () -> "电话会议为付费功能，请联系管理员购买后使用。".equals(ShadowToast.getTextOfLatestToast()));
        // No channel and no push: the refusal happens before anything is created on the server.
        assertTrue(standIn.server().table("agoraChannels").isEmpty());
        assertTrue(Calls.pushed(standIn, li[0]).isEmpty());
    }

    @Test
    public void theCallHomeListsVoiceAndVideoHistory() throws Exception {
        signIn(true);
        // 李雷 called this user and broadcast to him, both from his phone, and ended both.
        Calls.api(standIn, li, "POST", "agora/create", "{\"action\":\"0\",\"sessionType\":0,\"targetIds\":[" + Calls.me() + "]}");
        String voice = StandInServer.str(standIn.server().table("agoraChannels").get(0), "id");
        Calls.api(standIn, li, "PUT", "agora/hangout", "{\"sessionId\":\"" + voice + "\"}");
        Calls.api(standIn, li, "PUT", "agora/broadcast/create", "{\"guestIds\":[],\"audienceIds\":[" + Calls.me() + "]}");
        String video = StandInServer.str(standIn.server().table("agoraChannels").get(1), "id");
        Calls.api(standIn, li, "PUT", "agora/broadcast/hangout", "{\"channelId\":\"" + video + "\"}");

        AgoraMainActivity home = (AgoraMainActivity) StandIn.open(Calls.link("wbg://vchat/home"));
        // The home's fragments in order: tab 0 lists voice calls, tab 1 broadcasts.
        List<android.support.v4.app.Fragment> tabs = home.getSupportFragmentManager().getFragments();
        RecyclerView voices = (RecyclerView) tabs.get(0).getView().findViewById(R.id.recycler_view);
        StandIn.await("the voice call", () -> voices.getAdapter().getItemCount() == 1);
        View row = Calls.row(voices, 0);
        // Both records were started by the other member, so each row carries the incoming label.
        assertEquals("呼入", ((TextView) row.findViewById(R.id.tv_calling_coming)).getText().toString());
        // Member names fill in after the row itself, so this is awaited rather than asserted.
        StandIn.await("the names", () -> ((TextView) Calls.row(voices, 0).findViewById(R.id.tv_calling_principals)).getText().toString().contains("李雷"));
        RecyclerView videos = (RecyclerView) tabs.get(1).getView().findViewById(R.id.recycler_view);
        StandIn.await("the broadcast", () -> videos.getAdapter().getItemCount() == 1);
        assertEquals("呼入", ((TextView) Calls.row(videos, 0).findViewById(R.id.tv_calling_coming)).getText().toString());

        // The history menu opens the web history.
        Screen.tap(home, R.id.history);
        // The history menu opens the web history screen; only the started intent is checked.
        assertEquals(com.pelvara.app.oa.agora.activity.AgoraHybridActivity.class.getName(),
                StandIn.startedBy(home).getComponent().getClassName());
    }

    /**
     * Starts a video broadcast from the link the workbench opens, with 李雷 as guest and 韩梅梅 in
     * the audience; gives its screen.
     */
    private AgoraVideoChannelActivity startBroadcast(String[] han) throws Exception {
        // The new-video link opens the guest and audience picker rather than a call.
        AgoraSelectContactActivity select = (AgoraSelectContactActivity) StandIn.open(Calls.link("wbg://vchat/video/new"));
        RecyclerView guests = select.findViewById(R.id.rv_guest);
        // Row 0 of each list is the add tile; tapping it starts the contact picker.
        Calls.row(guests, 0).performClick();
        Activity picker = StandIn.open(StandIn.startedBy(select));
        Colleagues.pick(picker, "李雷");
        picker.findViewById(R.id.mSelectOk).performClick();
        Calls.pause();
        RecyclerView audience = select.findViewById(R.id.rv_audience);
        Calls.row(audience, 0).performClick();
        Activity audiencePicker = StandIn.open(StandIn.startedBy(select));
        Colleagues.pick(audiencePicker, "韩梅梅");
        audiencePicker.findViewById(R.id.mSelectOk).performClick();
        // Confirming with both lists filled starts the broadcast and its screen.
        select.findViewById(R.id.tv_ok).performClick();
        return Calls.open(AgoraVideoChannelActivity.class);
    }

    @Test
    public void videoBroadcastGridCameraMicHandUpApplyAndHostManagement() throws Exception {
        signIn(true);
        // Two more colleagues: one joins as audience, the other later applies to join.
        String[] han = Calls.colleague(standIn, "韩梅梅", "13900000012");
        String[] zhang = Calls.colleague(standIn, "张伟", "13900000013");
        Calls.connect(standIn);
        AgoraVideoChannelActivity call = startBroadcast(han);
        String channelId = ChannelManager.getInstance().getSessionId();
        JsonObject broadcast = standIn.server().find("agoraChannels", "id", channelId);
        // A broadcast channel has type 2; its guests' principal rows have type 0 and audience rows
        // type 1.
        assertEquals("2", StandInServer.str(broadcast, "type"));
        assertEquals("0", StandInServer.str(principal(channelId, li[0]), "type"));
        assertEquals("1", StandInServer.str(principal(channelId, han[0]), "type"));

        // Both answer on their phones.
        Calls.api(standIn, li, "PUT", "agora/broadcast/accept", "{\"channelId\":\"" + channelId + "\"}");
        Calls.api(standIn, han, "PUT", "agora/broadcast/accept", "{\"channelId\":\"" + channelId + "\"}");
        // Both accept through the API; the screen counts one joined guest and one joined audience
        // member.
        StandIn.await("both joined", () -> ChannelManager.getInstance().countJoinedGuests() == 1
                && ChannelManager.getInstance().countJoinedAudiences() == 1);
        // The member counter must equal the string resource formatted with these counts.
        assertEquals(call.getString(R.string.agora_video_number, 1, 1, 1, 1),
                ((TextView) call.findViewById(R.id.tv_user_number)).getText().toString());

        // Camera and microphone of the host.
        call.findViewById(R.id.layout_agora_mute).performClick();
        // Mute shows up in ChannelManager's record of this user, not only in the button.
        assertTrue(ChannelManager.getInstance().getSelfUser().isMuteAudio());
        Calls.pause();
        call.findViewById(R.id.layout_agora_close_camera).performClick();
        assertTrue(call.findViewById(R.id.layout_agora_close_camera).isSelected());
        // Closing the camera selects the button and turns its label into the open-camera string.
        assertEquals(call.getString(R.string.agora_open_camera), ((TextView) call.findViewById(R.id.tv_close_camera)).getText().toString());

        // 韩梅梅 raises her hand; the host lets her speak from the hand-up list.
        Calls.api(standIn, han, "GET", "agora/broadcast/hand_up?channelId=" + channelId + "&handUp=true", null);
        TextView hands = call.findViewById(R.id.tv_hand_up_list);
        // The banner counts pending hands; it is awaited because the push arrives asynchronously.
        StandIn.await("the raised hand", () -> "点击处理1条举手申请".equals(hands.getText().toString()));
        Calls.pause();
        hands.performClick();
        StandIn.await("the hand-up list", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.pelvara.app.oa.agora.view.VideoHandUpDialog);
        RecyclerView handList = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.rv_hands);
        // Accepting the first raised hand sends changeRoles, which turns her principal type from
        // audience 1 to guest 0.
        Calls.row(handList, 0).findViewById(R.id.accept).performClick();
        StandIn.await("roles changed", () -> standIn.server().lastCall("PUT", "agora/broadcast/changeRoles") != null);
        assertEquals("0", StandInServer.str(principal(channelId, han[0]), "type"));
        StandIn.await("韩梅梅 a guest", () -> ChannelManager.getInstance().isGuest(Long.parseLong(han[0])));

        // 张伟 asks to join; the host takes him into the audience.
        Calls.api(standIn, zhang, "PUT", "agora/broadcast/apply", "{\"channelId\":\"" + channelId + "\"}");
        TextView applies = call.findViewById(R.id.tv_join_channel);
        // The banner text is checked by its suffix only.
        StandIn.await("the application", () -> applies.getText().toString().endsWith("申请加入会议"));
        Calls.pause();
        applies.performClick();
        StandIn.await("the application list", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.pelvara.app.oa.agora.view.VideoApplyDialog);
        RecyclerView applyList = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.rv_apply);
        // The audience button in the first application lets the applicant in as audience: his
        // principal status becomes 1 and he gets a dispatch push.
        Calls.row(applyList, 0).findViewById(R.id.tv_audience).performClick();
        StandIn.await("张伟 let in", () -> "1".equals(StandInServer.str(principal(channelId, zhang[0]), "status")));
        assertEquals("[vchat/broadcast/dispatch]", Calls.pushed(standIn, zhang[0]).toString());

        // The host's management screen moves 李雷 to the audience.
        Calls.pause();
        call.findViewById(R.id.layout_agora_manager).performClick();
        // The manager screen is opened from the call and its member list must not be empty.
        AgoraManagerActivity manager = (AgoraManagerActivity) StandIn.open(StandIn.startedBy(call));
        RecyclerView members = manager.findViewById(R.id.recycler);
        assertTrue(members.getAdapter().getItemCount() > 0);
        // The move itself calls ChannelManager directly with the manager screen as context, not
        // through a row of the list.
        ChannelManager.getInstance().checkAndInviteAudience(manager, Long.parseLong(li[0]));
        // His principal type turning to 1 shows he is now audience.
        StandIn.await("李雷 in the audience", () -> "1".equals(StandInServer.str(principal(channelId, li[0]), "type")));
    }

    @Test
    public void aBroadcastStartedDuringAVoiceCallHangsTheVoiceCallUpFirst() throws Exception {
        signIn(true);
        String[] han = Calls.colleague(standIn, "韩梅梅", "13900000012");
        // No Calls.connect here: the voice call is only needed as the call in progress.
        startAudioCall();
        String voice = ChannelManager.getInstance().getSessionId();
        AgoraSelectContactActivity select = (AgoraSelectContactActivity) StandIn.open(Calls.link("wbg://vchat/video/new"));
        Calls.row((RecyclerView) select.findViewById(R.id.rv_guest), 0).performClick();
        Activity picker = StandIn.open(StandIn.startedBy(select));
        Colleagues.pick(picker, "韩梅梅");
        picker.findViewById(R.id.mSelectOk).performClick();
        Calls.pause();
        // Starting the broadcast while the voice call is on raises the hang-up prompt.
        select.findViewById(R.id.tv_ok).performClick();
        // "当前有对话正在进行 是否挂断?": the user hangs the voice call up.
        Calls.answer(DialogAction.POSITIVE);
        Calls.open(AgoraVideoChannelActivity.class);
        assertEquals("4", StandInServer.str(standIn.server().find("agoraChannels", "id", voice), "status"));
        assertEquals("2", StandInServer.str(standIn.server().find("agoraChannels", "id", ChannelManager.getInstance().getSessionId()), "type"));
    }

    @Test
    public void aMinimizedCallFloatsAndKeepsItsNotification() throws Exception {
        signIn(true);
        String[] han = Calls.colleague(standIn, "韩梅梅", "13900000012");
        AgoraVideoChannelActivity call = startBroadcast(han);
        // Overlay permission is granted before minimizing, since the floating window shows only
        // after the click.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);

        call.findViewById(R.id.iv_audio_minimize).performClick();
        FloatingWindowManager windows = FloatingWindowManager.getInstance();
        // FloatingWindowManager and BaseFloatingWindow expose no getter for these, so the window
        // and its view are read from their private fields.
        java.lang.reflect.Field field = FloatingWindowManager.class.getDeclaredField("floatingWindow");
        field.setAccessible(true);
        com.pelvara.app.oa.agora.view.ConferenceFloatingWindow window = (com.pelvara.app.oa.agora.view.ConferenceFloatingWindow) field.get(windows);
        assertTrue(window.isShowing());
        java.lang.reflect.Field view = com.pelvara.design.view.BaseFloatingWindow.class.getDeclaredField("contentView");
        view.setAccessible(true);
        android.view.View content = (android.view.View) view.get(window);
        NotificationManager notifications = (NotificationManager) App.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification, titled with the call-duration label.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertEquals("通话时长", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle().toString());
        // The call goes on behind the window.
        assertEquals(2, ChannelManager.getInstance().getCallState());
        // Minimizing keeps the call running: call state 2, the RTC connection active and the call
        // screen not finishing.
        assertTrue(ChannelManager.getInstance().isRtcActive());
        assertFalse(call.isFinishing());
        // The window shows how long the call has gone on, as the notification does.
        TextView status = content.findViewById(R.id.tv_floating_text);
        // One second of main-looper time lets the timer tick, after which the text has the
        // hh:mm:ss form.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(status.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));

        // A tap on the window brings the call back and puts the window and notification away.
        long now = android.os.SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart count as a tap on the window's content.
        content.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        content.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        assertFalse(window.isShowing());
        // The tap starts the call screen again; Calls.started returns that intent.
        android.content.Intent back = Calls.started(AgoraVideoChannelActivity.class);
        assertEquals(AgoraVideoChannelActivity.class.getName(), back.getComponent().getClassName());
        // The intent is handed to the existing call screen, which is what removes the
        // notification.
        new android.app.Instrumentation().callActivityOnNewIntent(call, back);
        StandIn.await("the notification put away", () -> shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void recordDetailRejoinsAndCallsAgainAndTheSummaryShowsTheCall() throws Exception {
        signIn(true);
        // 李雷 called this user; he left the call while it goes on.
        Calls.api(standIn, li, "POST", "agora/create", "{\"action\":\"0\",\"sessionType\":0,\"targetIds\":[" + Calls.me() + "]}");
        String channelId = StandInServer.str(standIn.server().table("agoraChannels").get(0), "id");

        AgoraMainActivity home = (AgoraMainActivity) StandIn.open(Calls.link("wbg://vchat/home"));
        RecyclerView voices = (RecyclerView) home.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.recycler_view);
        StandIn.await("the call", () -> voices.getAdapter().getItemCount() == 1);
        Calls.row(voices, 0).performClick();
        // Tapping the record opens its detail screen, started from the home.
        ChannelDetailActivity detail = (ChannelDetailActivity) StandIn.open(StandIn.startedBy(home));
        TextView reEnter = detail.findViewById(R.id.tv_re_enter_conference);
        // Rejoin is offered only while the call goes on; the button must be both shown and
        // enabled.
        StandIn.await("the going call", () -> reEnter.isShown() && reEnter.isEnabled());

        // Rejoin: answering from the record puts this user into the call.
        reEnter.performClick();
        // Rejoining asks for confirmation first; answering positive joins the call, so this user's
        // principal status becomes 3.
        Calls.answer(DialogAction.POSITIVE);
        AgoraAudioChannelActivity call = Calls.open(AgoraAudioChannelActivity.class);
        assertEquals("3", StandInServer.str(principal(channelId, Calls.me()), "status"));

        // Leaving shows the summary: host, time in the call.
        call.findViewById(R.id.tv_audio_hang_up).performClick();
        Calls.answer(DialogAction.POSITIVE);
        ChannelFinishActivity summary = Calls.open(ChannelFinishActivity.class);
        StandIn.await("the host", () -> ((TextView) summary.findViewById(R.id.tv_owner_name)).getText().toString().contains("李雷"));
        // The time text must contain the hours unit.
        assertTrue(((TextView) summary.findViewById(R.id.conference_time)).getText().toString().contains("小时"));

        // Call again: the same people are picked anew.
        Calls.api(standIn, li, "PUT", "agora/hangout", "{\"sessionId\":\"" + channelId + "\"}");
        // The detail screen is opened directly with a hand-built record instead of through the
        // home list.
        ChannelDetailActivity ended = (ChannelDetailActivity) StandIn.open(new android.content.Intent(App.context, ChannelDetailActivity.class)
                .putExtra("AudioChannelList", detailOf(channelId)));
        StandIn.await("the ended call", () -> ended.findViewById(R.id.layout_conference_done).isShown());
        ended.findViewById(R.integer.agora_record_recreate).performClick();
        // Calling again asks first, then opens the contact picker with the same people to be
        // picked anew.
        Calls.answer(DialogAction.POSITIVE);
        Activity picker = StandIn.open(StandIn.startedBy(ended));
        assertTrue(picker instanceof ContactBookActivity);
    }

    private com.pelvara.app.oa.agora.model.AudioChannelList detailOf(String channelId) {
        // The record the detail screen reads from the AudioChannelList extra: the channel, the
        // colleague as its creator and type 0.
        com.pelvara.app.oa.agora.model.AudioChannelList record = new com.pelvara.app.oa.agora.model.AudioChannelList();
        record.channelId = channelId;
        record.createdById = Long.parseLong(li[0]);
        record.type = 0;
        return record;
    }

    private JsonObject principal(String channelId, String userId) {
        // Scans all principal rows of the channel and returns the first whose principalId matches,
        // or null when there is none.
        for (JsonObject p : standIn.server().findAll("agoraPrincipals", "channelId", channelId)) {
            if (userId.equals(StandInServer.str(p, "principalId"))) {
                return p;
            }
        }
        return null;
    }
}
