/*
 * Singleton that stores the call details passed to init and turns them into a single notification.
 * show packs them as extras for VideoFullScreenActivity and posts under NOTIFICATION_ID, replacing
 * any earlier one; hide cancels that id. show does nothing before init.
 */
package com.pelvara.app.oa.agora.call;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.calrovel.wbg.ContextUtil;
import com.pelvara.app.oa.agora.activity.VideoFullScreenActivity;
import com.pelvara.app.oa.agora.model.AgoraUserData;
import com.pelvara.app.oa.agora.service.MessageHandlerService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Older conference stack: while a call is minimized, an ongoing "in call" notification whose tap
 * reopens the full-screen view of the shown user.
 */
public class CallManager {

    /**
     * Also the request code of the PendingIntent, so each show updates the same pending intent.
     */
    private static final int NOTIFICATION_ID = 1018;
    private static CallManager instance;

    private Context context;
    private int callingType;
    private int inviteType;
    private AgoraUserData targetUser;
    private ArrayList<AgoraUserData> inviteUsers;
    private Map<String, Boolean> userMuteStates;

    public static synchronized CallManager getInstance() {
        if (instance == null) {
            instance = new CallManager();
        }
        return instance;
    }

    public void init(Context context, MessageHandlerService service, int callingType, String channelId,
                     int inviteType, AgoraUserData targetUser, ArrayList<AgoraUserData> inviteUsers,
                     Map<String, Boolean> userMuteStates) {
        // Keeps the application context, which lives as long as the singleton does.
        this.context = context.getApplicationContext();
        this.callingType = callingType;
        this.inviteType = inviteType;
        this.targetUser = targetUser;
        this.inviteUsers = inviteUsers;
        this.userMuteStates = userMuteStates;
    }

    /**
     * Posts the notification; needs init first.
     */
    public void show() {
        // Without init, or with no user for the big view, nothing is posted.
        if (context == null || targetUser == null) {
            return;
        }
        Intent intent = new Intent(context, VideoFullScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(VideoFullScreenActivity.EXTRA_INVITE_TYPE, inviteType);
        intent.putExtra(VideoFullScreenActivity.EXTRA_USER_IN_BIG_SCREEN, targetUser);
        // Null lists and maps become empty ones, so the activity always gets these extras; the
        // mute map is copied into a HashMap because putExtra needs a Serializable.
        intent.putExtra(VideoFullScreenActivity.EXTRA_USER_IN_SMALL_SCREENS,
                inviteUsers == null ? new ArrayList<AgoraUserData>() : inviteUsers);
        intent.putExtra(VideoFullScreenActivity.EXTRA_USER_OPERATION,
                userMuteStates == null ? new HashMap<String, Boolean>() : new HashMap<>(userMuteStates));
        // FLAG_UPDATE_CURRENT puts the latest extras into the pending intent kept under this
        // request code; FLAG_IMMUTABLE stops them being changed when it is sent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // callingType 0 picks the voice icon and voice-meeting title, any other value the video
        // ones; setOngoing keeps the notification from being swiped away.
        Notification notification = new NotificationCompat.Builder(context, "wbgcommon")
                .setSmallIcon(ContextUtil.getDrawableId(callingType == 0 ? "agora_float_window_voice" : "agora_float_window_video"))
                .setContentTitle(callingType == 0 ? "语音会议" : "视频会议")
                .setContentText("通话中")
                .setOngoing(true)
                .setContentIntent(contentIntent)
                .build();
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, notification);
    }

    /**
     * Removes the notification; reason 1 = the call left the minimized state or ended.
     */
    public void hide(int reason) {
        // Without init there is no context and nothing to cancel.
        if (context != null) {
            NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID);
        }
    }
}
