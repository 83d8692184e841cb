/*
 * Adds a summary notification on top of DownloadService by overriding its task hooks. Each start,
 * finish, stop or error moves a file path between the downloadingPaths and finishedPaths sets and
 * then redraws one shared DownloadNotification. The title counts finished files against the batch
 * total, and the bar stays indeterminate. Once nothing is downloading, the sets are reset and a
 * final completed notification is posted. Each incoming intent also points the notification's tap
 * action at the transfer list.
 */
package com.pelvara.app.oa.file.download;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.model.DownloadFile;
import com.pelvara.app.oa.networkdisk.client.ui.disk.tranmission.TransmissionListActivity;
import com.pelvara.lib.sdk.log.PelvaraLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class DownloadNotificationService extends DownloadService {
    private Set<String> downloadingPaths;
    private Set<String> finishedPaths;
    private DownloadNotification progressNotification;

    /**
     * Queues exactly as DownloadService.startDownload does, including reuse of an existing task
     * for the same path. The intent is addressed to this subclass so its hooks run. The static
     * tasks list is shared with the parent.
     */
    public synchronized static void startDownload(Context context, DownloadFile downloadFile, IDownloadListener listenerModel) {
        if (downloadFile.getUrl() == null || (!downloadFile.getUrl().startsWith("http://") && !downloadFile.getUrl().startsWith("https://"))) {
            Toast.makeText(context, R.string.wrong_url, Toast.LENGTH_SHORT).show();
            return;
        }

        DownloadTask downloadTask = null;
        if (tasks != null) {
            for (DownloadTask task : tasks) {
                if (downloadFile.getPath().equals(task.getFilePath())) {
                    task.addListener(listenerModel);
                    downloadTask = task;
                    break;
                }
            }
        } else {
            tasks = new ArrayList<>();
            downloadTask = new DownloadTask(downloadFile, listenerModel);
            tasks.add(downloadTask);
        }

        if (downloadTask == null) {
            downloadTask = new DownloadTask(downloadFile, listenerModel);
            tasks.add(downloadTask);
        }

        Intent intent = new Intent(context, DownloadNotificationService.class);
        intent.setAction("com.pelvara.oa.intent.action.ACTION_DOWNLOAD_START");
        intent.putExtra("_task_path", downloadTask.getFilePath());
        context.startService(intent);
    }

    private void refreshNotification() {
        this.progressNotification.setTitle(buildProgressText());
        // -1.0 keeps the percentage suffix off the title. With indeterminate mode set in onCreate,
        // the bar keeps animating instead of showing a fraction.
        this.progressNotification.setProgress(-1.0);
        this.progressNotification.update();
        // The title was built before the sets are cleared, so the final post still shows the batch
        // count. Clearing then starts the next batch from zero.
        if (downloadingPaths.size() == 0) {
            downloadingPaths.clear();
            finishedPaths.clear();
            this.progressNotification.show();
        }
    }

    private String buildProgressText() {
        // Example: 2 paths downloading and 3 finished give the in-progress text with (3/5). With
        // none downloading and 3 finished it gives the completed text with (3/3).
        return downloadingPaths.size() > 0 ? String.format(Locale.getDefault(), "正在下载文件, 已完成(%d/%d)", finishedPaths.size(), downloadingPaths.size() + finishedPaths.size())
                : String.format(Locale.getDefault(), "下载完成(%d/%d)", finishedPaths.size(), downloadingPaths.size() + finishedPaths.size());
    }

    /**
     * This action matches no case in DownloadService.onStartCommand, so its only effect is the
     * onHandleIntent call. Because no task has a null path, that call resets the tap target with
     * an empty tag.
     */
    public static void sendEmptyAction(Context context) {
        Intent i = new Intent(context, DownloadNotificationService.class);
        i.setAction("com.pelvara.oa.intent.action.ACTION_EMPTY");
        context.startService(i);
    }

    @Override
    protected void onTaskError(final String path, String message) {
        super.onTaskError(path, message);
        // A failed path leaves downloadingPaths without entering finishedPaths, so it drops out of
        // the batch total; onTaskStopped does the same.
        this.downloadingPaths.remove(path);
        this.refreshNotification();
    }

    @Override
    protected void onTaskFinished(String path) {
        super.onTaskFinished(path);
        this.downloadingPaths.remove(path);
        this.finishedPaths.add(path);
        this.refreshNotification();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (this.downloadingPaths == null) {
            this.downloadingPaths = new HashSet<>();
        }

        if (this.finishedPaths == null) {
            this.finishedPaths = new HashSet<>();
        }
        if (this.progressNotification == null) {
            DownloadNotification notification = new DownloadNotification(DownloadNotificationService.this);
            notification.setIndeterminate(true);
            this.progressNotification = notification;
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        PelvaraLog.debug("download-notification-service", "on handle intent");
        String path = intent.getStringExtra("_task_path");
        DownloadTask downloadTask = findTask(path);
        String tag = downloadTask == null ? "" : downloadTask.getKey();
        // Request code 0 with FLAG_UPDATE_CURRENT makes every intent rewrite the extras of one
        // shared PendingIntent. A tap therefore opens the list for the most recent task key.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, TransmissionListActivity.getIntent(this, tag, 1), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        progressNotification.setContentIntent(pendingIntent);
    }

    @Override
    protected void onProgress(double progress) {
        super.onProgress(progress);
    }

    @Override
    protected void onTaskStopped(String path) {
        super.onTaskStopped(path);
        this.downloadingPaths.remove(path);
        this.refreshNotification();
    }

    @Override
    protected void onTaskStarted(String path) {
        super.onTaskStarted(path);
        // Set semantics mean a path started twice is counted once.
        this.downloadingPaths.add(path);
        this.refreshNotification();
    }
}
