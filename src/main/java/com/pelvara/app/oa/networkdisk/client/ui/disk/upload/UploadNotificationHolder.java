/*
 * Keeps one upload notification in step with two counters. The service calls addTask when a file
 * is queued. It calls finishTask when a file completes, and removeTask when a file is paused,
 * cancelled, deleted or fails. Each call rewrites the title from the counters on the shared
 * builder and reposts under id 0, so every post replaces the previous one.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.upload;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.pelvara.app.oa.networkdisk.client.ui.disk.tranmission.TransmissionListActivity;
import com.calrovel.wbg.ContextUtil;

import java.util.Locale;

public class UploadNotificationHolder {
    private NotificationCompat.Builder builder;
    private NotificationManager notificationManager;
    private int completedCount = 0;
    private int totalCount = 0;

    public UploadNotificationHolder(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26. Re-creating an existing channel id does
        // not add a second channel, so each new holder can make this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("upload", "上传相关通知", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
        // The builder is kept and reused, so settings made here or later stay until changed. For
        // example, the full bar set by finishTask stays for removeTask and for a finishTask that
        // is not the last. Only addTask puts the bar back to indeterminate.
        builder = new NotificationCompat.Builder(context, "upload")
                .setSmallIcon(ContextUtil.getAppIconResId())
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), ContextUtil.getDrawableId("icon")))
                .setTicker("上传文件")
                .setContentTitle("正在上传")
                .setProgress(0, 0, true)
                .setAutoCancel(false)
                .setContentIntent(PendingIntent.getActivity(context, 0, TransmissionListActivity.getIntent(context, "", 0), PendingIntent.FLAG_IMMUTABLE));
    }

    /**
     * Three cases. Pending work gives the in-progress text, for example 1/3. Completed equal to or
     * above the total gives the finished text, for example 3/3. A total of zero or less gives the
     * no-task text.
     */
    private String buildContentText() {
        if (totalCount > 0 && totalCount > completedCount) {
            return String.format(Locale.CHINA, "正在上传文件, 已完成(%d/%d)", completedCount, totalCount);
        } else if (totalCount > 0) {
            return String.format(Locale.CHINA, "上传完成(%d/%d)", completedCount, totalCount);
        }
        return "暂无正在上传的任务";
    }

    public void addTask() {
        this.totalCount++;
        Notification notification = builder
                .setProgress(0, 0, true)
                .setContentTitle(buildContentText())
                .build();
        notificationManager.notify(0, notification);
    }

    public void finishTask() {
        this.completedCount++;
        // After two addTask calls, the first finishTask shows 1/2. The second finishTask reaches
        // the total, fills the bar, shows 2/2 and resets both counters, so the next batch starts
        // again at 0 of 1.
        if (this.completedCount == this.totalCount) {
            builder.setProgress(100, 100, false);
            Notification notification = builder.setContentTitle(buildContentText())
                    .build();
            notificationManager.notify(0, notification);
            this.totalCount = 0;
            this.completedCount = 0;
        } else {
            Notification notification = builder.setContentTitle(buildContentText())
                    .build();
            notificationManager.notify(0, notification);
        }
    }

    public void removeTask() {
        // Only the total drops, so with 1 of 3 done, removing one shows 1/2. The check that resets
        // the counters is made only in finishTask.
        this.totalCount--;
        Notification notification = builder.setContentTitle(buildContentText())
                .build();
        notificationManager.notify(0, notification);
    }
}
