/*
 * Decides whether to show a system notification for chat and work messages, and posts it.
 * sendMessageNotification and sendChatNotification build a title, text and target id from a chat
 * message or a chat record. sendMsgNotification takes a title and content as given. All three pass
 * to sendNotification only when the app is not in front, the screen is off or the keyguard is up.
 * sendNotification then checks login, the message switch, the foreground state and the no-disturb
 * window before it posts to the shared channel.
 */
package com.pelvara.app.oa.app;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.db.ChatListManager;
import com.pelvara.app.oa.chat.model.ChatData;
import com.pelvara.app.oa.chat.model.ChatMessage;
import com.pelvara.app.oa.core.util.DeviceUtil;
import com.pelvara.app.oa.work.activity.OAActivity;
import com.pelvara.app.oa.work.utils.WorkPreferences;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.calrovel.wbg.ContextUtil;
import com.lanritor.contact.Contact;

import java.util.Calendar;
import java.util.List;

/**
 * Singleton that builds and posts the app's system notifications; every send path returns early
 * unless DeviceUtil.isPushEnabledType() allows it.
 */
public class NotificationAction {
    private static final String TAG = "NotificationAction";
    private static NotificationAction notificationAction;

    /**
     * The instance is created on the first call and returned unchanged after that.
     */
    public static NotificationAction getInstance() {
        if (notificationAction == null) {
            notificationAction = new NotificationAction();
        }
        return notificationAction;
    }

    /**
     * Returns false and logs the error when the keyguard lookup throws.
     */
    public static boolean inKeyguardRestrictedInputMode(Context context) {
        boolean inKeyguardRestrictedInputMode = false;
        try {
            inKeyguardRestrictedInputMode = ((KeyguardManager)
                    context.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
        } catch (Exception e) {
            PelvaraLog.error(TAG, "inKeyguardRestrictedInputMode", e);
        }
        return inKeyguardRestrictedInputMode;
    }

    private NotificationAction() {
    }

    /**
     * Cancels every notification this app has posted, not just those from this class.
     */
    public void cacelNotice(Context context) {
        try {
            NotificationManager nm = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
            if (nm != null) nm.cancelAll();
        } catch (Exception e) {
            PelvaraLog.error(TAG, "cacelNotice", e);
        }
    }

    /**
     * 发送通知
     */
    public static void sendNotification(Context context, String title, String content, String targetId) {
        if (!DeviceUtil.isPushEnabledType()) {
            return;
        }
        // The app check repeats here, so when the app's task is on top nothing is posted, even if
        // the caller passed because the screen was off or the keyguard was up.
        if (isApplicationCurrentUse(context) || !Account.getInstance().isLogin() || !WorkPreferences.isMessageSwitch() || checkDisturbTime()) {
            return;
        }

        // With detail display off, every notification shows a blank title and the same tip text,
        // so message content stays hidden.
        if (!WorkPreferences.isShowNotificationDetailSwitch()){
            title = "";
            content = context.getString(R.string.notification_hide_tip);
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // On Android 8 and later a notification needs an existing channel. The id here must match
        // the one given to the builder below. Creating the same id again does not add a second
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("wbgcommon", "默认通知", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        Intent intent = new Intent(context, OAActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // With an empty targetId the tap opens OAActivity with no extras.
        if (!TextUtils.isEmpty(targetId)) {
            intent.putExtra("objectid", targetId);
            intent.putExtra("type", BaiduPushMessageReceiver.PUSH_TYPE_MESSAGE);
        }
        // The request code and the notify id both come from targetId. A later notification for the
        // same target therefore replaces the earlier one, and FLAG_UPDATE_CURRENT refreshes the
        // extras. Calls with an empty targetId all share one slot.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, StringUtils.toInt(targetId), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "wbgcommon");
        mBuilder.setSmallIcon(ContextUtil.getAppIconResId()).setContentTitle(title).setContentText(content)
                .setWhen(System.currentTimeMillis()).setAutoCancel(true)
                .setContentIntent(pendingIntent);

        // The priority affects devices before Android 8. On newer devices the channel importance
        // set above governs instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mBuilder.setShowWhen(true).setPriority(Notification.PRIORITY_MAX);
        }

        // 设置声音与震动
        boolean isVoice = WorkPreferences.isVoiceSwitch();
        boolean isVibration = WorkPreferences.isShakeSwitch();
        // When both switches are off, no defaults are set. On Android 8 and later the channel's
        // own settings still decide sound and vibration.
        if (isVoice && isVibration) {
            mBuilder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);
        } else if (isVoice) {
            mBuilder.setDefaults(Notification.DEFAULT_SOUND);
        } else if (isVibration) {
            mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        }

        notificationManager.notify(StringUtils.toInt(targetId), mBuilder.build());

    }

    /**
     * 发送消息通知
     */
    public void sendMessageNotification(ChatMessage msg) {
        if (!DeviceUtil.isPushEnabledType()) {
            return;
        }
        // System-style messages never produce a notification.
        if (msg.isSystemStyle()) return;
        Context context = App.context;
        if (!isApplicationCurrentUse(context) || !isScreenOn(context) || inKeyguardRestrictedInputMode(context)) {
            ChatData cv = ChatListManager.getInstance().getChat(msg.getChatId());
            int unread = StringUtils.toInt(cv.unread);
            boolean notify = cv.notify;
            String notifyTitle, notifyText, notifyTargetId;
            // Target types "1" and "11" are treated as group chats. The title is the chat name, or
            // a fixed fallback when the name is empty, and the text is prefixed with the sender's
            // name. Any other type uses the sender's name as the title.
            if (!"1".equals(msg.targetType) && !"11".equals(msg.targetType)) {
                notifyTitle = Contact.fromId(msg.sourceId).getFullName();
                notifyText = msg.getText();
            } else {
                notifyTitle = TextUtils.isEmpty(cv.getFullname()) ? "群聊" : cv.getFullname();
                Contact contact = Contact.fromId(msg.sourceId);
                if (!TextUtils.isEmpty(contact.getFullName())) {
                    notifyText = contact.getFullName() + ": " + msg.getText();
                } else {
                    notifyText = msg.getText();
                }
            }
            // Example: unread 3 and text "hi" give "[3条]hi". A single unread message gets no
            // prefix.
            if (unread > 1) {
                notifyText = "[" + unread + "条]" + notifyText;
            }
            // Only types "2", "1" and "11" carry the chat id, so a tap opens that chat. Other
            // types open OAActivity with no target.
            notifyTargetId = "2".equals(msg.targetType) ||
                    "1".equals(msg.targetType) ||
                    "11".equals(msg.targetType) ? msg.getChatId() : "";
            // Source type "7" overrides the choices above. It uses the chat id, a fixed title
            // string, and the bare text without the unread prefix.
            if ("7".equals(msg.sourceType)) {
                notifyTargetId = msg.getChatId();
                notifyTitle = context.getString(R.string.weimi);
                notifyText = msg.getText();
            }
            // The chat's own notify flag can silence it even after every check above has passed.
            if (notify) {
                sendNotification(context, notifyTitle, notifyText, notifyTargetId);
            }
        }
    }

    /**
     * 发送消息通知
     */
    public void sendChatNotification(ChatData cv) {
        if (!DeviceUtil.isPushEnabledType()) {
            return;
        }
        Context context = App.context;
        if (!isApplicationCurrentUse(context) || !isScreenOn(context) || inKeyguardRestrictedInputMode(context)) {
            int unread = StringUtils.toInt(cv.unread);
            String notifyTitle, notifyText, notifyTargetId;
            boolean notify = cv.notify;
            notifyTitle = cv.getFullname();
            notifyText = cv.getLastMsg();
            notifyTargetId = cv.targetId;
            if (unread > 1) {
                notifyText = "[" + unread + "条]" + notifyText;
            }
            if (notify) {
                sendNotification(context, notifyTitle, notifyText, notifyTargetId);
            }
        }
    }

    /**
     * Compares the package of the top activity in the most recent task with this app's package.
     * Returns false when no task is listed, when the top activity is null, or when the call
     * throws.
     */
    public static boolean isApplicationCurrentUse(Context context) {
        boolean isApplicationCurrentUse = false;
        try {
            ActivityManager m = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfo = m.getRunningTasks(1);
            if (!runningTaskInfo.isEmpty()) {
                ComponentName runningActivity = runningTaskInfo.get(0).topActivity;
                if (runningActivity != null && context.getPackageName().equals(runningActivity.getPackageName())) {
                    isApplicationCurrentUse = true;
                }
            }
        } catch (Exception e) {
            PelvaraLog.error(TAG, "isApplicationCurrentUse", e);
        }
        return isApplicationCurrentUse;
    }

    /**
     * Returns false when the lookup throws, so a failure counts as screen off and lets the caller
     * notify.
     */
    public static boolean isScreenOn(Context context) {
        boolean screenOn = false;
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PelvaraLog.debug("screen", pm.isScreenOn() + " screen on");
            screenOn = pm.isScreenOn();
        } catch (Exception e) {
            PelvaraLog.error(TAG, "isScreenOn", e);
        }
        return screenOn;
    }

    public void sendMsgNotification(Context context, String title, String content) {
        if (!DeviceUtil.isPushEnabledType()) {
            return;
        }
        if (!isApplicationCurrentUse(context) || !isScreenOn(context) ||
                inKeyguardRestrictedInputMode(context)) {
            // With reply notifications switched off, content containing either of the two keywords
            // is dropped. Empty content always passes through.
            if (!WorkPreferences.isAcceptReplyNotificationSwitch() && !TextUtils.isEmpty(content) && (content.contains("评论") || content.contains("回复"))) {
                return;
            }
            sendNotification(context, title, content, "");
        }
    }

    /**
     * 判断是否在时间段内
     */
    private static boolean checkDisturbTime() {
        try {
            if (WorkPreferences.isNoDisturbModelSwitch()) {
                long beginTime = WorkPreferences.getNoDisturbStartTime();
                long endTime = WorkPreferences.getNoDisturbEndTime();
                //时间转化为当前时间
                Calendar beginTimeCal = Calendar.getInstance();
                beginTimeCal.setTimeInMillis(beginTime);
                Calendar endTimeCal = Calendar.getInstance();
                endTimeCal.setTimeInMillis(endTime);
                Calendar todayBegin = Calendar.getInstance();
                todayBegin.set(Calendar.HOUR_OF_DAY, beginTimeCal.get(Calendar.HOUR_OF_DAY));
                todayBegin.set(Calendar.MINUTE, beginTimeCal.get(Calendar.MINUTE));
                long todayBeginMillis = todayBegin.getTimeInMillis();

                Calendar todayEnd = Calendar.getInstance();
                todayEnd.set(Calendar.HOUR_OF_DAY, endTimeCal.get(Calendar.HOUR_OF_DAY));
                todayEnd.set(Calendar.MINUTE, endTimeCal.get(Calendar.MINUTE));
                long todayEndMillis = todayEnd.getTimeInMillis();
                long tempCurrentMillis = System.currentTimeMillis();
                //跨零点时开始之后或结束之前均在时间段内
                if (beginTime > endTime) {
                    return tempCurrentMillis > todayBeginMillis || tempCurrentMillis < todayEndMillis;
                }
                return tempCurrentMillis > todayBeginMillis && tempCurrentMillis < todayEndMillis;
            }
        } catch (Exception e) {
            PelvaraLog.error(TAG, "checkDisturbTime", e);
        }

        return false;
    }
}
