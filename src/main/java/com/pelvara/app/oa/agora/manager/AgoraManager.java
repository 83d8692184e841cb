package com.pelvara.app.oa.agora.manager;

import android.content.Context;

import com.pelvara.app.oa.agora.activity.VideoFullScreenActivity;
import com.pelvara.app.oa.agora.model.AgoraUserData;
import com.pelvara.app.oa.agora.service.MessageHandlerService;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Older conference stack (AgoraConferenceMainActivity, ConferenceRecordActivity,
 * AgoraAlertVideoActivity, VideoFullScreenActivity, MessageHandlerService): holds the one RTC
 * session of that stack. startSession joins the RTC channel, starts MessageHandlerService and
 * opens the full-screen call view; the engine's callbacks are handed to the attached service.
 */
public class AgoraManager extends IRtcEngineEventHandler {

    private static final String TAG = "AgoraManager";
    private static final String APP_ID = "YOUR_AGORA_APP_ID";

    /** Status values: a call is ringing, a session runs, nothing runs. */
    public static final int STATUS_RINGING = 1;
    public static final int STATUS_IN_SESSION = 2;
    public static final int STATUS_IDLE = 3;

    private static AgoraManager instance;

    private RtcEngine rtcEngine;
    private MessageHandlerService service;
    private int status = STATUS_IDLE;
    private boolean inChannel;
    private long startTime;
    private int minimizeState;

    public static synchronized AgoraManager getInstance() {
        if (instance == null) {
            instance = new AgoraManager();
        }
        return instance;
    }

    /**
     * The service that receives the engine's callbacks from now on.
     */
    public void attach(MessageHandlerService service) {
        this.service = service;
    }

    /**
     * Null until a session has been started (and again after release).
     */
    public RtcEngine getRtcEngine() {
        return rtcEngine;
    }

    /**
     * inviteType 1 = I started the call, 2 = I accepted an invitation; sessionType 0 = audio,
     * 1 = video. Joins the RTC channel named by the session id as the signed-in user, starts the
     * message service and opens the call view.
     */
    public void startSession(Context context, int inviteType, int sessionType, String sessionId) {
        long selfId = StringUtils.toLong(Account.getInstance().getUserId());
        status = STATUS_IN_SESSION;
        startTime = System.currentTimeMillis();
        minimizeState = 0;
        try {
            rtcEngine = RtcEngine.create(context.getApplicationContext(), APP_ID, this);
        } catch (Exception e) {
            PelvaraLog.error(TAG, "engine not created", e);
        }
        if (rtcEngine != null) {
            if (sessionType == 0) {
                rtcEngine.disableVideo();
            } else {
                rtcEngine.enableVideo();
            }
            // RTC uids are 32-bit; user ids fit.
            rtcEngine.joinChannel(APP_ID, sessionId, "", (int) selfId);
        }

        AgoraUserData self = new AgoraUserData(AgoraUserData.CHATTING, selfId);
        self.setMe(true);
        self.setOwner(inviteType == 1);
        self.setVoice(sessionType == 0);
        self.setJoinTime(startTime);
        Set<Long> channelUsers = new LinkedHashSet<>();
        channelUsers.add(selfId);
        // The owner is the caller when I started the call; for an accepted invitation the owner
        // is not known here (-1 in the service).
        Long ownerId = inviteType == 1 ? selfId : -1L;
        MessageHandlerService.start(context, inviteType, sessionId, sessionType, self,
                new ArrayList<AgoraUserData>(), channelUsers, ownerId);
        VideoFullScreenActivity.navVideoFullScreen(context, Utils.getScreenWidth(context) / 2,
                Utils.getScreenHeight(context) / 2, inviteType, self, new ArrayList<AgoraUserData>(),
                new HashMap<String, Boolean>());
    }

    /**
     * True from startSession (or a ringing status) until the status returns to idle.
     */
    public boolean isInSession() {
        return status != STATUS_IDLE;
    }

    /** True between joining and leaving the RTC channel. */
    public boolean isInChannel() {
        return inChannel && rtcEngine != null;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** When the running session started (epoch ms). */
    public long getStartTime() {
        return startTime;
    }

    /** 1 while the call view is being shrunk into the floating window. */
    public int getMinimizeState() {
        return minimizeState;
    }

    public void setMinimizeState(int minimizeState) {
        this.minimizeState = minimizeState;
    }

    public void muteLocalAudio(boolean muted) {
        if (rtcEngine != null) {
            rtcEngine.muteLocalAudioStream(muted);
        }
    }

    /**
     * Ends the session state; the engine is dropped and callbacks go nowhere.
     */
    public void release() {
        rtcEngine = null;
        inChannel = false;
        service = null;
        status = STATUS_IDLE;
        minimizeState = 0;
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        inChannel = true;
    }

    @Override
    public void onLeaveChannel(RtcStats stats) {
        inChannel = false;
        if (service != null) {
            service.leaveAfterStats(stats);
        }
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        if (service != null) {
            service.onUserJoined(uid, elapsed);
        }
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        if (service != null) {
            service.onUserOffline(uid, reason);
        }
    }

    @Override
    public void onUserMuteAudio(int uid, boolean muted) {
        if (service != null) {
            service.onUserAudioMute(uid, muted);
        }
    }

    @Override
    public void onUserMuteVideo(int uid, boolean muted) {
        if (service != null) {
            service.onUserVideoMute(uid, muted);
        }
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        if (service != null) {
            service.onUserStatus(uid, AgoraUserData.CHATTING, width, height);
        }
    }

    @Override
    public void onRtcStats(RtcStats stats) {
        if (service != null) {
            service.updateNetworkSpeed(stats);
        }
    }
}
