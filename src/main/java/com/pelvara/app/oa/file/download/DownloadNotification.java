/*
 * Builds and posts one download progress notification on the "download" channel, always under
 * notification id 2, so each post replaces the previous one. The setters only record the title,
 * progress, flags, icon and indeterminate mode, and the chained ones return this. Nothing appears
 * until show() or update() rebuilds the shared builder and posts it. update() draws a progress bar
 * and is throttled; show() posts the same notification without a bar, unthrottled. Both stamp
 * lastNotifyTime.
 */
package com.pelvara.app.oa.file.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.calrovel.wbg.ContextUtil;

import java.util.Locale;

public class DownloadNotification
{

    private static final String TAG = DownloadNotification.class.getSimpleName();
    private Context context;

    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;
    /**
     * Epoch milliseconds of the last post; update() measures its 100 ms throttle from this.
     */
    private long lastNotifyTime = 0;
    /**
     * Fraction complete, where 1.0 means done; setProgress clamps values above 1.0 but keeps
     * negative ones.
     */
    private double progress = 0.0;
    private int largeIconId = ContextUtil.getAppIconResId();
    private String title;
    /**
     * Copied onto each built Notification, replacing the flags the builder produced.
     */
    private int flags;
    private boolean indeterminate;

    public DownloadNotification(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O onward, and the channel must exist before the
        // builder's posts under "download" can be shown there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("download", "下载相关通知", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
        this.builder = new NotificationCompat.Builder(context, "download")
                .setSmallIcon(ContextUtil.getAppIconResId())
                .setTicker(context.getResources().getString(R.string.downloading))
                .setAutoCancel(false);
    }

    public void cancelAll() {
        try {
            this.notificationManager.cancelAll();
        } catch (Exception e) {
            PelvaraLog.warn(TAG, "failed to cancel Notification", e);
        }
    }

    public double getProgress() {
        return progress;
    }

    /**
     * Final form of the notification: setProgress(0, 0, false) removes the bar, and the title
     * carries no percentage.
     */
    public void show() {
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconId))
                .setContentTitle(title)
                .setProgress(0, 0, false);

        Notification n = builder.build();
        n.flags = this.flags;
        notificationManager.notify(2, n);

        lastNotifyTime = System.currentTimeMillis();
    }

    public DownloadNotification setContentIntent(PendingIntent intent) {
        this.builder.setContentIntent(intent);
        return this;
    }

    /**
     * The flag is assigned, not ORed, so whichever of enableAutoCancel and enableNoClear runs last
     * wins.
     */
    public DownloadNotification enableAutoCancel() {
        flags = Notification.FLAG_AUTO_CANCEL;
        return this;
    }

    public DownloadNotification enableNoClear() {
        flags = Notification.FLAG_NO_CLEAR;
        return this;
    }

    public DownloadNotification setLargeIconId(int largeIconId) {
        this.largeIconId = largeIconId;
        return this;
    }

    public DownloadNotification setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
        return this;
    }

    public DownloadNotification setProgress(double progress) {
        // Example: 1.3 becomes 1.0, while -1.0 passes through unchanged.
        this.progress = (progress > 1.0) ? 1.0 : progress;
        return this;
    }

    public DownloadNotification setTicker(String text) {
        this.builder.setTicker(text);
        return this;
    }

    public DownloadNotification setTitle(String title) {
        this.title = title;
        return this;
    }

    public void update() {
        try {
            // Refresh at most every 100 ms, unless the download has finished
            if ((System.currentTimeMillis() - lastNotifyTime) > 100 || progress >= 1.0) {

                if (builder == null) return;
                // The bar uses a 0 to 100 scale. With progress -1.0 the value is -100, which does
                // not matter while indeterminate is true because an indeterminate bar ignores its
                // value.
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconId))
                        .setContentTitle(title).setProgress(100, (int) (progress * 100), indeterminate);

                // A percentage is appended only for progress strictly between 0 and 1. For
                // example, 0.4567 gives the title plus "（45.67%）". Locale.CHINA fixes the decimal
                // separator as a dot.
                if (0.0 < progress && progress < 1) {
                    if (progress < 0.0) {
                        builder.setContentTitle(title);
                    } else {
                        builder.setContentTitle(title + "（" + String.format(Locale.CHINA, "%.2f", progress * 100) + "%）");
                    }
                }

                // Any exception from decoding the icon, building or posting is caught below and
                // logged, so a failed refresh never reaches the caller.
                Notification n = builder.build();
                n.flags = this.flags;
                notificationManager.notify(2, n);

                lastNotifyTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
            PelvaraLog.error(TAG, "An Error occurs", e);
        }
    }
}
