/*
 * Runs group audio calls and video broadcasts as one singleton shared by the whole process. It
 * creates, accepts and leaves sessions through REST calls and joins the Agora channel. It also
 * holds the guest and audience maps, the current speaker and the call state. Input comes from
 * three places: screens calling methods such as startNewCall or hangUp, server pushes routed
 * through dispatchPush, and Agora engine callbacks, because this instance is the engine's event
 * handler. Each input updates the shared fields and then posts an EventBus event for the screens.
 * A new call runs through startNewCall or startCallTo, contact selection, startCall, the status
 * checks, createSession, joinChannel and openChannelActivity. Ending a call goes from hangUp
 * through onLeaveChannel to hangUpCall, whose response runs resetConference; joinRtcChannel and
 * startHeartbeat are public entry points that this class never calls itself.
 */
package com.pelvara.app.oa.agora;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.activity.AgoraAudioChannelActivity;
import com.pelvara.app.oa.agora.activity.AgoraConfirmContactActivity;
import com.pelvara.app.oa.agora.activity.AgoraInviteActivity;
import com.pelvara.app.oa.agora.activity.AgoraSelectContactActivity;
import com.pelvara.app.oa.agora.activity.AgoraVideoChannelActivity;
import com.pelvara.app.oa.agora.event.ApplyEvent;
import com.pelvara.app.oa.agora.event.FirstRemoteVideoDecodedEvent;
import com.pelvara.app.oa.agora.event.HandUpDownEvent;
import com.pelvara.app.oa.agora.event.LeaveChannelEvent;
import com.pelvara.app.oa.agora.event.PermittedEvent;
import com.pelvara.app.oa.agora.event.PhoneStatusEvent;
import com.pelvara.app.oa.agora.event.QualityEvent;
import com.pelvara.app.oa.agora.event.RoleChangeEvent;
import com.pelvara.app.oa.agora.event.RtcStatsEvent;
import com.pelvara.app.oa.agora.event.UserJoinedEvent;
import com.pelvara.app.oa.agora.event.UserMuteAudioEvent;
import com.pelvara.app.oa.agora.event.UserMuteVideoEvent;
import com.pelvara.app.oa.agora.event.UserPreJoinEvent;
import com.pelvara.app.oa.agora.event.UserRemoveEvent;
import com.pelvara.app.oa.agora.event.VolumeEvent;
import com.pelvara.app.oa.agora.model.AgoraUser;
import com.pelvara.app.oa.agora.model.AudioChannelInfo;
import com.pelvara.app.oa.agora.model.AudioDataInfo;
import com.pelvara.app.oa.agora.model.AudioPushInfo;
import com.pelvara.app.oa.agora.model.HeartbeatInfo;
import com.pelvara.app.oa.agora.model.Principal;
import com.pelvara.app.oa.agora.model.UserStatus;
import com.pelvara.app.oa.agora.model.VideoChannelInfo;
import com.pelvara.app.oa.agora.model.VideoCreateRequest;
import com.pelvara.app.oa.agora.model.VideoDataInfo;
import com.pelvara.app.oa.agora.model.VideoDataResponse;
import com.pelvara.app.oa.agora.service.PhoneStatusService;
import com.pelvara.app.oa.agora.utils.AgoraUtils;
import com.pelvara.app.oa.agora.utils.CallingNotificationManager;
import com.pelvara.app.oa.agora.utils.FloatingWindowManager;
import com.pelvara.app.oa.app.MQTTAction;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.Profile;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.net.request.PostRequest;
import com.pelvara.lib.sdk.net.request.PutRequest;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.UserObj;

import de.greenrobot.event.EventBus;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import okhttp3.Headers;

/**
 * Extends IRtcEngineEventHandler so that joinRtcChannel can pass this same object to
 * RtcEngine.create. Every engine callback at the bottom of the class therefore reads and writes
 * the singleton's fields directly.
 */
public class ChannelManager extends IRtcEngineEventHandler {
    private static final String logTag = "ChannelManager";

    private RtcEngine rtcEngine = null;

    /**
     * Set by joinChannel, prepareAcceptCall, prepareAudioInvite, prepareVideoInvite, startNewCall
     * and startCallTo. joinRtcChannel returns -1 while it is null, and openChannelActivity and
     * initFloatingWindow start services and screens from it.
     */
    private Context context; // App Context

    /**
     * Stored by every hangUp call and read later by the asynchronous response handlers in
     * hangUpCall. It is never cleared after use, so a later hangUpCall reports to whatever
     * callback the last hangUp stored, including null.
     */
    private Callback callback = null;

    /**
     * A cancelled java.util.Timer refuses new tasks, so resetConference replaces both timers with
     * fresh instances instead of reusing them. heartbeatTimer carries HeartBeatTask. scheduleTimer
     * is only cancelled and replaced here.
     */
    private Timer scheduleTimer, heartbeatTimer;

    /**
     * Records how the current flow began: 1 is startNewCall, 2 is startGroupCall, 3 is an incoming
     * invitation or acceptance, and 4 is startCallTo. dispatchCreate, checkUserStatus,
     * handleExistingCall and selectContacts branch on it, and resetState leaves it untouched.
     */
    private int sceneType;

    /**
     * 0 selects the audio endpoints and the audio-only engine setup. Any other value selects the
     * broadcast endpoints and video setup; prepareVideoInvite uses 2.
     */
    private int sessionType;

    /**
     * 1 when this device created the session through createSession, 2 when it joined by accepting.
     * resetState sets it back to 2.
     */
    private int joinType;

    /**
     * 3 at construction and after every resetState. prepareAudioInvite and prepareVideoInvite set
     * 1 while an invitation rings, and openChannelActivity sets 2. dispatchPush treats a matching
     * session with state 2 as the call in progress and lets new invitations ring only in state 3.
     */
    private int callState;

    private String appId;

    /**
     * resetState sets this to 0, so every flow start reads the signed-in user id from Account
     * again before using it.
     */
    private long selfId;

    /**
     * Comes from the channel info in applyAudioChannelInfo or applyVideoChannelInfo, or equals
     * selfId after initSelfAsCreator. Offline handling, speaker fallback and the guest counts
     * treat this id specially.
     */
    private long creatorId;

    /**
     * Server clock minus SystemClock.elapsedRealtime, measured from the Date header in
     * joinChannel. Adding it back to elapsedRealtime gives server-aligned epoch milliseconds that
     * do not move when the device clock is changed. Example: a server time of 1000000 ms read at
     * elapsedRealtime 5000 gives an offset of 995000.
     */
    private long timeOffset;

    private long channelCreatedAt;

    /**
     * The audio session id, or the broadcast channel id for video. It keys talkStartTimes and
     * lastActiveTimes and is compared with the id of every push in dispatchPush.
     */
    private String sessionId;

    /**
     * Written only by keepActiveSession. handleExistingCall copies it back into sessionId so that
     * the hang-up of the old call names the right session.
     */
    private String activeSessionId;

    private int activeSessionType;

    /**
     * setCurrentSpeaker, removeGuest, applyVideoChannelInfo and applyRoleChanges all move the
     * speaker. Each move stores the previous id in lastSpeakerId and rebuilds currentUser from the
     * previous speaker's entry, or creates a bare AgoraUser when that entry is missing.
     */
    private long currentSpeakerId;

    private long lastSpeakerId;

    private AgoraUser currentUser;

    /**
     * LinkedHashMaps keyed by user id, so iteration follows insertion order and screens see a
     * stable guest order. setCurrentSpeaker swaps positions by replacing guestUsers with a new
     * map. The role-change code moves an entry from one map to the other rather than keeping it in
     * both.
     */
    private Map<Long, AgoraUser> guestUsers, audienceUsers;

    /**
     * Keyed by session id, with server-aligned millisecond values. startHeartbeat seeds both maps,
     * each heartbeat updates lastActiveTimes, hangUpCall reads both to report durations, and
     * onUserJoined reads the start time.
     */
    private Map<String, Long> talkStartTimes, lastActiveTimes;

    /**
     * Main-looper handler used for the delayed channel-ended post in onUserOffline. Several paths
     * call removeCallbacksAndMessages(null), which drops every post still pending on it.
     */
    private Handler mainHandler;

    private CallingNotificationManager callingNotificationManager;

    /**
     * Registering with EventBus lets onEventMainThread receive PhoneStatusEvent. The singleton is
     * never unregistered. Fields start with callState 3 and the signed-in user as self and
     * speaker, and every flow start sets them again.
     */
    private ChannelManager() {
        EventBus.getDefault().register(this);
        scheduleTimer = new Timer();
        heartbeatTimer = new Timer();
        guestUsers = new LinkedHashMap<>();
        audienceUsers = new LinkedHashMap<>();
        talkStartTimes = new HashMap<>();
        lastActiveTimes = new HashMap<>();
        mainHandler = new Handler(Looper.getMainLooper());
        callState = 3;
        selfId = StringUtils.toLong(Account.getInstance().getUserId());
        currentSpeakerId = selfId;
        lastSpeakerId = selfId;
        currentUser = new AgoraUser(selfId);
        appId = "YOUR_AGORA_APP_ID";
    }

    /**
     * The holder class is initialised, and the single instance built, the first time this method
     * runs.
     */
    public static ChannelManager getInstance() {
        return ChannelManagerHolder.instance;
    }

    private static class ChannelManagerHolder {
        private static final ChannelManager instance = new ChannelManager();
    }

    /**
     * Runs on the heartbeat timer's thread every 15 seconds. Each beat sends one JSON message over
     * MQTT to "messages/tunnel" with the tenant, user, session, device label, a random uuid, the
     * server-aligned time and the seconds since the previous beat. The type is "1" for audio
     * sessions and "2" otherwise.
     */
    private class HeartBeatTask extends TimerTask {
        @Override
        public void run() {
            long millis = SystemClock.elapsedRealtime() + timeOffset;
            HeartbeatInfo.HeartbeatContent content = new HeartbeatInfo.HeartbeatContent();
            content.tenantId = StringUtils.toLong(Account.getInstance().getOrganizationId());
            content.userId = StringUtils.toLong(Account.getInstance().getUserId());
            if (sessionType == 0) {
                content.type = "1";
            } else {
                content.type = "2";
            }
            content.sessionId = sessionId;
            content.device = AgoraUtils.getDeviceLabel();
            content.uuid = UUID.randomUUID().toString();
            content.millis = millis;
            // Gap since the previous beat in whole seconds. A gap of 15400 ms gives 15.4, which
            // rounds to 15. With no stored entry the gap is 0.
            Long lastActive = lastActiveTimes.get(sessionId);
            if (lastActive == null) {
                lastActive = 0L;
            } else {
                lastActive = (long) Math.round((millis - lastActive) / 1000.0f);
            }
            // Caps the reported gap at one period: a 40000 ms pause gives 40 seconds, which is
            // sent as 15.
            content.afterLast = Math.min(lastActive, 15L);
            final HeartbeatInfo info = new HeartbeatInfo();
            info.action = "agora.scale_" + SecurePref.getInstance().getUid();
            info.content = content;
            String jsonString = Convert.toJson(info);
            MQTTAction.getMQTTActionInstance().sendAgoraMessage("messages/tunnel", jsonString);
            // Stored after sending so the next beat, and hangUpCall's afterLast, measure from this
            // beat.
            lastActiveTimes.put(sessionId, millis);
        }
    }

    /**
     * Seeds both time maps with the current server-aligned time. This makes the first beat's gap
     * about 0 and gives onUserJoined and hangUpCall a start time. The task starts at once and
     * repeats every 15000 ms. Each call adds another task to the same timer until resetConference
     * cancels it.
     */
    public void startHeartbeat() {
        PelvaraLog.log(logTag, "runMessageService");
        long millis = SystemClock.elapsedRealtime() + timeOffset;
        talkStartTimes.put(sessionId, millis);
        lastActiveTimes.put(sessionId, millis);
        heartbeatTimer.scheduleAtFixedRate(new HeartBeatTask(), 0, 15 * 1000);
    }

    /**
     * Only updates an entry that already exists, looking in guests first, by setting status 3 and
     * the join time. An id in neither map is not added, but UserJoinedEvent is posted anyway. It
     * runs for the local Agora join and for accept pushes.
     */
    private void markUserJoined(long uid) {
        AgoraUser guestUser = guestUsers.get(uid);
        AgoraUser audienceUser = audienceUsers.get(uid);
        if (guestUser != null) {
            guestUser.setStatus(3);
            guestUser.setJoinTime(System.currentTimeMillis());
        } else if (audienceUser != null) {
            audienceUser.setStatus(3);
            audienceUser.setJoinTime(System.currentTimeMillis());
        }
        UserJoinedEvent event = new UserJoinedEvent(uid);
        EventBus.getDefault().post(event);
    }

    /**
     * Unlike markUserJoined, creates a guest entry with status 3 when the id is unknown. It looks
     * only at guestUsers, so an id held only in audienceUsers also gets a new guest entry. Called
     * on the main thread from onUserJoined.
     */
    private void addJoinedGuest(long uid) {
        AgoraUser joinedGuest = guestUsers.get(uid);
        if (joinedGuest != null) {
            joinedGuest.setStatus(3);
            joinedGuest.setJoinTime(System.currentTimeMillis());
        } else {
            joinedGuest = new AgoraUser(uid);
            joinedGuest.setStatus(3);
            joinedGuest.setJoinTime(System.currentTimeMillis());
            guestUsers.put(uid, joinedGuest);
        }
        UserJoinedEvent event = new UserJoinedEvent(uid);
        EventBus.getDefault().post(event);
    }

    /**
     * Returns the removed entry or null. When the removed id was the current speaker, the speaker
     * falls back to the creator if self is in the audience, and to self otherwise. Example: self
     * 10 is a guest, creator 1, speaker 7; removeGuest(7) leaves lastSpeakerId 7, currentUser
     * built from user 7, and speaker 10.
     */
    private AgoraUser removeGuest(long uid) {
        AgoraUser removed = guestUsers.remove(uid);
        if (uid == currentSpeakerId) {
            lastSpeakerId = currentSpeakerId;
            if (removed != null) {
                currentUser = removed.build();
            }
            if (isAudience(selfId)) {
                currentSpeakerId = creatorId;
            } else {
                currentSpeakerId = selfId;
            }
        }
        return removed;
    }

    private AgoraUser removeAudience(long uid) {
        return audienceUsers.remove(uid);
    }

    /**
     * Applies removeGuest one id at a time, so the speaker fallback runs for any id in the list
     * that is the current speaker.
     */
    private void removeGuests(List<Long> uids) {
        for (Long uid : uids) {
            removeGuest(uid);
        }
    }

    private void removeAudiences(List<Long> uids) {
        for (Long uid : uids) {
            removeAudience(uid);
        }
    }

    /**
     * Puts the id into the given map with status 1 and a time of 60. An existing entry keeps its
     * other fields. A new entry goes to the end of the map's order.
     */
    private void markPendingInvite(Map<Long, AgoraUser> m, long uid) {
        AgoraUser invitedUser = m.get(uid);
        Integer timeout = 60;
        if (invitedUser != null) {
            invitedUser.setStatus(1);
            invitedUser.setTime(timeout);
        } else {
            invitedUser = new AgoraUser(uid);
            invitedUser.setStatus(1);
            invitedUser.setTime(timeout);
            m.put(uid, invitedUser);
        }
    }

    /**
     * Marks each target of an audio invitation as a pending guest and posts UserPreJoinEvent with
     * the same list. A null or empty target list does nothing. It is synchronized with the other
     * pre-join methods and the synchronized engine callbacks.
     */
    public synchronized void preJoinAudio(final AudioDataInfo info) {
        PelvaraLog.log(logTag, "onUserPreJoined " + info);
        List<Long> uids = info.targetIds;
        if (uids == null || uids.size() == 0) {
            return;
        }
        for (long uid : uids) {
            markPendingInvite(guestUsers, uid);
        }
        UserPreJoinEvent event = new UserPreJoinEvent(uids);
        EventBus.getDefault().post(event);
    }

    /**
     * Posts ApplyEvent with code 0 for the applying principal and leaves the maps untouched.
     */
    public void pushApply(final VideoDataInfo info) {
        final long uid = info.principalId;
        PelvaraLog.log(logTag, "pushApply " + uid);
        ApplyEvent event = new ApplyEvent(uid, 0);
        EventBus.getDefault().post(event);
    }

    /**
     * Posts ApplyEvent with code 2 for the channel's creator rather than for the principal.
     */
    public void pushDispatch(final VideoDataInfo info) {
        PelvaraLog.log(logTag, "pushDispatch");
        final ApplyEvent event = new ApplyEvent(info.channelCreator, 2);
        EventBus.getDefault().post(event);
    }

    /**
     * Removes self from both maps, which can move the speaker through removeGuest. It then posts
     * UserRemoveEvent with code 12 and the self flag set. No request is sent from here.
     */
    public void pushUserArrears() {
        PelvaraLog.log(logTag, "pushUserArrears");
        removeGuest(selfId);
        removeAudience(selfId);
        final UserRemoveEvent event = new UserRemoveEvent(selfId, 12, true);
        EventBus.getDefault().post(event);
    }

    /**
     * A hang-up by the creator drops pending main-handler posts, including a delayed channel-ended
     * post, and reports code 4 at once. Anyone else is handled like an Agora quit through
     * onUserOffline with reason 0, using the int form of the id that Agora uses.
     */
    public void pushUserHangout(final VideoDataInfo info) {
        final long uid = info.principalId;
        PelvaraLog.log(logTag, "pushUserHangout " + uid);
        if (uid == creatorId) {
            mainHandler.removeCallbacksAndMessages(null);
            pushOwnerHangout(uid);
        } else {
            onUserOffline((int) uid, 0);
        }
    }

    /**
     * Marks the accepting user as joined if they already hold an entry; markUserJoined posts the
     * event either way.
     */
    public void pushUserAccept(final VideoDataInfo info) {
        long uid = info.principalId;
        PelvaraLog.log(logTag, "pushUserAccept " + uid);
        markUserJoined(uid);
    }

    /**
     * Audio refusal removes the guest entry, with speaker fallback, and posts UserRemoveEvent with
     * code 2 and the self flag clear.
     */
    public void pushUserRefuse(final AudioPushInfo info) {
        long uid = info.principalId;
        PelvaraLog.log(logTag, "pushUserRefuse " + uid);
        removeGuest(uid);
        UserRemoveEvent event = new UserRemoveEvent(uid, 2, false);
        EventBus.getDefault().post(event);
    }

    /**
     * In a broadcast a refusing guest keeps its entry with status 2, while a refusing audience
     * member is removed. An id in neither map posts nothing.
     */
    public void pushUserRefuseVideo(final VideoDataInfo info) {
        long uid = info.principalId;
        PelvaraLog.log(logTag, "pushUserRefuse " + uid);
        if (guestUsers.containsKey(uid)) {
            guestUsers.get(uid).setStatus(2);
            UserRemoveEvent event = new UserRemoveEvent(uid, 2, false);
            EventBus.getDefault().post(event);
        } else if (audienceUsers.containsKey(uid)) {
            removeAudience(uid);
            UserRemoveEvent event = new UserRemoveEvent(uid, 2, false);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Only audience entries can raise a hand. The change is applied only when it is self's own
     * hand or self is the creator; other devices ignore it. Code 0 marks a raised hand.
     */
    public void pushUserHandUp(final VideoDataInfo info) {
        long uid = info.principalId;
        PelvaraLog.log(logTag, "pushUserHandUp " + uid);
        AgoraUser handUpAudience = audienceUsers.get(uid);
        if (handUpAudience != null && (uid == selfId || selfId == creatorId)) {
            handUpAudience.setHandUp(true);
            HandUpDownEvent event = new HandUpDownEvent(uid, 0);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Lowers the hand under the same self-or-creator rule and posts code 2 when the request was
     * agreed and 1 when it was only lowered.
     */
    public void pushUserHandDown(final VideoDataInfo info, boolean isAgree) {
        long uid = info.principalId;
        PelvaraLog.log(logTag, "pushUserHandDown " + uid);
        AgoraUser handDownUser = audienceUsers.get(uid);
        if (handDownUser != null && (uid == selfId || selfId == creatorId)) {
            handDownUser.setHandUp(false);
            if (isAgree) {
                HandUpDownEvent event = new HandUpDownEvent(uid, 2);
                EventBus.getDefault().post(event);
            } else {
                HandUpDownEvent event = new HandUpDownEvent(uid, 1);
                EventBus.getDefault().post(event);
            }
        }
    }

    /**
     * When self is among the targets nothing is removed locally, and the event carries the whole
     * list with the self flag set. Otherwise the targets leave the guest map and the flag is
     * clear. Both cases use code 5; null or empty lists do nothing.
     */
    public void pushUserKickOut(final AudioDataInfo info) {
        List<Long> userIds = info.targetIds;
        PelvaraLog.log(logTag, "pushUserKickOut " + userIds);
        if (userIds == null || userIds.size() == 0) {
            return;
        }
        if (userIds.contains(selfId)) {
            final UserRemoveEvent event = new UserRemoveEvent(userIds, 5, true);
            EventBus.getDefault().post(event);
        } else {
            removeGuests(userIds);
            final UserRemoveEvent event = new UserRemoveEvent(userIds, 5, false);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Same rule as the audio kick-out, except that for other users the ids are also removed from
     * audienceUsers.
     */
    public void pushUserKickOutVideo(final VideoDataInfo info) {
        List<Long> userIds = info.targetIds;
        PelvaraLog.log(logTag, "pushUserKickOut " + userIds);
        if (userIds == null || userIds.size() == 0) {
            return;
        }
        if (userIds.contains(selfId)) {
            final UserRemoveEvent event = new UserRemoveEvent(userIds, 5, true);
            EventBus.getDefault().post(event);
        } else {
            removeGuests(userIds);
            removeAudiences(userIds);
            final UserRemoveEvent event = new UserRemoveEvent(userIds, 5, false);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Acts only when self is a target. It stops publishing local audio and marks self's entry
     * muted, so getSelfUser must find self in one of the maps. Nothing here unmutes.
     */
    public void pushUserMute(final AudioDataInfo info) {
        PelvaraLog.log(logTag, "pushUserMute");
        if (info.targetIds.contains(selfId)) {
            muteLocalAudio(true);
            AgoraUser self = getSelfUser();
            self.setMuteAudio(true);
            UserMuteAudioEvent event = new UserMuteAudioEvent(selfId);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Same as pushUserMute but only while self holds a guest entry; an audience-only self ignores
     * the push.
     */
    public void pushUserMuteVideo(final VideoDataInfo info) {
        PelvaraLog.log(logTag, "pushUserMute");
        if (info.targetIds.contains(selfId) && isGuest(selfId)) {
            muteLocalAudio(true);
            AgoraUser self = getSelfUser();
            self.setMuteAudio(true);
            UserMuteAudioEvent event = new UserMuteAudioEvent(selfId);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Removes the listed guests and posts code 6; the self flag is set when self is in the list.
     * kickOutUsers also routes here when hangUpTimeout is true. Null or empty lists do nothing.
     */
    public void pushUserTimeOut(List<Long> userIds) {
        PelvaraLog.log(logTag, "pushUserTimeOut " + userIds);
        if (userIds == null || userIds.size() == 0) {
            return;
        }
        removeGuests(userIds);
        boolean isCurrentModified = userIds.contains(selfId);
        final UserRemoveEvent event = new UserRemoveEvent(userIds, 6, isCurrentModified);
        EventBus.getDefault().post(event);
    }

    /**
     * Copies the creator and creation time and adds principals to guestUsers on top of existing
     * entries, without clearing the map first as the video version does. It returns false, after
     * resetState, when self is listed with status 7 or 5.
     */
    private boolean applyAudioChannelInfo(AudioChannelInfo info) {
        Principal channel = info.channel;
        creatorId = channel.createdById;
        channelCreatedAt = channel.createdAt;
        List<Principal> list = info.principals;
        return addPrincipals(list, guestUsers, false);
    }

    /**
     * Rebuilds both maps from scratch. The creator goes in first, so it leads the guest order,
     * followed by guests and then audience. The creator is added with addPrincipal directly, so
     * the self status check does not apply to it. A false return means resetState has already
     * cleared everything.
     */
    private boolean applyVideoChannelInfo(VideoChannelInfo info) {
        Principal broadcastInfo = info.broadcastInfo;
        creatorId = broadcastInfo.createdById;
        channelCreatedAt = broadcastInfo.createdAt;
        Principal creator = info.creator;
        List<Principal> pGuest = info.guest;
        List<Principal> pAudience = info.audience;
        guestUsers.clear();
        audienceUsers.clear();
        addPrincipal(creator, guestUsers, true);
        if (!addPrincipals(pGuest, guestUsers, true)) {
            return false;
        }
        if (!addPrincipals(pAudience, audienceUsers, false)) {
            return false;
        }
        // joinChannel made self the speaker. If self is not a guest, for example an audience
        // member, the speaker falls back to the creator and currentUser is built from self's
        // audience entry.
        if (!guestUsers.containsKey(currentSpeakerId)) {
            lastSpeakerId = currentSpeakerId;
            if (audienceUsers.containsKey(currentSpeakerId)) {
                currentUser = audienceUsers.get(currentSpeakerId).build();
            } else {
                currentUser = new AgoraUser(lastSpeakerId);
            }
            currentSpeakerId = creatorId;
        }
        return true;
    }

    /**
     * Stops at the first principal that is self with status 7 or 5 and calls resetState. That also
     * clears entries added earlier in the loop, and the method returns false so joinChannel opens
     * no screen.
     */
    private boolean addPrincipals(List<Principal> principals, Map<Long, AgoraUser> target,
                                  boolean isGuest) {
        for (Principal principal : principals) {
            if (principal.principalId == selfId && (principal.status == 7
                    || principal.status == 5)) {
                resetState();
                return false;
            }
            addPrincipal(principal, target, isGuest);
        }
        return true;
    }

    /**
     * Keeps only principals whose status passes AgoraUser's guest or audience check for the target
     * map. The join time is copied from p.start, and video starts marked muted until
     * onUserMuteVideo reports otherwise.
     */
    private void addPrincipal(Principal p, Map<Long, AgoraUser> target, boolean isGuest) {
        if (isGuest ? AgoraUser.isGuestInChannel(p.status) : AgoraUser.isAudienceInChannel(p.status)) {
            AgoraUser user = new AgoraUser(p.principalId, p.status);
            user.setJoinTime(p.start);
            user.setMuteVideo(true);
            target.put(p.principalId, user);
        }
    }

    /**
     * Posts code 13 with the self flag set. onUserOffline schedules this 30 seconds after the
     * creator drops out of the channel.
     */
    public void pushChannelEnded(long principalId) {
        PelvaraLog.log(logTag, "pushOwnerHangout");
        final UserRemoveEvent event = new UserRemoveEvent(principalId, 13, true);
        EventBus.getDefault().post(event);
    }

    /**
     * Posts code 4 with the self flag set, reporting that the creator hung up.
     */
    public void pushOwnerHangout(long principalId) {
        PelvaraLog.log(logTag, "pushOwnerHangout");
        final UserRemoveEvent event = new UserRemoveEvent(principalId, 4, true);
        EventBus.getDefault().post(event);
    }

    /**
     * Fetches the profile again, stores it in Account and posts whether Agora is enabled for it. A
     * null profile posts nothing. No onError override is given, so failures follow the callback
     * class's default handling.
     */
    public void pushUserPermitted() {
        PelvaraLog.log(logTag, "pushUserPermitted");
        BaseRequest request = PelvaraRestClient.get("auth/profile");
        request.tag(this);
        GetRequest getRequest = (GetRequest) request;
        getRequest.execute(new WbgResponseCallback<WbgResponse<Profile>>() {
            @Override
            public void onSuccess(WbgResponse<Profile> response) {
                Profile profile = response.data;
                if (profile != null) {
                    Account.getInstance().update(profile);
                    PermittedEvent event = new PermittedEvent(profile.isAgoraEnabled());
                    EventBus.getDefault().post(event);
                }
            }
        });
    }

    /**
     * Iterates both id lists without a null check, so callers pass non-null lists. Every id is
     * marked pending in its map before one UserPreJoinEvent carries both lists.
     */
    public synchronized void preJoinVideo(VideoDataInfo info) {
        PelvaraLog.log(logTag, "onUserPreJoined " + info);
        List<Long> guestIds = info.guestIds;
        List<Long> audienceIds = info.audienceIds;
        for (long g : guestIds) {
            markPendingInvite(guestUsers, g);
        }
        for (long g : audienceIds) {
            markPendingInvite(audienceUsers, g);
        }
        final UserPreJoinEvent event = new UserPreJoinEvent(guestIds, audienceIds);
        EventBus.getDefault().post(event);
    }

    /**
     * Marks the applicant pending in the guest or audience map and posts ApplyEvent with code 4.
     */
    public synchronized void preApplyUser(long uid, boolean isGuest) {
        PelvaraLog.log(logTag, "onUserPreApplied " + uid + " " + isGuest);
        if (isGuest) {
            markPendingInvite(guestUsers, uid);
        } else {
            markPendingInvite(audienceUsers, uid);
        }
        final ApplyEvent event = new ApplyEvent(uid, 4);
        EventBus.getDefault().post(event);
    }

    /**
     * Guests are looked up before the audience, so an id present in both maps returns its guest
     * entry.
     */
    @Nullable
    public AgoraUser getUser(long uid) {
        AgoraUser user = guestUsers.get(uid);
        if (user == null) {
            user = audienceUsers.get(uid);
        }
        return user;
    }

    public List<AgoraUser> getGuestListExceptCurrent() {
        // Delegates to AgoraUtils.valuesExcluding with the current speaker id; the creator variant
        // below passes creatorId instead.
        return AgoraUtils.valuesExcluding(guestUsers, currentSpeakerId);
    }

    public List<AgoraUser> getGuestListExceptCreator() {
        return AgoraUtils.valuesExcluding(guestUsers, creatorId);
    }

    /**
     * Counts only entries with status 3, leaving pending, refused and offline entries out.
     */
    public int countJoinedAudiences() {
        int count = 0;
        for (Map.Entry<Long, AgoraUser> entry : audienceUsers.entrySet()) {
            if (entry.getValue().getStatus() == 3) {
                count++;
            }
        }
        return count;
    }

    /**
     * Skips the creator. Example: creator, three joined guests and one pending guest give 3.
     */
    public int countJoinedGuests() {
        int count = 0;
        for (Map.Entry<Long, AgoraUser> entry : guestUsers.entrySet()) {
            if (entry.getKey() == creatorId) {
                continue;
            }
            if (entry.getValue().getStatus() == 3) {
                count++;
            }
        }
        return count;
    }

    @Nullable
    public AgoraUser getCreatorUser() {
        return guestUsers.get(creatorId);
    }

    /**
     * Same lookup order as getUser. It returns null when self is in neither map, for instance
     * after resetState.
     */
    @Nullable
    public AgoraUser getSelfUser() {
        AgoraUser selfUser = guestUsers.get(selfId);
        if (selfUser == null) {
            selfUser = audienceUsers.get(selfId);
        }
        return selfUser;
    }

    /**
     * Clears the session fields, both maps and all ids. It leaves the timers, handler, engine,
     * context, timeOffset, the time maps, sceneType and activeSessionId as they are. Callers that
     * start a flow reread selfId afterwards because it becomes 0 here.
     */
    private void resetState() {
        callState = 3;
        joinType = 2;
        sessionType = 0;
        sessionId = null;
        guestUsers.clear();
        audienceUsers.clear();
        creatorId = 0;
        selfId = 0;
        currentSpeakerId = 0;
        lastSpeakerId = 0;
        currentUser = null;
    }

    /**
     * Full teardown run from the responses of hangUpCall and refuseCall. It hides the call views,
     * stops the phone status service, drops handler posts and the engine reference, and replaces
     * both timers before clearing state. isRtcActive is false from here on.
     */
    private synchronized void resetConference() {
        PelvaraLog.log(logTag, "resetConferenceData");
        hideCallingViews();
        if (PhoneStatusService.getInstance() != null) {
            PhoneStatusService.getInstance().stop();
        }
        mainHandler.removeCallbacksAndMessages(null);
        rtcEngine = null;
        heartbeatTimer.cancel();
        heartbeatTimer = new Timer();
        scheduleTimer.cancel();
        scheduleTimer = new Timer();
        resetState();
    }

    public boolean isCreator(long uid) {
        return uid == creatorId;
    }

    public boolean isGuest(long uid) {
        return guestUsers.containsKey(uid);
    }

    public boolean isAudience(long uid) {
        return audienceUsers.containsKey(uid);
    }

    /**
     * Result hook used by hangUp and changeRoles. onError receives the server message.
     */
    public interface Callback {
        void onSuccess();

        void onError(String error);
    }

    /**
     * Clearing the handler first drops a pending delayed channel-ended post. With an engine,
     * leaveChannel makes Agora call onLeaveChannel, which runs hangUpCall. Without one, hangUpCall
     * runs directly, so the server is told in both cases.
     */
    public void hangUp(Callback callback) {
        this.callback = callback;
        mainHandler.removeCallbacksAndMessages(null);
        if (isRtcActive()) {
            getRtcEngine().leaveChannel();
        } else {
            hangUpCall();
        }
    }

    /**
     * Sends the session id and device label to the ack endpoint. Both outcomes are only logged,
     * and no state changes.
     */
    public void sendAck(final String sessionId) {
        PelvaraLog.log(logTag, "ack " + sessionId);
        final AudioDataInfo info = new AudioDataInfo();
        info.sessionId = sessionId;
        info.device = AgoraUtils.getDeviceLabel();
        BaseRequest request = PelvaraRestClient.put("agora/ack");
        request.tag(this);
        PutRequest putRequest = (PutRequest) request;
        String jsonString = Convert.toJson(info);
        putRequest.body(jsonString);
        putRequest.execute(new WbgResponseCallback<WbgResponse<String>>() {
            @Override
            public void onError(String code, String msg) {
                PelvaraLog.log(logTag, "onError ack " + msg);
            }

            @Override
            public void onSuccess(WbgResponse<String> response) {
                PelvaraLog.log(logTag, "onSuccess ack");
            }
        });
    }

    /**
     * Passes the flag straight to the engine, where true stops sending the local video stream. It
     * does nothing before joinRtcChannel or after a reset; the audio variant below follows the
     * same rule.
     */
    public void muteLocalVideo(boolean enableVideo) {
        if (isRtcActive()) {
            getRtcEngine().muteLocalVideoStream(enableVideo);
        }
    }

    public void muteLocalAudio(boolean enableAudio) {
        if (isRtcActive()) {
            getRtcEngine().muteLocalAudioStream(enableAudio);
        }
    }

    public void switchCamera() {
        if (isRtcActive()) {
            getRtcEngine().switchCamera();
        }
    }

    public void setSpeakerphone(boolean speaker) {
        if (isRtcActive()) {
            getRtcEngine().setEnableSpeakerphone(speaker);
        }
    }

    /**
     * Maps the flag to Agora's client roles, 1 for broadcaster and 2 for audience. It does nothing
     * without an engine.
     */
    public void setClientRole(boolean isBroadcaster) {
        if (isRtcActive()) {
            if (isBroadcaster) {
                getRtcEngine().setClientRole(1);
            } else {
                getRtcEngine().setClientRole(2);
            }
        }
    }

    /**
     * Moves the given user into the current speaker's place in the guest order
     * and makes it the current speaker.
     */
    public void setCurrentSpeaker(long speakerId) {
        // Example: with guest order [A, B, C] and A speaking, setCurrentSpeaker(C) yields [C, B,
        // A], and A becomes lastSpeakerId. speakerId should be a guest key; otherwise its slot
        // holds null and A drops out of the order. Callers holding the old map from getGuestUsers
        // keep seeing the old order.
        AgoraUser current = guestUsers.get(currentSpeakerId);
        AgoraUser next = guestUsers.get(speakerId);
        LinkedHashMap<Long, AgoraUser> reordered = new LinkedHashMap<>();
        for (Map.Entry<Long, AgoraUser> entry : guestUsers.entrySet()) {
            if (entry.getKey() == currentSpeakerId) {
                reordered.put(speakerId, next);
                continue;
            }
            if (entry.getKey() == speakerId) {
                reordered.put(currentSpeakerId, current);
                continue;
            }
            reordered.put(entry.getKey(), entry.getValue());
        }
        guestUsers = reordered;
        lastSpeakerId = currentSpeakerId;
        if (current != null) {
            currentUser = current.build();
        } else {
            currentUser = new AgoraUser(lastSpeakerId);
        }
        currentSpeakerId = speakerId;
    }

    /**
     * Reports the end of the session, then resets everything whatever the server answers.
     * Durations are measured from startHeartbeat's start time and from the last heartbeat; both
     * are 0 when no heartbeat was started for this session.
     */
    private void hangUpCall() {
        long millis = SystemClock.elapsedRealtime() + timeOffset;
        if (sessionType == 0) {
            final AudioDataInfo info = new AudioDataInfo();
            if (talkStartTimes.get(sessionId) != null && lastActiveTimes.get(sessionId) != null) {
                // The long division truncates before rounding, so 61999 ms of talk gives 61
                // seconds, and afterLast is computed the same way.
                long talkTime = Math.round((millis - talkStartTimes.get(sessionId)) / 1000);
                long afterLast = Math.round((millis - lastActiveTimes.get(sessionId)) / 1000);
                info.talkTime = talkTime;
                info.afterLast = afterLast;
            } else {
                info.talkTime = 0L;
                info.afterLast = 0L;
            }
            info.sessionId = sessionId;
            BaseRequest request = PelvaraRestClient.put("agora/hangout");
            request.tag(this);
            PutRequest putRequest = (PutRequest) request;
            String jsonString = Convert.toJson(info);
            putRequest.body(jsonString);
            putRequest.execute(new WbgResponseCallback<WbgResponse<String>>() {
                @Override
                public void onError(String code, String msg) {
                    // The callback is invoked before resetConference, so its code still sees the
                    // old session fields. handleExistingCall relies on this order and posts its
                    // re-initialisation to run after the reset.
                    if (callback != null) {
                        callback.onError(msg);
                    }
                    resetConference();
                }

                @Override
                public void onSuccess(WbgResponse<String> response) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    resetConference();
                }
            });
        } else {
            final VideoDataInfo info = new VideoDataInfo();
            if (talkStartTimes.get(sessionId) != null && lastActiveTimes.get(sessionId) != null) {
                long talkTime = Math.round((millis - talkStartTimes.get(sessionId)) / 1000);
                long afterLast = Math.round((millis - lastActiveTimes.get(sessionId)) / 1000);
                info.talkTime = talkTime;
                info.afterLast = afterLast;
            } else {
                info.talkTime = 0L;
                info.afterLast = 0L;
            }
            info.channelId = sessionId;
            BaseRequest request = PelvaraRestClient.put("agora/broadcast/hangout");
            request.tag(this);
            PutRequest putRequest = (PutRequest) request;
            String jsonString = Convert.toJson(info);
            putRequest.body(jsonString);
            putRequest.execute(new WbgResponseCallback<WbgResponse<VideoDataResponse>>() {
                @Override
                public void onError(String code, String msg) {
                    if (callback != null) {
                        callback.onError(msg);
                    }
                    resetConference();
                }

                @Override
                public void onSuccess(WbgResponse<VideoDataResponse> response) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    resetConference();
                }
            });
        }
    }

    /**
     * Invites more people into the running session; scene 2 later sends the choice through
     * inviteUsers rather than createSession.
     */
    public void startGroupCall(Activity activity) {
        sceneType = 2;
        selectContacts(activity, null, null, null);
    }

    /**
     * Declines an invitation using the given id and type rather than the fields. Either outcome
     * resets the conference, posts LeaveChannelEvent and finishes the ringing screen; only an
     * error also shows the server message.
     */
    public void refuseCall(final Activity activity, final String sessionId, final int sessionType) {
        if (sessionType == 0) {
            final AudioDataInfo info = new AudioDataInfo();
            info.sessionId = sessionId;
            BaseRequest request = PelvaraRestClient.put("agora/refuse");
            request.tag(this);
            PutRequest putRequest = (PutRequest) request;
            String jsonString = Convert.toJson(info);
            putRequest.body(jsonString);
            putRequest.execute(new WbgResponseCallback<WbgResponse<String>>() {
                @Override
                public void onError(String code, String msg) {
                    resetConference();
                    final LeaveChannelEvent channelEvent = new LeaveChannelEvent();
                    EventBus.getDefault().post(channelEvent);
                    activity.finish();
                    App.showToast(msg);
                }

                @Override
                public void onSuccess(WbgResponse<String> response) {
                    resetConference();
                    final LeaveChannelEvent channelEvent = new LeaveChannelEvent();
                    EventBus.getDefault().post(channelEvent);
                    activity.finish();
                }
            });
        } else {
            final VideoDataInfo info = new VideoDataInfo();
            info.channelId = sessionId;
            BaseRequest request = PelvaraRestClient.put("agora/broadcast/refuse");
            request.tag(this);
            PutRequest putRequest = (PutRequest) request;
            String jsonString = Convert.toJson(info);
            putRequest.body(jsonString);
            putRequest.execute(new WbgResponseCallback<WbgResponse<VideoDataResponse>>() {
                @Override
                public void onError(String code, String msg) {
                    resetConference();
                    final LeaveChannelEvent channelEvent = new LeaveChannelEvent();
                    EventBus.getDefault().post(channelEvent);
                    activity.finish();
                    App.showToast(msg);
                }

                @Override
                public void onSuccess(WbgResponse<VideoDataResponse> response) {
                    resetConference();
                    final LeaveChannelEvent channelEvent = new LeaveChannelEvent();
                    EventBus.getDefault().post(channelEvent);
                    activity.finish();
                }
            });
        }
    }

    /**
     * Uses sessionId and sessionType set by prepareAcceptCall. Success joins with joinType 2.
     * Failure returns callState to 3, stops the phone status service and closes the screen without
     * a full reset.
     */
    private void acceptCall(final Activity activity) {
        if (sessionType == 0) {
            final AudioDataInfo info = new AudioDataInfo();
            info.sessionId = sessionId;
            info.device = AgoraUtils.getDeviceLabel();
            BaseRequest request = PelvaraRestClient.put("agora/accept");
            request.tag(this);
            PutRequest putRequest = (PutRequest) request;
            String jsonString = Convert.toJson(info);
            putRequest.body(jsonString);
            putRequest.execute(new WbgResponseCallback<WbgResponse<String>>() {
                @Override
                public void onError(String code, String msg) {
                    setCallState(3);
                    if (PhoneStatusService.getInstance() != null) {
                        PhoneStatusService.getInstance().stop();
                    }
                    activity.finish();
                    App.showToast(msg);
                }

                @Override
                public void onSuccess(WbgResponse<String> response) {
                    joinChannel(activity, 2, sessionType, sessionId);
                }
            });
        } else {
            final VideoDataInfo info = new VideoDataInfo();
            info.channelId = sessionId;
            BaseRequest request = PelvaraRestClient.put("agora/broadcast/accept");
            request.tag(this);
            PutRequest putRequest = (PutRequest) request;
            String jsonString = Convert.toJson(info);
            putRequest.body(jsonString);
            putRequest.execute(new WbgResponseCallback<WbgResponse<VideoDataResponse>>() {
                @Override
                public void onError(String code, String msg) {
                    setCallState(3);
                    if (PhoneStatusService.getInstance() != null) {
                        PhoneStatusService.getInstance().stop();
                    }
                    activity.finish();
                    App.showToast(msg);
                }

                @Override
                public void onSuccess(WbgResponse<VideoDataResponse> response) {
                    joinChannel(activity, 2, sessionType, sessionId);
                }
            });
        }
    }

    /**
     * Starts from self as speaker, then fetches the channel info. The calling Activity is finished
     * and the channel screen opened only when that info applies without self being listed as
     * removed. Fetch errors only show a toast, and the state set here stays in place.
     */
    private void joinChannel(Context con, int joinType, int sessionType, String sessionId) {
        context = con.getApplicationContext(); // Cache App Context
        selfId = StringUtils.toLong(Account.getInstance().getUserId());
        currentSpeakerId = selfId;
        lastSpeakerId = selfId;
        currentUser = new AgoraUser(selfId);
        this.joinType = joinType;
        this.sessionType = sessionType;
        this.sessionId = sessionId;
        if (sessionType == 0) {
            BaseRequest request = PelvaraRestClient.get("agora/channel/" + sessionId);
            request.tag(this);
            GetRequest getRequest = (GetRequest) request;
            getRequest.execute(new WbgResponseCallback<WbgResponse<AudioChannelInfo>>() {

                @Override
                public void onResponseHeaders(Headers headers) {
                    // Parses the HTTP Date header into the server time used for timeOffset. The
                    // header is read before onSuccess, so the offset is ready when the channel
                    // screen starts.
                    Date serverDate = new Date(headers.get("Date"));
                    timeOffset = serverDate.getTime() - SystemClock.elapsedRealtime();
                }

                @Override
                public void onError(String code, String msg) {
                    App.showToast(msg);
                }

                @Override
                public void onSuccess(WbgResponse<AudioChannelInfo> response) {
                    AudioChannelInfo data = response.data;
                    if (applyAudioChannelInfo(data)) {
                        if (con instanceof Activity) {
                            ((Activity) con).finish();
                        }
                        openChannelActivity();
                    }
                }
            });
        } else {
            BaseRequest request = PelvaraRestClient.get("agora/broadcast/" + sessionId);
            request.tag(this);
            GetRequest getRequest = (GetRequest) request;
            getRequest.execute(new WbgResponseCallback<WbgResponse<VideoChannelInfo>>() {

                @Override
                public void onResponseHeaders(Headers headers) {
                    Date serverDate = new Date(headers.get("Date"));
                    timeOffset = serverDate.getTime() - SystemClock.elapsedRealtime();
                }

                @Override
                public void onError(String code, String msg) {
                    App.showToast(msg);
                }

                @Override
                public void onSuccess(WbgResponse<VideoChannelInfo> response) {
                    VideoChannelInfo data = response.data;
                    if (applyVideoChannelInfo(data)) {
                        if (con instanceof Activity) {
                            ((Activity) con).finish();
                        }
                        openChannelActivity();
                    }
                }
            });
        }
    }

    /**
     * Marks the call as in progress (state 2), starts the phone status service and opens the audio
     * or video channel screen from the application context.
     */
    private void openChannelActivity() {
        setCallState(2);
        PhoneStatusService.start(context);
        if (sessionType == 0) {
            AgoraAudioChannelActivity.runActivity(context);
        } else {
            AgoraVideoChannelActivity.runActivity(context);
        }
    }

    /**
     * Applies the server's role lists for a broadcast. Users already in the right map are
     * untouched, and users missing from both lists are not removed here. Self's Agora role
     * switches whenever self appears in a list. After the moves, RoleChangeEvent 14 is posted
     * once, then 8 for each user moved to guests and 7 for each moved to audience.
     */
    private void applyRoleChanges(List<Principal> guestList, List<Principal> audienceList) {
        List<Long> promptG = new ArrayList<>();
        List<Long> promptA = new ArrayList<>();
        for (Principal principal : guestList) {
            long userId = principal.principalId;
            if (selfId == userId) {
                setClientRole(true);
            }
            // Moving an audience entry keeps that entry's existing status. The guest check
            // therefore tests the locally held status, not the principal's new one.
            if (guestUsers.get(userId) == null) {
                if (audienceUsers.get(userId) == null) {
                    AgoraUser newGuest = new AgoraUser(userId, principal.status);
                    if (AgoraUser.isGuestInChannel(newGuest.getStatus())) {
                        guestUsers.put(userId, newGuest);
                    }
                } else {
                    AgoraUser newGuest = audienceUsers.get(userId);
                    if (AgoraUser.isGuestInChannel(newGuest.getStatus())) {
                        promptG.add(userId);
                        newGuest.setHandUp(false);
                        guestUsers.put(userId, newGuest);
                    }
                }
                // Runs even when no entry was moved, so an audience entry that fails the guest
                // check is dropped from both maps.
                removeAudience(userId); // Remove audience user
            }
        }
        for (Principal principal : audienceList) {
            long userId = principal.principalId;
            if (selfId == userId) {
                setClientRole(false);
            }
            if (audienceUsers.get(userId) == null) {
                if (guestUsers.get(userId) == null) {
                    AgoraUser newAudience = new AgoraUser(userId, principal.status);
                    if (AgoraUser.isAudienceInChannel(newAudience.getStatus())) {
                        audienceUsers.put(userId, newAudience);
                    }
                } else {
                    AgoraUser newAudience = guestUsers.get(userId);
                    if (AgoraUser.isAudienceInChannel(newAudience.getStatus())) {
                        promptA.add(userId);
                        newAudience.setHandUp(false);
                        audienceUsers.put(userId, newAudience);
                    }
                }
                // removeGuest also moves the speaker when the demoted user was speaking, before
                // the general fallback below runs.
                removeGuest(userId); // Remove guest user
            }
        }
        if (!guestUsers.containsKey(currentSpeakerId)) {
            lastSpeakerId = currentSpeakerId;
            if (audienceUsers.containsKey(currentSpeakerId)) {
                currentUser = audienceUsers.get(currentSpeakerId).build();
            } else {
                currentUser = new AgoraUser(lastSpeakerId);
            }
            currentSpeakerId = creatorId;
        }
        final RoleChangeEvent event = new RoleChangeEvent(14);
        EventBus.getDefault().post(event);
        for (long u : promptG) {
            RoleChangeEvent ev = new RoleChangeEvent(u, 8);
            EventBus.getDefault().post(ev);
        }
        for (long u : promptA) {
            RoleChangeEvent ev = new RoleChangeEvent(u, 7);
            EventBus.getDefault().post(ev);
        }
    }

    /**
     * Fetches the channel again and applies only its guest and audience lists; creator and channel
     * time are not reread.
     */
    public void refreshVideoUsers() {
        BaseRequest request = PelvaraRestClient.get("agora/broadcast/" + sessionId);
        request.tag(this);
        GetRequest getRequest = (GetRequest) request;
        getRequest.execute(new WbgResponseCallback<WbgResponse<VideoChannelInfo>>() {
            @Override
            public void onError(String code, String msg) {
                App.showToast(msg);
            }

            @Override
            public void onSuccess(WbgResponse<VideoChannelInfo> response) {
                VideoChannelInfo data = response.data;
                applyRoleChanges(data.guest, data.audience);
            }
        });
    }

    /**
     * Invites one user as a guest and passes the current guest ids as the member list. It skips
     * the contact picker and the status check.
     */
    public void inviteSingleUser(Activity activity, long uid) {
        List<Long> userIds = new ArrayList<>();
        userIds.add(uid);
        List<Long> exceptIds = AgoraUtils.toList(guestUsers.keySet());
        inviteUsers(activity, userIds, new ArrayList<Long>(), exceptIds);
    }

    /**
     * Sets self, speaker and session fields for the invitation being accepted; it does not call
     * resetState first.
     */
    public void prepareAcceptCall(Activity activity, String sessionId, int sessionType) {
        context = activity.getApplicationContext(); // Cache App Context
        this.sceneType = 3;
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        selfId = StringUtils.toLong(Account.getInstance().getUserId());
        currentSpeakerId = selfId;
        lastSpeakerId = selfId;
        currentUser = new AgoraUser(selfId);
        acceptCall(activity);
    }

    /**
     * resetState sets callState to 3, so the check below passes whenever self is among the
     * targets. dispatchPush calls this only while no call is in progress. Ringing moves the state
     * to 1 and starts the phone status service with the invite screen.
     */
    public void prepareAudioInvite(Context con, AudioDataInfo info) {
        resetState();
        context = con.getApplicationContext(); // Cache App Context
        sceneType = 3;
        sessionType = 0;
        sessionId = info.sessionId;
        selfId = StringUtils.toLong(Account.getInstance().getUserId());
        currentSpeakerId = selfId;
        lastSpeakerId = selfId;
        currentUser = new AgoraUser(selfId);
        List<Long> userIds = info.targetIds;
        if (userIds.contains(selfId)) {
            if (callState == 3) {
                setCallState(1);
                PhoneStatusService.start(con);
                AgoraInviteActivity.runActivity(con, info);
            }
        }
    }

    public void prepareVideoInvite(Context con, VideoDataInfo info) {
        resetState();
        context = con.getApplicationContext(); // Cache App Context
        sceneType = 3;
        sessionType = 2;
        sessionId = info.channelId;
        selfId = StringUtils.toLong(Account.getInstance().getUserId());
        currentSpeakerId = selfId;
        lastSpeakerId = selfId;
        currentUser = new AgoraUser(selfId);
        List<Long> guestIds = info.guestIds;
        List<Long> audIds = info.audienceIds;
        // && binds tighter than ||, so self must be in either non-null list, guests or audience.
        if (guestIds != null && guestIds.contains(selfId)
                || audIds != null && audIds.contains(selfId)) {
            if (callState == 3) {
                setCallState(1);
                PhoneStatusService.start(con);
                AgoraInviteActivity.runActivity(con, info);
            }
        }
    }

    /**
     * Uses the cached application context for the floating window and the call notification. The
     * notification is told the session type and keeps its duration text updated.
     */
    public void initFloatingWindow() {
        FloatingWindowManager windowManager = FloatingWindowManager.getInstance();
        windowManager.init(context);
        windowManager.showFloatingWindow();
        callingNotificationManager = new CallingNotificationManager(context);
        callingNotificationManager.setCallType(sessionType);
        callingNotificationManager.showNotification();
        callingNotificationManager.startDurationUpdates();
    }

    /**
     * Hides the notification only if initFloatingWindow created one; the floating window is hidden
     * either way.
     */
    public void hideCallingViews() {
        CallingNotificationManager notificationManager = this.callingNotificationManager;
        if (notificationManager != null) {
            notificationManager.hideNotification();
        }
        FloatingWindowManager.getInstance().hideFloatingWindow();
    }

    /**
     * Returns false for an empty guest list or a rejected selection, and true once the
     * asynchronous checks have started. Scene 2 is already in a call and checks only the invitees.
     * Other scenes first check self's own status through fetchStatusAndCheck.
     */
    public boolean startCall(Activity activity, List<Long> userIds, List<Long> audIds) {
        if (userIds == null) {
            userIds = new ArrayList<>();
        }
        if (audIds == null) {
            audIds = new ArrayList<>();
        }
        if (userIds.isEmpty()) {
            return false;
        }
        if (validateSelection(userIds, audIds)) {
            return false;
        }
        if (sceneType == 2) {
            checkUserStatus(activity, userIds, audIds);
        } else {
            fetchStatusAndCheck(activity, userIds, audIds);
        }
        return true;
    }

    /**
     * true means the selection is rejected and a toast was shown. The creator is not counted
     * against the limits. Audio allows 199 people in total and rejects an empty choice or self
     * alone. Video allows 5 guests and 94 audience members.
     */
    public boolean validateSelection(List<Long> userIds, List<Long> audIds) {
        int currentCount = guestUsers.size();
        if (guestUsers.containsKey(creatorId)) {
            currentCount--;
        }
        if (sessionType == 0) {
            if (userIds.size() == 0) {
                App.showToast("请选择用户发起邀请");
                return true;
            } else if (userIds.size() == 1 && selfId == userIds.get(0)) {
                App.showToast("无法只选择自己发起邀请");
                return true;
            } else if (userIds.size() + currentCount > 199) {
                String content = String.format(Locale.getDefault(),
                        "目前最多支持与%1$d人同时语音通话，本次最多可选%2$d人",
                        199, 199 - currentCount);
                App.showToast(content);
                return true;
            }
        } else {
            // Example: creator plus two guests gives currentCount 2; choosing 4 more gives 6,
            // which is over 5, so the toast offers 5 minus 2, that is 3.
            if (userIds.size() + currentCount > 5) {
                String content = String.format(Locale.getDefault(),
                        "嘉宾最多可选择%1$d人，本次最多可选%2$d人",
                        5, 5 - currentCount);
                App.showToast(content);
                return true;
            } else if (audIds.size() + audienceUsers.size() > 94) {
                String content = String.format(Locale.getDefault(),
                        "观众最多可选择%1$d人，本次最多可选%2$d人",
                        94, 94 - audienceUsers.size());
                App.showToast(content);
                return true;
            }
        }
        return false;
    }

    public void startCallWithType(Activity activity, int sessionType) {
        startCallWithUsers(activity, null, null, sessionType);
    }

    public void startCallWithUsers(Activity activity, List<Long> userIds, List<Long> audIds, int sessionType) {
        startNewCall(activity, userIds, audIds, null, sessionType);
    }

    /**
     * A call still on the line is remembered, so that a new call can hang it up first.
     */
    private void keepActiveSession() {
        if (isRtcActive() && sessionId != null) {
            activeSessionId = sessionId;
            activeSessionType = this.sessionType;
        }
    }

    /**
     * The signed-in user starts the call: it is the creator and the current speaker.
     */
    private void initSelfAsCreator() {
        selfId = StringUtils.toLong(Account.getInstance().getUserId());
        currentSpeakerId = selfId;
        lastSpeakerId = selfId;
        currentUser = new AgoraUser(selfId);
        creatorId = selfId;
    }

    /**
     * keepActiveSession must run before resetState, which clears sessionId, so that
     * handleExistingCall can still hang up the old call. Self becomes the creator and first guest
     * before the contact picker opens.
     */
    public void startNewCall(final Activity activity, final List<Long> userIds, final List<Long> audIds,
                             final ArrayList<Contact> contacts, int sessionType) {
        keepActiveSession();
        resetState();
        context = activity.getApplicationContext(); // Cache App Context
        sceneType = 1;
        this.sessionType = sessionType;
        initSelfAsCreator();
        if (!guestUsers.containsKey(creatorId)) {
            guestUsers.put(selfId, new AgoraUser(selfId));
        }
        selectContacts(activity, userIds, audIds, contacts);
    }

    /**
     * Same setup as startNewCall with scene 4, but it skips the picker and goes straight to
     * startCall with one guest and no audience.
     */
    public void startCallTo(final Activity activity, long userId, int sessionType) {
        keepActiveSession();
        resetState();
        List<Long> userIds = new ArrayList<>();
        userIds.add(userId);
        context = activity.getApplicationContext(); // Cache App Context
        sceneType = 4;
        this.sessionType = sessionType;
        initSelfAsCreator();
        if (!guestUsers.containsKey(creatorId)) {
            guestUsers.put(selfId, new AgoraUser(selfId));
        }
        startCall(activity, userIds, new ArrayList<Long>());
    }

    /**
     * Adds guests or audience to the running session. The audio path changes the caller's lists:
     * self is taken out of the targets and added to the member list. Success marks the invitees
     * pending through preJoinAudio or preJoinVideo. Inviting is refused while a phone call is in
     * progress.
     */
    private void inviteUsers(Activity activity, List<Long> userIds, List<Long> audIds, List<Long> guestIds) {
        if (AgoraUtils.isInCall(activity)) {
            App.showToast(R.string.agora_unable_because_of_system_calling);
            return;
        }
        if (sessionType == 0) {
            if (userIds.contains(selfId)) {
                // Long.valueOf picks List.remove(Object); a primitive argument would select
                // remove(int) and treat the id as an index.
                userIds.remove(Long.valueOf(selfId));
            }
            if (!guestIds.contains(selfId)) {
                guestIds.add(selfId);
            }
            final AudioDataInfo info = new AudioDataInfo();
            info.action = "1";
            info.sessionId = sessionId;
            info.sessionType = sessionType;
            info.chatId = "";
            info.chatType = "";
            info.userIds = guestIds;
            info.targetIds = userIds;
            info.invitedById = selfId;
            info.device = AgoraUtils.getDeviceLabel();
            BaseRequest request = PelvaraRestClient.post("agora/create");
            request.tag(this);
            PostRequest postRequest = (PostRequest) request;
            String jsonString = Convert.toJson(info);
            postRequest.body(jsonString);
            postRequest.execute(new WbgResponseCallback<WbgResponse<String>>() {
                @Override
                public void onError(String code, String msg) {
                    App.showToast(msg);
                }

                @Override
                public void onSuccess(WbgResponse<String> response) {
                    preJoinAudio(info);
                }
            });
        } else {
            final VideoCreateRequest req = new VideoCreateRequest();
            req.channelId = sessionId;
            req.guestIds = userIds;
            req.audienceIds = audIds;
            BaseRequest request = PelvaraRestClient.put("agora/broadcast/invite");
            request.tag(this);
            PutRequest putRequest = (PutRequest) request;
            String jsonString = Convert.toJson(req);
            putRequest.body(jsonString);
            putRequest.execute(new WbgResponseCallback<WbgResponse<VideoDataResponse>>() {
                @Override
                public void onError(String code, String msg) {
                    App.showToast(msg);
                }

                @Override
                public void onSuccess(WbgResponse<VideoDataResponse> response) {
                    // Only a response code of 200 counts as a successful video invitation; any
                    // other code shows a toast and keeps the picker open.
                    if (response.data.responseCode == 200) {
                        final VideoDataInfo info = new VideoDataInfo();
                        info.guestIds = req.guestIds;
                        info.audienceIds = req.audienceIds;
                        preJoinVideo(info);
                        activity.finish();
                    } else {
                        App.showToast("邀请错误，请重新邀请");
                    }
                }
            });
        }
    }

    /**
     * Creates a new session on the server with the same list handling as inviteUsers. The audio
     * request uses action "0" and sends no session id. On success the returned session or channel
     * id is joined with joinType 1.
     */
    private void createSession(final Activity activity,
                               List<Long> userIds, List<Long> audIds, List<Long> guestIds) {
        if (AgoraUtils.isInCall(activity)) {
            App.showToast(R.string.agora_unable_because_of_system_calling);
            return;
        }
        if (sessionType == 0) {
            if (userIds.contains(selfId)) {
                userIds.remove(Long.valueOf(selfId));
            }
            if (!guestIds.contains(selfId)) {
                guestIds.add(selfId);
            }
            final AudioDataInfo info = new AudioDataInfo();
            info.action = "0";
            info.sessionType = sessionType;
            info.chatId = "";
            info.chatType = "";
            info.userIds = guestIds;
            info.targetIds = userIds;
            info.invitedById = selfId;
            info.device = AgoraUtils.getDeviceLabel();
            BaseRequest request = PelvaraRestClient.post("agora/create");
            request.tag(this);
            PostRequest postRequest = (PostRequest) request;
            String jsonString = Convert.toJson(info);
            postRequest.body(jsonString);
            postRequest.execute(new WbgResponseCallback<WbgResponse<String>>() {
                @Override
                public void onError(String code, String msg) {
                    App.showToast(msg);
                }

                @Override
                public void onSuccess(WbgResponse<String> response) {
                    // The audio endpoint returns the new session id itself as the response data.
                    String channelId = response.data;
                    joinChannel(activity, 1, sessionType, channelId);
                }
            });
        } else {
            final VideoCreateRequest req = new VideoCreateRequest();
            req.guestIds = userIds;
            req.audienceIds = audIds;
            req.device = AgoraUtils.getDeviceLabel();
            BaseRequest request = PelvaraRestClient.put("agora/broadcast/create");
            request.tag(this);
            PutRequest putRequest = (PutRequest) request;
            String jsonString = Convert.toJson(req);
            putRequest.body(jsonString);
            putRequest.execute(new WbgResponseCallback<WbgResponse<VideoDataResponse>>() {
                @Override
                public void onError(String code, String msg) {
                    App.showToast(msg);
                }

                @Override
                public void onSuccess(WbgResponse<VideoDataResponse> response) {
                    if (response.data.responseCode == 200) {
                        String channelId = response.data.data.channelId;
                        joinChannel(activity, 1, sessionType, channelId);
                    } else {
                        App.showToast("发起错误，请重新发起");
                    }
                }
            });
        }
    }

    /**
     * Audio uses the shared contact book. The current guest ids are shown greyed out, and picking
     * a group calls back into startCall. Video opens the broadcast picker with the preset ids, and
     * the flag tells it whether this is a new call (scene 1).
     */
    private void selectContacts(Activity activity, List<Long> userIds,
                                List<Long> audIds, ArrayList<Contact> contacts) {
        if (sessionType == 0) {
            ContactBookParam param = ContactBookParam
                    .buildMultiUserSelectParam("发起音频会议", (selected, flag) ->
                            startCall(activity, selected, null));
            // Add selected IDs
            if (userIds != null) {
                param.selectedIds = userIds;
            }
            if (contacts != null) {
                param.sourceItems = contacts;
            }
            // Add non-pickable IDs
            List<Long> guestsExceptSelf = AgoraUtils.toList(guestUsers.keySet());
            param.selectedGrayIds = guestsExceptSelf;
            param.bGlobalSearch = false;
            param.bMultiSelect = true;
            ContactBookActivity.runActivity(activity, param);
        } else {
            VideoDataInfo info = new VideoDataInfo();
            info.guestIds = userIds;
            info.audienceIds = audIds;
            AgoraSelectContactActivity.runActivity(
                    activity, info, sceneType == 1);
        }
    }

    /**
     * Sends every chosen guest and audience id except self to the status endpoint, then works on
     * copies of the lists so the caller's lists stay unchanged. Users with a non-zero status are
     * dropped from both lists and shown in the dialog. The remaining ones go on as the member
     * list.
     */
    final void checkUserStatus(final Activity activity, final List<Long> uListTemp, final List<Long> vListTemp) {
        final AudioDataInfo info = new AudioDataInfo();
        Set<Long> tempSet = new HashSet<>();
        tempSet.addAll(uListTemp);
        tempSet.addAll(vListTemp);
        tempSet.remove(selfId); // Remove self id
        List<Long> allUsersExceptSelf = AgoraUtils.toList(tempSet);
        info.targetIds = allUsersExceptSelf;

        BaseRequest request = PelvaraRestClient.post("agora/status");
        request.tag(this);
        PostRequest postRequest = (PostRequest) request;
        String jsonString = Convert.toJson(info);
        postRequest.body(jsonString);
        postRequest.execute(new WbgResponseCallback<WbgResponse<List<UserStatus>>>() {
            @Override
            public void onError(String code, String msg) {
                App.showToast(msg);
            }

            @Override
            public void onSuccess(WbgResponse<List<UserStatus>> response) {
                // The local list named busyUsers becomes the member list handed to dispatchCreate.
                // It starts with everyone already in the call for scene 2 and starts empty
                // otherwise. Users with status 0 are then appended without duplicates.
                List<Long> busyUsers = new ArrayList<>();
                if (sceneType == 1) {
                    busyUsers = new ArrayList<>();
                } else if (sceneType == 2) {
                    HashSet<Long> set = new HashSet<>();
                    set.addAll(guestUsers.keySet());
                    set.addAll(audienceUsers.keySet());
                    busyUsers = AgoraUtils.toList(set);
                }
                List<UserObj> preBusyERPUsers = new ArrayList<>();
                List<UserStatus> responseData = response.data;
                List<Long> uList = new ArrayList<>(uListTemp);
                List<Long> vList = new ArrayList<>(vListTemp);
                for (UserStatus status : responseData) {
                    if (status.status != 0) { // User is busy
                        uList.remove(Long.valueOf(status.userId));
                        vList.remove(Long.valueOf(status.userId));
                        preBusyERPUsers.add(UserObj.fromUserId(status.userId));
                    } else if (!busyUsers.contains(status.userId)) {
                        busyUsers.add(status.userId);
                    }
                }
                showBusyUsersDialog(activity, uList, vList, busyUsers, preBusyERPUsers);
            }
        });
    }

    /**
     * With nobody unavailable it creates or invites at once. Otherwise it lists the unavailable
     * names and waits for a choice. Continuing is refused when no guest remains, since a call
     * needs at least one guest.
     */
    private void showBusyUsersDialog(final Activity activity,
                                     final List<Long> guestIds, final List<Long> audIds,
                                     final List<Long> userIds, final List<UserObj> busyUsers) {
        int size = busyUsers.size();
        if (size <= 0) {
            dispatchCreate(activity, guestIds, audIds, userIds);
        } else {
            String text = "有" + size + "位邀请对象因在其他电话会议中无法参会，对方离开会议后可再次邀请。\n";
            // Names are joined with a separator after every name but the last; two names give
            // name0, separator, name1.
            for (int i = 0; i < size; i++) {
                if (i == size - 1) {
                    text = text + busyUsers.get(i).getFullName();
                } else {
                    text = text + busyUsers.get(i).getFullName() + "、";
                }
            }
            MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
            builder.title("提示").content(text).positiveText("继续").negativeText("取消")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            if (guestIds.size() > 0) {
                                dispatchCreate(activity, guestIds, audIds, userIds);
                            } else {
                                App.showToast("已无邀请对象，请重新发起会议");
                            }
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * Scenes 1 and 4 create a new session and scene 2 invites into the current one; any other
     * scene does nothing.
     */
    private void dispatchCreate(Activity activity,
                                List<Long> guestIds, List<Long> audIds, List<Long> userIds) {
        if (sceneType == 1 || sceneType == 4) {
            createSession(activity, guestIds, audIds, userIds);
        } else if (sceneType == 2) {
            inviteUsers(activity, guestIds, audIds, userIds);
        }
    }

    /**
     * Posts ApplyEvent with code 3 for the principal whose application was refused.
     */
    public void pushApplyRefuse(final VideoDataInfo info) {
        final long uid = info.principalId;
        PelvaraLog.log(logTag, "pushApplyRefuse " + uid);
        ApplyEvent event = new ApplyEvent(uid, 3);
        EventBus.getDefault().post(event);
    }

    /**
     * Asks the server to mute one user. Only errors are shown; a successful answer changes nothing
     * on this device.
     */
    public void muteUser(final long uid) {
        final List<Long> uids = new ArrayList<>();
        uids.add(uid);
        if (sessionType == 0) {
            final AudioDataInfo info = new AudioDataInfo();
            info.sessionId = sessionId;
            info.targetIds = uids;
            BaseRequest request = PelvaraRestClient.put("agora/mute");
            PutRequest putRequest = (PutRequest) request;
            String jsonString = Convert.toJson(info);
            putRequest.body(jsonString);
            putRequest.execute(new WbgResponseCallback<WbgResponse<String>>() {
                @Override
                public void onError(String code, String msg) {
                    App.showToast(msg);
                }
            });
        } else {
            final VideoDataInfo info = new VideoDataInfo();
            info.channelId = sessionId;
            info.targetIds = uids;
            BaseRequest request = PelvaraRestClient.put("agora/broadcast/mute");
            PutRequest putRequest = (PutRequest) request;
            String jsonString = Convert.toJson(info);
            putRequest.body(jsonString);
            putRequest.execute(new WbgResponseCallback<WbgResponse<VideoDataResponse>>() {
                @Override
                public void onError(String code, String msg) {
                    App.showToast(msg);
                }
            });
        }
    }

    /**
     * Fetches self's own call status first, so handleExistingCall can stop the flow before the
     * invitees are checked.
     */
    private void fetchStatusAndCheck(final Activity activity,
                                     final List<Long> userIds, final List<Long> audIds) {
        BaseRequest request = PelvaraRestClient.get("agora/status/" + selfId);
        request.tag(this);
        GetRequest getRequest = (GetRequest) request;
        getRequest.execute(new WbgResponseCallback<WbgResponse<UserStatus>>() {
            @Override
            public void onError(String code, String msg) {
                App.showToast(msg);
            }

            @Override
            public void onSuccess(WbgResponse<UserStatus> response) {
                UserStatus data = response.data;
                if (handleExistingCall(data, activity, userIds, audIds)) return;
                checkUserStatus(activity, userIds, audIds);
            }
        });
    }

    /**
     * Removes one user as an ordinary kick-out (code 5), not as a time-out.
     */
    public void kickOut(final long uid) {
        final List<Long> uids = new ArrayList<>();
        uids.add(uid);
        kickOutUsers(uids, false);
    }

    /**
     * Sends the complete new role lists rather than a single change. The guest list sent is the
     * current guests minus the creator and guestId, plus audienceId. The audience list sent is the
     * current audience minus the creator and audienceId, plus guestId. So audienceId moves up to
     * guest and guestId moves down. The local maps are not changed here; a later roles-changed
     * push refreshes them.
     */
    public void changeRoles(@Nullable final Long guestId, @Nullable final Long audienceId,
                            @Nullable final Callback callback) {
        List<Long> guestIds = new ArrayList<>(audienceUsers.keySet());
        // Long.valueOf makes this List.remove(Object). The nullable Long arguments below also pass
        // as objects, so a null argument removes nothing from these id lists.
        guestIds.remove(Long.valueOf(creatorId)); // Pop creator
        guestIds.remove(audienceId); // Pop user to be added
        if (guestId != null) {
            guestIds.add(guestId); // Push user to be removed
        }

        List<Long> audIds = new ArrayList<>(guestUsers.keySet());
        audIds.remove(Long.valueOf(creatorId)); // Pop creator
        audIds.remove(guestId); // Pop user to be added
        if (audienceId != null) {
            audIds.add(audienceId); // Push user to be removed
        }

        final VideoDataInfo info = new VideoDataInfo();
        info.channelId = sessionId;
        info.guestIds = audIds;
        info.audienceIds = guestIds;

        BaseRequest request = PelvaraRestClient.put("agora/broadcast/changeRoles");
        request.tag(this);
        PutRequest putRequest = (PutRequest) request;
        String jsonString = Convert.toJson(info);
        putRequest.body(jsonString);
        putRequest.execute(new WbgResponseCallback<WbgResponse<String>>() {
            @Override
            public void onSuccess(WbgResponse<String> response) {
                if (audienceId != null) {
                    final HandUpDownEvent event = new HandUpDownEvent(audienceId, 1);
                    EventBus.getDefault().post(event);
                }
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(String code, String msg) {
                if (callback != null) {
                    callback.onError(msg);
                }
                App.showToast(msg);
            }
        });
    }

    /**
     * Counts guests without the creator. At 5 or more, for example creator plus five guests, a
     * dialog offers to pick a guest to swap out. Otherwise the user moves to guests through
     * changeRoles.
     */
    public void checkAndSwitchAudience(final Activity activity, final long userId) {
        int count = guestUsers.size();
        if (guestUsers.containsKey(creatorId)) {
            count--;
        }
        if (count >= 5) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
            builder.content("嘉宾人数已满，如需切换，请先选择嘉宾切换为观众")
                    .positiveText("切换嘉宾")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            AgoraConfirmContactActivity.runActivity(activity, userId);
                            dialog.dismiss();
                        }
                    })
                    .negativeText("取消")
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else {
            changeRoles(null, userId, null);
        }
    }

    /**
     * At 94 audience members only an informational dialog is shown. Below that, changeRoles moves
     * this user from guests to the audience.
     */
    public void checkAndInviteAudience(final Activity activity, final long userId) {
        int count = audienceUsers.size();
        if (count >= 94) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
            builder.content("观众人数已满，如需切换，请先移除一位观众")
                    .positiveText("确定")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else {
            changeRoles(userId, null, null);
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside. A missing device label becomes an empty
     * string inside the text.
     */
    public static void showDeviceBusyDialog(final Activity activity, final UserStatus status) {
        String deviceLabel = status.device;
        if (deviceLabel == null) {
            deviceLabel = "";
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.cancelable(false)
                .title(R.string.agora_another_device_in_conference)
                .content("你正在通过其他设备" + deviceLabel + "使用电话会议，请挂断该设备后再发起会议。")
                .positiveText("好")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Returns true when it has taken over the flow with a toast or dialog, so the caller stops.
     * The checks run in order: an active phone call, then an active Agora session (offering to
     * hang up first), then self's status on other devices. Scene 3 accepts status 0 or 2 there,
     * and every other scene only 0.
     */
    private boolean handleExistingCall(final UserStatus status, final Activity activity,
                                       final List<Long> guestIds, final List<Long> audIds) {
        if (AgoraUtils.isInCall(activity)) {
            App.showToast(R.string.agora_unable_because_of_system_calling);
            return true;
        }
        if (isRtcActive()) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
            builder.cancelable(false)
                    .title(R.string.agora_another_device_in_conference)
                    .content("当前有对话正在进行 是否挂断?")
                    .positiveText("挂断")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            // The old call's type and id replace the fields before hangUp, so the
                            // new call's type is kept here to be restored afterwards.
                            final int newSessionType = sessionType;
                            if (activeSessionId != null) {
                                sessionId = activeSessionId;
                                sessionType = activeSessionType;
                                activeSessionId = null;
                            }
                            hangUp(new Callback() {
                                @Override
                                public void onSuccess() {
                                    // The hang-up resets the conference right after this, so the
                                    // new call's state is set again once that has run.
                                    new Handler(Looper.getMainLooper()).post(() -> {
                                        sessionType = newSessionType;
                                        initSelfAsCreator();
                                        guestUsers.put(selfId, new AgoraUser(selfId));
                                        checkUserStatus(activity, guestIds, audIds);
                                    });
                                }

                                @Override
                                public void onError(String error) {
                                    App.showToast(error);
                                }
                            });
                        }
                    })
                    .negativeText("取消")
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
            return true;
        } else if (sceneType == 3) {
            if (status.status != 0 && status.status != 2) {
                showDeviceBusyDialog(activity, status);
                return true;
            }
        } else if (status.status != 0) {
            showDeviceBusyDialog(activity, status);
            return true;
        }
        return false;
    }

    /**
     * Null or empty lists do nothing. The audio request carries action "7", all current guest ids
     * as the member list and self as the inviter. Video sends only the channel and targets. The
     * local maps change only after the server accepts.
     */
    public void kickOutUsers(final List<Long> userIds, final boolean hangUpTimeout) {
        if (userIds == null || userIds.size() == 0) {
            return;
        }
        if (sessionType == 0) {
            final AudioDataInfo info = new AudioDataInfo();
            info.action = "7";
            info.sessionId = sessionId;
            info.sessionType = sessionType;
            info.userIds = AgoraUtils.toList(guestUsers.keySet());
            info.targetIds = userIds;
            info.invitedById = selfId;
            BaseRequest request = PelvaraRestClient.put("agora/kick_out");
            request.tag(this);
            PutRequest putRequest = (PutRequest) request;
            String jsonString = Convert.toJson(info);
            putRequest.body(jsonString);
            putRequest.execute(new WbgResponseCallback<WbgResponse<String>>() {
                @Override
                public void onError(String code, String msg) {
                    App.showToast(msg);
                }

                @Override
                public void onSuccess(WbgResponse<String> response) {
                    // A time-out routes through pushUserTimeOut, so the event uses code 6 and may
                    // set the self flag. An ordinary kick-out posts code 5 with the self flag
                    // clear.
                    if (hangUpTimeout) {
                        pushUserTimeOut(userIds);
                    } else {
                        removeGuests(userIds);
                        final UserRemoveEvent event = new UserRemoveEvent(userIds, 5, false);
                        EventBus.getDefault().post(event);
                    }
                }
            });
        } else {
            final VideoDataInfo info = new VideoDataInfo();
            info.channelId = sessionId;
            info.targetIds = userIds;
            BaseRequest request = PelvaraRestClient.put("agora/broadcast/kick_out");
            request.tag(this);
            PutRequest putRequest = (PutRequest) request;
            String jsonString = Convert.toJson(info);
            putRequest.body(jsonString);
            putRequest.execute(new WbgResponseCallback<WbgResponse<VideoDataResponse>>() {
                @Override
                public void onError(String code, String msg) {
                    App.showToast(msg);
                }

                @Override
                public void onSuccess(WbgResponse<VideoDataResponse> response) {
                    removeGuests(userIds);
                    removeAudiences(userIds);
                    final UserRemoveEvent event = new UserRemoveEvent(userIds, 5, false);
                    EventBus.getDefault().post(event);
                }
            });
        }
    }

    /**
     * Check if the Agora RtcEngine has been created and not yet released by a reset.
     *
     * @return true if active. False otherwise.
     */
    public boolean isRtcActive() {
        return getRtcEngine() != null;
    }

    /**
     * Join Agora channel
     *
     * @return result
     */
    public int joinRtcChannel() {
        // Needs the application context cached by an earlier flow. It returns -1 when the context
        // or the engine is missing, and otherwise the engine's own joinChannel result.
        if (context == null) return -1;

        try {
            // Passing this instance makes it the engine's event handler. A failure while creating
            // the engine is only printed, and the null check below then returns -1.
            rtcEngine = RtcEngine.create(context, appId, this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (rtcEngine == null) return -1;

        rtcEngine.setPreferHeadset(true);
        // Volume reports arrive every 500 ms with smoothing 3. onAudioVolumeIndication copies them
        // into the guest entries.
        rtcEngine.enableAudioVolumeIndication(500, 3, false);

        if (sessionType == 0) {
            rtcEngine.disableVideo();
        } else {
            // Video sessions use Agora's live-broadcast profile (1). The creator and guests join
            // as broadcasters (1) and everyone else as audience (2).
            rtcEngine.setChannelProfile(1);
            rtcEngine.enableVideo();
            rtcEngine.setVideoProfile(30, true);

            if (isCreator(selfId) || isGuest(selfId)) {
                rtcEngine.setClientRole(1);
            } else {
                rtcEngine.setClientRole(2);
            }

            rtcEngine.enableDualStreamMode(true);
        }
        // Self's id is cast to int to serve as the Agora uid, matching the int uids in the
        // callbacks below.
        return rtcEngine.joinChannel(appId, sessionId, "", (int) selfId);
    }

    /**
     * Get RtcEngine object
     */
    public RtcEngine getRtcEngine() {
        return rtcEngine;
    }

    public void setCallState(int callState) {
        this.callState = callState;
    }

    public long getTimeOffset() {
        return timeOffset;
    }


    /**
     * Get currently speaking user
     */
    public long getCurrentSpeakerId() {
        return currentSpeakerId;
    }

    public long getLastSpeakerId() {
        return lastSpeakerId;
    }

    public AgoraUser getCurrentUser() {
        return currentUser;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public long getSelfId() {
        return selfId;
    }

    /**
     * Returns the live map, so changes made here are visible to callers. setCurrentSpeaker swaps
     * in a new guest map, so callers should fetch it again rather than keep it.
     */
    public Map<Long, AgoraUser> getAudienceUsers() {
        return audienceUsers;
    }

    public Map<Long, AgoraUser> getGuestUsers() {
        return guestUsers;
    }

    public int getCallState() {
        return callState;
    }

    public int getJoinType() {
        return joinType;
    }

    public int getSessionType() {
        return sessionType;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getChannelCreatedAt() {
        return channelCreatedAt;
    }

    @Override
    public void onAudioQuality(int uid, int quality, short delay, short lost) {
        PelvaraLog.log(logTag, "onAudioQuality uid:" + uid + " quality:" + quality +
                " delay:" + delay + " lost:" + lost);
        // Only the quality value is forwarded; uid, delay and loss are only logged.
        final QualityEvent event = new QualityEvent(quality);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
        for (IRtcEngineEventHandler.AudioVolumeInfo info : speakers) {
            // Only guest entries store volume; audience ids in the report are skipped. One
            // VolumeEvent follows each report, whatever its contents.
            long uid = info.uid == 0 ? selfId : info.uid; // uid 0 is the local user
            AgoraUser user = guestUsers.get(uid);
            if (user != null) {
                user.setVolume(info.volume);
            }
        }
        final VolumeEvent event = new VolumeEvent();
        EventBus.getDefault().post(event);
    }

    /* Decoded First Remote Video Frame */
    @Override
    public synchronized void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        // Forwards the uid so the video screen can attach that user's stream; no state changes
        // here.
        PelvaraLog.log(logTag, "onFirstRemoteVideoDecoded uid:" + uid + " width:" + width
                + " height:" + height + " elapsed:" + elapsed);
        final FirstRemoteVideoDecodedEvent event = new FirstRemoteVideoDecodedEvent(uid);
        EventBus.getDefault().post(event);
    }

    /* Local user joined the channel */
    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        PelvaraLog.log(logTag, "onJoinChannelSuccess uid:" + uid + " channel:" + channel
                + " elapsed:" + elapsed);
        // When self is the creator, rejoining cancels a pending channel-ended post scheduled by
        // onUserOffline.
        if (creatorId == uid) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        markUserJoined(uid);
    }

    @Override
    public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {
        PelvaraLog.log(logTag, "onLeaveChannel");
        // Every channel leave reports the end to the server and then resets the conference through
        // hangUpCall's response.
        hangUpCall();
    }

    @Override
    public void onNetworkQuality(int uid, int tx, int rx) {
        PelvaraLog.log(logTag, "onNetworkQuality uid:" + uid + " txQuality:" + tx + " rxQuality:" + rx);
        // Forwards the downlink quality (rx) only; the uplink value is just logged.
        final QualityEvent event = new QualityEvent(rx);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
        PelvaraLog.log(logTag, "onRejoinChannelSuccess uid:" + uid + " channel:" + channel
                + " elapsed:" + elapsed);
    }

    /**
     * Forwards the whole stats object to listeners after logging its rates and CPU use.
     */
    @Override
    public void onRtcStats(IRtcEngineEventHandler.RtcStats stats) {
        PelvaraLog.log(logTag, "onRtcStats txBytes:" + stats.txBytes + " rxBytes:" + stats.rxBytes
                + " txKBitRate:" + stats.txKBitRate + " rxKBitRate:" + stats.rxKBitRate
                + " cpuTotalUsage:" + stats.cpuTotalUsage + " cpuAppUsage:" + stats.cpuAppUsage);
        final RtcStatsEvent event = new RtcStatsEvent(stats);
        EventBus.getDefault().post(event);
    }

    /* Remote user joined */
    @Override
    public synchronized void onUserJoined(int uid, int elapsed) {
        PelvaraLog.log(logTag, "onUserJoined uid:" + uid + " elapsed:" + elapsed);
        // A returning creator cancels the delayed channel-ended post that onUserOffline scheduled.
        if (creatorId == uid) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        // 加入频道2秒内过滤
        long now = SystemClock.elapsedRealtime() + timeOffset;
        // Expects startHeartbeat to have stored a start time for sessionId. Joins reported within
        // 2000 ms of that start are ignored; a join 2500 ms after it is added.
        if (now - talkStartTimes.get(sessionId) > 2000) {
            PelvaraLog.log(logTag, "onUserJoined success " + uid);
            // The guest map change runs as a post on the main looper rather than on the thread
            // that delivered the callback.
            new Handler(Looper.getMainLooper()).post(() -> addJoinedGuest(uid));
        }
    }

    @Override
    public void onUserMuteAudio(int uid, boolean muted) {
        PelvaraLog.log(logTag, "onUserMuteAudio uid:" + uid + " muted:" + muted);
        AgoraUser guest = guestUsers.get((long) uid);
        if (guest != null) {
            guest.setMuteAudio(muted);
        }
        final UserMuteAudioEvent event = new UserMuteAudioEvent(uid);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onUserMuteVideo(int uid, boolean muted) {
        PelvaraLog.log(logTag, "onUserMuteVideo uid:" + uid + " muted:" + muted);
        AgoraUser guest = guestUsers.get((long) uid);
        if (guest != null) {
            guest.setMuteVideo(muted);
        }
        UserMuteVideoEvent event = new UserMuteVideoEvent(uid);
        EventBus.getDefault().post(event);
    }


    @Override
    public synchronized void onUserOffline(int uid, int state) {
        PelvaraLog.log(logTag, "onUserOffline " + uid + "  reason: " + state);
        // The creator leaving starts a 30000 ms countdown to pushChannelEnded. Clearing the
        // handler first keeps only one countdown pending, and a creator rejoin or a hang-up
        // cancels it.
        if (creatorId == uid) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pushChannelEnded(creatorId);
                }
            }, 30000);
        } else {
            if (sessionType == 0) {
                removeGuest(uid);
            } else {
                // Reason 0 is Agora's quit reason: the user leaves both maps. Any other reason
                // keeps a guest entry with status 6 so the user stays listed. In audio sessions
                // the guest is always removed.
                if (state == 0) {
                    removeGuest(uid);
                    removeAudience(uid);
                } else {
                    AgoraUser clientRole = guestUsers.get((long) uid);
                    if (clientRole != null) {
                        clientRole.setStatus(6);
                    }
                }
            }
            final UserRemoveEvent event = new UserRemoveEvent(uid, 3, false);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * A conference push of the server, as it arrives on the user's MQTT topic ({"action":
     * "vchat/...", "content": {...}}), handed on to the main thread. Invitations ring only while
     * no other call goes on; the other pushes concern the call going on and are dropped for any
     * other session.
     */
    public void dispatchPush(final String action, final String content) {
        // Parsing and dispatch run on the main thread, so push handling does not overlap with
        // other main-thread changes to the maps.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Context con = App.context;
                // The broadcast prefix decides the push kind. Audio content is parsed only for
                // non-broadcast actions, while VideoDataInfo is parsed for every push and a null
                // parse drops it.
                boolean video = action.startsWith("vchat/broadcast/");
                AudioDataInfo audio = video ? null : Convert.fromJson(content, AudioDataInfo.class);
                VideoDataInfo info = Convert.fromJson(content, VideoDataInfo.class);
                if (info == null) {
                    return;
                }
                // Audio pushes use their sessionId when present, and everything else uses
                // channelId. The result is compared with the session field to decide whether the
                // push belongs to the current call.
                String id = video || audio.sessionId == null ? info.channelId : audio.sessionId;
                boolean current = TextUtils.equals(id, sessionId) && callState == 2;
                switch (action) {
                    case "vchat/created":
                    case "vchat/invited":
                        if (current) {
                            preJoinAudio(audio);
                        } else if (callState == 3) {
                            prepareAudioInvite(con, audio);
                        }
                        return;
                    case "vchat/broadcast/invited":
                        if (current) {
                            preJoinVideo(info);
                        } else if (callState == 3) {
                            prepareVideoInvite(con, info);
                        }
                        return;
                    case "vchat/broadcast/apply_refused":
                        pushApplyRefuse(info);
                        return;
                    case "vchat/broadcast/dispatch":
                        pushDispatch(info);
                        return;
                    case "vchat/permitted":
                        pushUserPermitted();
                        return;
                    case "vchat/arrears":
                        pushUserArrears();
                        return;
                    default:
                        break;
                }
                // Every remaining action concerns the current session, so pushes for any other id
                // are ignored. This check does not require callState 2.
                if (!TextUtils.equals(id, sessionId)) {
                    return;
                }
                switch (action) {
                    case "vchat/accepted":
                    case "vchat/broadcast/accepted":
                        pushUserAccept(info);
                        break;
                    case "vchat/refused":
                        pushUserRefuse(Convert.fromJson(content, AudioPushInfo.class));
                        break;
                    case "vchat/broadcast/refused":
                        pushUserRefuseVideo(info);
                        break;
                    case "vchat/muted":
                        pushUserMute(audio);
                        break;
                    case "vchat/broadcast/muted":
                        pushUserMuteVideo(info);
                        break;
                    case "vchat/kicked_out":
                        pushUserKickOut(audio);
                        break;
                    case "vchat/broadcast/kicked_out":
                        pushUserKickOutVideo(info);
                        break;
                    case "vchat/hangout":
                    case "vchat/broadcast/hangout":
                        pushUserHangout(info);
                        break;
                    case "vchat/broadcast/hand_up":
                        pushUserHandUp(info);
                        break;
                    case "vchat/broadcast/hand_down":
                        pushUserHandDown(info, false);
                        break;
                    case "vchat/broadcast/hand_agreed":
                        pushUserHandDown(info, true);
                        break;
                    case "vchat/broadcast/apply":
                        pushApply(info);
                        break;
                    case "vchat/broadcast/roles_changed":
                        refreshVideoUsers();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * greenrobot EventBus delivers onEventMainThread on the main thread because the constructor
     * registered this instance. Phone state 1 hangs up without a result callback.
     */
    public void onEventMainThread(PhoneStatusEvent event) {
        int phoneState = event.state;
        if (phoneState == 1) {
            hangUp(null);
        }
    }
}
