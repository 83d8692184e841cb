/*
 * Builds Android notifications from a NotifyContent that holds a title, text, ticker and tap
 * intent. It uses the application context captured at construction and the channel id wbgcommon.
 * Only non-empty strings are applied to the notification, while default sound, auto-cancel,
 * alert-once, lights and default priority are always set. The notification is returned, not
 * posted, and is null when content is null or building throws.
 */
package com.pelvara.app.oa.outdoor.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.calrovel.wbg.ContextUtil;

// Notification Utils
public class TextNotification {
    /**
     * The application context is kept instead of the one passed in, so an activity given to the
     * constructor is not retained.
     */
    private Context context;

    public static class NotifyContent {
        /**
         * Fields default to empty strings, so an unset field counts as empty and is skipped when
         * building.
         */
        private String title = "";
        private String text = "";
        private String ticker = "";
        private PendingIntent intent;

        public String getText() {
            return text;
        }

        public String getTitle() {
            return title;
        }

        public PendingIntent getIntent() {
            return intent;
        }

        public String getTicker() {
            return ticker;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setIntent(PendingIntent intent) {
            this.intent = intent;
        }

        public void setTicker(String ticker) {
            this.ticker = ticker;
        }
    }

    public TextNotification(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /**
     * Uses icon 0, which falls back to ContextUtil.getAppIconResId().
     */
    @Nullable
    public Notification createNotification(NotifyContent content) {
        return createNotificationWithIcon(content, 0);
    }

    @Nullable
    public Notification createNotificationWithIcon(NotifyContent content, int iconResource) {
        if (content == null)
            return null;

        NotificationCompat.Builder notificationBuilder
                = new NotificationCompat.Builder(context, "wbgcommon");

        Notification notification = null;
        try {
            // style
            NotificationCompat.BigTextStyle bigTextStyle
                    = new NotificationCompat.BigTextStyle();
            // The expanded big-text style is filled only when both title and text are present;
            // otherwise an empty style is still attached below.
            if (!TextUtils.isEmpty(content.getTitle())
                    && !TextUtils.isEmpty(content.getText())) {
                bigTextStyle.setBigContentTitle(content.getTitle()).bigText(content.getText());
            }
            if (!TextUtils.isEmpty(content.getTitle())) {
                notificationBuilder.setContentTitle(content.getTitle());
            }
            if (!TextUtils.isEmpty(content.getText())) {
                notificationBuilder.setContentText(content.getText());
            }
            if (!TextUtils.isEmpty(content.getTicker())) {
                notificationBuilder.setTicker(content.getTicker());
            }
            // Lights are blue, on for 1000 ms and off for 2000 ms. Auto-cancel dismisses the
            // notification when it is tapped.
            notificationBuilder.setSmallIcon(iconResource == 0 ? ContextUtil.getAppIconResId() : iconResource)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(true)
                    .setLights(Color.BLUE, 1000, 2000)
                    .setStyle(bigTextStyle);
            notificationBuilder.setPriority(Notification.PRIORITY_DEFAULT);
            if (content.getIntent() != null) {
                notificationBuilder.setContentIntent(content.getIntent());
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Built in its own try, so a failure while configuring still gets a build attempt with
        // whatever was set before it. If the build itself throws, null is returned.
        try{
            notification = notificationBuilder.build();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return notification;
    }
}
