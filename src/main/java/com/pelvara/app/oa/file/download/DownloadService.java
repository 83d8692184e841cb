/*
 * Runs downloads as an Android Service over a static list of DownloadTask objects identified by
 * file path. Callers queue work through the static startDownload and cancelDownload helpers or
 * send pause and restart actions, and onStartCommand dispatches each action. Start and restart
 * need storage write permission. When it is missing, PermissionActivity is launched with request
 * code 0x3000 or 0x3001, and the answer returns through a local broadcast to onGranted or
 * onDenied. Tasks are given DownloadHandler through setContextAndHandler. Its messages prune the
 * list and call the empty protected hooks that subclasses override.
 */
package com.pelvara.app.oa.file.download;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.db.DownloadManager;
import com.pelvara.app.oa.file.model.DownloadFile;
import com.pelvara.app.oa.runtimepermission.PermissionActivity;
import com.pelvara.app.oa.runtimepermission.PermissionRequestResultReceiver;
import com.pelvara.lib.sdk.log.PelvaraLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class DownloadService extends Service implements PermissionRequestResultReceiver.OnPermissionRequestResult {
    /**
     * Static, so every service instance, the subclass and the static helpers see one list. Either
     * startDownload, before the service exists, or onCreate may create it.
     */
    protected static List<DownloadTask> tasks;
    /**
     * A one-thread pool, so at most one submitted job runs at a time; exposed through getExecutor
     * and shut down in onDestroy.
     */
    private ThreadPoolExecutor executor;
    private DownloadHandler handler;
    private PermissionRequestResultReceiver permissionReceiver;

    public synchronized static void startDownload(Context context, DownloadFile downloadFile, IDownloadListener listenerModel) {
        // Only http and https URLs are queued. Anything else, including null, shows a toast and
        // returns without starting the service.
        if (downloadFile.getUrl() == null || (!downloadFile.getUrl().startsWith("http://") && !downloadFile.getUrl().startsWith("https://"))) {
            Toast.makeText(context, R.string.wrong_url, Toast.LENGTH_SHORT).show();
            return;
        }

        DownloadTask downloadTask = null;
        // Tasks are matched by file path: an existing task for the same path gains the new
        // listener instead of a second task being created.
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

        // Reached when the list already existed but held no task for this path.
        if (downloadTask == null) {
            downloadTask = new DownloadTask(downloadFile, listenerModel);
            tasks.add(downloadTask);
        }

        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction("com.pelvara.oa.intent.action.ACTION_DOWNLOAD_START");
        intent.putExtra("_task_path", downloadTask.getFilePath());
        // The task itself starts later, in onStartCommand on the service side, after the
        // permission check.
        context.startService(intent);
    }

    /**
     * Only sends the request; cancelTask does the work inside the service, and no permission is
     * needed.
     */
    public synchronized static void cancelDownload(Context context, DownloadFile downloadFile) {
        Intent i = new Intent(context, DownloadService.class);
        i.setAction("com.pelvara.oa.intent.action.ACTION_DOWNLOAD_CANCEL");
        i.putExtra("_download_model", downloadFile);
        context.startService(i);
    }

    private void cancelTask(DownloadFile downloadTask) {
        if (downloadTask == null) {
            return;
        }
        // Matches are collected first and removed after the loop. Removing from tasks while
        // iterating it with for-each would throw ConcurrentModificationException.
        List<DownloadTask> tobeRemove = new ArrayList<>();
        for (DownloadTask task : this.tasks) {
            if (!task.getFilePath().equals(downloadTask.getPath())) {
                continue;
            }
            task.cancel();
            tobeRemove.add(task);
            PelvaraLog.info("download-service", "cancel: " + task.getFilePath());
        }
        // Runs even when no task matched, so subclasses still get the stop callback for that path.
        this.onTaskStopped(downloadTask.getPath());
        this.tasks.removeAll(tobeRemove);
    }

    private void checkStorageAndStart(DownloadTask task) {
        // A rejected task is paused, dropped from the list and reported as stopped. That balances
        // the onTaskStarted call startTask made before calling here.
        if (!DownloadManager.isExternalStorageMounted()) {
            PelvaraLog.info("download-service", "SDCard NOT EXIST or Permission Denied");
            Toast.makeText(DownloadService.this, getString(R.string.sdcard_not_exist), Toast.LENGTH_LONG).show();
            task.pause();
            tasks.remove(task);
            onTaskStopped(task.getFilePath());
            return;
        }

        long available = DownloadManager.getAvailableStorage();
        // The file must fit strictly: with 500 bytes free, a 500-byte file is rejected by the >=
        // test.
        if (task.getFileSize() >= available) {
            PelvaraLog.info("download-service", "INSUFFICIENT STORAGE");
            Toast.makeText(DownloadService.this, getString(R.string.insufficient_storage), Toast.LENGTH_SHORT).show();
            task.pause();
            tasks.remove(task);
            onTaskStopped(task.getFilePath());
            return;
        }
        task.start();
    }

    /**
     * Paused tasks stay in the list and no hook is called, so restartTask can resume them later.
     */
    private void pauseTask(DownloadFile downloadTask) {
        if (this.tasks.size() <= 0 || downloadTask == null) {
            return;
        }
        for (DownloadTask task : this.tasks) {
            if (!task.getFilePath().equals(downloadTask.getPath())) {
                continue;
            }
            task.pause();
            PelvaraLog.info("download-service", "pause: " + task.getFilePath());
        }
    }

    /**
     * Serves the error, failure and bad-request messages. dropTasksForPath below filters the same
     * way and serves the success and cancel messages.
     */
    private void removeTasksForPath(String path) {
        List<DownloadTask> tobeRemove = new ArrayList<>();
        for (DownloadTask downloadTask : tasks) {
            if (downloadTask.getFilePath().equals(path)) {
                tobeRemove.add(downloadTask);
                PelvaraLog.info("download-service", "remove task: " + downloadTask.getFilePath());
            }
        }
        tasks.removeAll(tobeRemove);
    }

    private void dropTasksForPath(String path) {
        List<DownloadTask> tobeRemove = new ArrayList<>();
        for (DownloadTask downloadTask : tasks) {
            if (downloadTask.getFilePath().equals(path)) {
                tobeRemove.add(downloadTask);
                PelvaraLog.info("download-service", "remove task: " + downloadTask.getFilePath());
            }
        }
        tasks.removeAll(tobeRemove);
    }

    private void restartTask(DownloadFile downloadFile) {
        if (downloadFile == null) return;
        for (DownloadTask task : this.tasks) {
            if (!task.getFilePath().equals(downloadFile.getPath())) {
                continue;
            }
            // A running task only gets a toast, and the loop goes on so other tasks with the same
            // path are still handled.
            if (task.getState() == DownloadTask.State.RUNNING) {
                PelvaraLog.debug("download-service", "FILE IS RUNNING");
                Toast.makeText(DownloadService.this, getString(R.string.downloading), Toast.LENGTH_SHORT).show();
                continue;
            }

            PelvaraLog.info("download-service", "restart: " + task.getFilePath());
            // Reattaches the task to this service instance and its handler before resuming, so its
            // messages reach the current service. Unlike startTask, no storage check is made here.
            task.setContextAndHandler(DownloadService.this, handler);
            task.resume();
            this.onTaskStarted(task.getFilePath());
        }
    }

    public DownloadHandler getHandler() {
        return this.handler;
    }

    /**
     * These hooks are empty here. onStartCommand, onGranted, checkStorageAndStart and
     * DownloadHandler call them, and subclasses override them to track task state.
     */
    protected void onTaskError(String path, String errorMessage) {

    }

    /**
     * Called for every non-null intent before its action is dispatched.
     */
    protected void onHandleIntent(Intent intent) {

    }

    protected void onTaskStopped(String path) {

    }

    protected void onTaskStarted(String path) {

    }

    protected void onProgress(double progress) {

    }

    /**
     * An unknown path is ignored silently; a task already running gets only a toast.
     */
    private void startTask(String path) {
        DownloadTask downloadTask = findTask(path);
        if (downloadTask == null) {
            return;
        }

        if (downloadTask.getState() == DownloadTask.State.RUNNING) {
            Toast.makeText(DownloadService.this, getString(R.string.file_is_downloading), Toast.LENGTH_SHORT).show();
            return;
        }
        downloadTask.setContextAndHandler(DownloadService.this, handler);
        downloadTask.setThreadCount(1);
        // onTaskStarted fires before the storage check, so a rejected task reports a start
        // followed by a stop.
        onTaskStarted(path);
        checkStorageAndStart(downloadTask);
    }

    protected void onTaskFinished(String path) {

    }

    @Override
    public void onDenied(int requestCode, Bundle data) {
        // Only shows a toast telling the user that storage permission is needed. The queued task
        // stays in the list without starting.
        Toast.makeText(this, "\"没有读写存储的权限，无法下载文件, 请在\"设置\">\"应用管理\">\"微办公\">\"权限\"中开启\"存储\"选项", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onGranted(int requestCode, Bundle data) {
        // The request codes match those onStartCommand passes to PermissionActivity: 0x3001
        // carries the DownloadFile for a restart, and 0x3000 carries a task path for a start.
        switch (requestCode) {
            case 0x3001: {
                PelvaraLog.debug("download-service", "code: " + 0x3000);
                if (data == null) {
                    // With no data, the empty 0x2007 message runs the failure branch with a null
                    // path. No task matches, so nothing is removed, but onTaskError(null, "") and
                    // the failure toast still happen.
                    handler.sendEmptyMessage(0x2007);
                    return;
                }
                DownloadFile file = (DownloadFile) data.getSerializable("_download_model");
                if (file == null) {
                    handler.sendEmptyMessage(0x2007);
                    return;
                }
                restartTask(file);
                break;
            }
            case 0x3000: {
                PelvaraLog.debug("download-service", "code: " + 0x3000);
                if (data == null) {
                    handler.sendEmptyMessage(0x2007);
                    return;
                }

                String path = data.getString("_task_path");
                if (TextUtils.isEmpty(path)) {
                    handler.sendEmptyMessage(0x2007);
                    return;
                }

                this.startTask(path);
                break;
            }
        }
    }

    private static class DownloadHandler extends Handler {
        /**
         * A weak reference, so queued messages do not keep a destroyed service alive. Each message
         * is dropped once the service has been collected.
         */
        private final WeakReference<DownloadService> serviceRef;
        DownloadHandler(Looper looper, DownloadService service) {
            super(looper);
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            if (serviceRef.get() == null) return;
            switch (msg.what) {
                // Success: the task is looked up before it is dropped, because findTask would miss
                // it afterwards.
                case 0x2001: {
                    DownloadTask downloadTask = serviceRef.get().findTask(msg.getData().getString("_task_path"));
                    if (downloadTask == null) return;
                    PelvaraLog.info("download-service", downloadTask.getFileName() + " download success");
                    serviceRef.get().dropTasksForPath(msg.getData().getString("_task_path"));
                    downloadTask.complete();
                    serviceRef.get().onTaskFinished(downloadTask.getFilePath());
                    break;
                }
                // Progress messages pass no value on; the hook always receives -1.
                case 0x2002: {
                    serviceRef.get().onProgress(-1);
                    break;
                }
                // 0x2004, 0x2007 and 0x2003 differ only in log text and toast. Each removes the
                // tasks for the path and reports an error with an empty message.
                case 0x2004: {
                    PelvaraLog.info("download-service", "BAD REQUEST");
                    String path = msg.getData().getString("_task_path");
                    serviceRef.get().removeTasksForPath(path);
                    serviceRef.get().onTaskError(path, "");
                    Toast.makeText(serviceRef.get(), serviceRef.get().getString(R.string.network_failed), Toast.LENGTH_SHORT).show();
                    break;
                }
                // Repeats the storage checks on the task and starts it if they pass.
                case 0x2005: {
                    DownloadTask task = serviceRef.get().findTask(msg.getData().getString("_task_path"));
                    serviceRef.get().checkStorageAndStart(task);
                    break;
                }
                case 0x2007: {
                    PelvaraLog.info("download-service", "DOWNLOAD FAILED");
                    String path = msg.getData().getString("_task_path");
                    serviceRef.get().removeTasksForPath(path);
                    serviceRef.get().onTaskError(path, "");
                    Toast.makeText(serviceRef.get(), serviceRef.get().getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
                    break;
                }
                case 0x2003: {
                    PelvaraLog.info("download-service", "DOWNLOAD ERROR");
                    String path = msg.getData().getString("_task_path");
                    serviceRef.get().removeTasksForPath(path);
                    serviceRef.get().onTaskError(path, "");
                    Toast.makeText(serviceRef.get(), serviceRef.get().getString(R.string.download_error), Toast.LENGTH_SHORT).show();
                    break;
                }
                // Cancel report: the task is dropped and subclasses get a stop callback.
                case 0x2006: {
                    String path = msg.getData().getString("_task_path");
                    PelvaraLog.info("download-service", "cancel task " + path);
                    serviceRef.get().dropTasksForPath(msg.getData().getString("_task_path"));
                    serviceRef.get().onTaskStopped(path);
                    break;
                }
            }
        }
    }

    protected DownloadTask findTask(String path) {
        // Returns the first task whose path equals the argument, or null; a null path never
        // matches.
        for (DownloadTask task : tasks) {
            if (task.getFilePath().equals(path)) {
                return task;
            }
        }
        return null;
    }

    /**
     * Returns the live static list itself, so changes made by callers affect the service.
     */
    public List<DownloadTask> getTasks() {
        return tasks;
    }

    public ThreadPoolExecutor getExecutor() {
        return this.executor;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // A new binder per bind, giving in-process clients direct access to this instance.
        return new DownloadServiceBinder();
    }

    @Override
    public void onCreate() {
        executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
        // A main-looper handler, so task messages, hooks and toasts run on the UI thread.
        handler = new DownloadHandler(getMainLooper(), this);
        if (tasks == null) {
            // Keeps any list that startDownload created before the service started.
            tasks = new ArrayList<>();
        }
        permissionReceiver = new PermissionRequestResultReceiver(this);
        IntentFilter filter = new IntentFilter();
        // Results from PermissionActivity arrive as local broadcasts with this action and reach
        // onGranted or onDenied through the receiver.
        filter.addAction("com_pelvara_oa_file_broadcastreceiver_PermissionRequestResultReceiver_action");
        LocalBroadcastManager.getInstance(this).registerReceiver(permissionReceiver, filter);
    }

    @Override
    public void onDestroy() {
        PelvaraLog.info("download-service", "onDestroy");
        // Tasks are paused but stay in the static list, where a later instance of the service can
        // find them.
        for (DownloadTask task : tasks) {
            task.pause();
            PelvaraLog.info("download-service", "pause task: " + task.getFilePath());
        }
        // shutdown refuses new submissions but lets already submitted jobs finish.
        executor.shutdown();
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(permissionReceiver);
        } catch (Exception e) {
            PelvaraLog.debug("download-service", "failed to unregister broadcastreceiver");
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Checked once per command. Only start and restart depend on it; pause and cancel run
        // regardless.
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PelvaraLog.info("download-service", "onStartCommand\n permission :" + permission);
        if (intent != null) {
            this.onHandleIntent(intent);
            String action = intent.getAction();
            switch (action) {
                case "com.pelvara.oa.intent.action.ACTION_DOWNLOAD_START": {
                    if (permission == PackageManager.PERMISSION_GRANTED) {
                        this.startTask(intent.getStringExtra("_task_path"));
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("_task_path", intent.getStringExtra("_task_path"));
                        // The path travels in the bundle so onGranted can resume the start under
                        // request code 0x3000.
                        PermissionActivity.startActivity(this, bundle, 0x3000, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                    }
                    break;
                }
                case "com.pelvara.oa.intent.action.ACTION_DOWNLOAD_PAUSE": {
                    pauseTask((DownloadFile) intent.getSerializableExtra("_download_model"));
                    break;
                }
                case "com.pelvara.oa.intent.action.ACTION_DOWNLOAD_CANCEL": {
                    cancelTask((DownloadFile) intent.getSerializableExtra("_download_model"));
                    break;
                }
                case "com.pelvara.oa.intent.action.ACTION_DOWNLOAD_RESTART": {
                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("_download_model", (intent.getSerializableExtra("_download_model")));
                        // A restart waits for code 0x3001 and forwards the DownloadFile instead of
                        // a path.
                        PermissionActivity.startActivity(this, bundle, 0x3001, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                        break;
                    }
                    this.restartTask((DownloadFile) intent.getSerializableExtra("_download_model"));
                    break;
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public class DownloadServiceBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }
}
