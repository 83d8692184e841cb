/*
 * Keeps one ongoing call notification under a fixed id and refreshes it every second with the
 * call's running time. showNotification posts it once, guarded by notificationActive.
 * startDurationUpdates starts a handler loop that rebuilds it from ChannelManager's creation time
 * and time offset, showing the waiting text until that yields a time. hideNotification cancels it
 * and stops the loop. callType is read on every build, so the icon and tap target follow the
 * latest setCallType.
 */
package com.pelvara.app.oa.agora.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.pelvara.app.oa.agora.ChannelManager;
import com.pelvara.app.oa.agora.activity.AgoraAudioChannelActivity;
import com.pelvara.app.oa.agora.activity.AgoraVideoChannelActivity;
import com.calrovel.wbg.ContextUtil;

/**
 * 正在通话中的通知的管理的辅助类
 * <p>
 *  在播放语音/视频的时候，可以在下拉栏看到正在通话中的通知
 */

public class CallingNotificationManager {

    /**
     * Every notify and cancel uses this id, so each build replaces the previous notification
     * rather than adding another.
     */
    private static  final int CALLING_NOTIFICATION_ID = 412;

    private Context context;
    private NotificationManagerCompat notificationManager;

    //是否显示正在通话的通知
    private boolean notificationActive = false;

    //不同类型的通话 0：语音 2：视频
    private int callType;

    private String duration = "";

    /**
     * The no-argument Handler binds to the creating thread's Looper, so the manager must be built
     * on a thread that has one.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                duration = currentDuration();
                Notification notification = null;
                // Two cases both show the waiting text. An empty string means there is no creation
                // time yet. "00:00:00" means under one second has elapsed (for example 999 ms) or
                // the call has run 100 hours or more.
                if (!"".equals(duration) && !"00:00:00".equals(duration)) {
                    notification = buildNotification(duration);
                } else {
                    notification = buildNotification("等待对方接听");
                }
                if (notification != null) {
                    // This notify runs regardless of notificationActive, so the loop posts the
                    // notification even if only startDurationUpdates was called.
                    notificationManager.notify(CALLING_NOTIFICATION_ID, notification);
                }
                // Re-posts itself. Each startDurationUpdates call starts another such chain, and
                // only hideNotification's removeMessages ends them all.
                handler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    };

    public CallingNotificationManager(Context context) {
        this.context = context;
        notificationManager = NotificationManagerCompat.from(context);
        //先取消所有的notification
        notificationManager.cancelAll();
    }

    /**
     * Time since the channel was created, on the server-corrected clock; "" before the channel
     * has a creation time (still ringing).
     */
    private String currentDuration() {
        ChannelManager channelManager = ChannelManager.getInstance();
        long createdAt = channelManager.getChannelCreatedAt();
        if (createdAt <= 0) {
            return "";
        }
        return AgoraUtils.formatDuration(SystemClock.elapsedRealtime() + channelManager.getTimeOffset() - createdAt);
    }

    /**
     * A tap returns to the call screen of the call's kind.
     */
    private PendingIntent createContentIntent() {
        Intent intent;
        // Any non-zero type opens the video screen. The audio intent needs FLAG_ACTIVITY_NEW_TASK
        // because the context need not be an activity.
        if (callType != 0) {
            intent = AgoraVideoChannelActivity.getIntent(context);
        } else {
            intent = new Intent(context, AgoraAudioChannelActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // The fixed request code 100 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
        // replaces its intent data on each build.
        return PendingIntent.getActivity(context, 100, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private Bitmap createLargeIcon() {
        Resources res = context.getResources();
        // Decoded again on every build, which means once a second while updates run.
        return BitmapFactory.decodeResource(res, ContextUtil.getAppIconResId());
    }

    private Notification buildNotification(String content) {
        return new NotificationCompat.Builder(context, "wbgcommon")
                .setSmallIcon(getSmallIconResource())
                .setContentTitle("通话时长")
                .setContentText(content)
                .setLargeIcon(createLargeIcon())
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setOngoing(true)
                .setContentIntent(createContentIntent())
                .build();
    }

    private int getSmallIconResource() {
        if (callType == 0) {
            return ContextUtil.getDrawableId("agora_float_window_voice");
        } else {
            return ContextUtil.getDrawableId("agora_float_window_video");
        }
    }

    /**
     * 设置当前通话是语音还是视频.
     *
     * @param type 0：语音 2：视频
     */
    public void setCallType(int type) {
        this.callType = type;
    }

    /**
     * 开始每一秒更新一次通话时长的通知
     */
    public void startDurationUpdates() {
        handler.sendEmptyMessage(1);
    }

    public void showNotification() {
        if (notificationActive)
            return;

        duration = "";
        Notification notification = buildNotification("");
        // This assignment replaces the builder's flags with FLAG_ONGOING_EVENT alone.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notificationManager.notify(CALLING_NOTIFICATION_ID, notification);
        notificationActive = true;
    }

    public void hideNotification() {
        if (notificationActive) {
            notificationActive = false;
            notificationManager.cancel(CALLING_NOTIFICATION_ID);
        }
        if (handler != null) {
            // Stops the update loop even when no notification was marked active.
            handler.removeMessages(1);
        }
    }

}
