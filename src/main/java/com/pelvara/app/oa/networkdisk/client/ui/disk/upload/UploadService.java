/*
 * Runs upload tasks in the background and routes commands to them. The static helpers send action
 * intents, and onStartCommand queues, pauses, cancels, retries or deletes UploaderThread tasks,
 * which report back through onStatusChanged. Tasks are tracked by upload id in uploaderThreads
 * from the moment they are queued. The notification counters move with that map: addTask when a
 * task goes in, finishTask or removeTask when it is taken out. A bound client gets the service
 * through UploadBinder and registers one callback that hears every status and progress change.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.upload;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;

import com.pelvara.app.oa.file.db.UploadFileManager;
import com.pelvara.app.oa.file.model.UploadFiles;
import com.pelvara.app.oa.networkdisk.client.event.UploadSuccessEvent;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UploadService extends Service implements UploaderThread.UploadStatusListener {
    /**
     * One registered listener only; setCallback replaces it, and while it is null no change is
     * forwarded.
     */
    protected IUploadServiceCallback callback;
    UploadNotificationHolder notificationHolder;
    /**
     * Keyed by upload record id. It holds both queued and running tasks, which is how pause,
     * cancel and delete reach a task before it starts.
     */
    protected LongSparseArray<UploaderThread> uploaderThreads = new LongSparseArray<>();
    /**
     * Created in onCreate with one thread. Each task's run() blocks until its upload flow ends, so
     * uploads go strictly one at a time.
     */
    protected ExecutorService executor = null;

    /**
     * Each record-level helper sends the UploadFiles record as a Serializable extra.
     * onStartCommand reads it back and matches it to a task by its id.
     */
    public static void startCancelUpload(Context context, UploadFiles uploadFile) {
        Intent intent = new Intent(context, UploadService.class);
        intent.setAction("com.pelvara.oa.intent.action.ACTION_CANCEL_UPLOAD_FILES");
        intent.putExtra("modifiedUploadFiles", uploadFile);
        context.startService(intent);
    }

    public static void startDeleteUpload(Context context, UploadFiles uploadFile) {
        Intent intent = new Intent(context, UploadService.class);
        intent.setAction("com.pelvara.oa.intent.action.ACTION_DELETE_UPLOAD_FILES");
        intent.putExtra("modifiedUploadFiles", uploadFile);
        context.startService(intent);
    }

    public static void startPauseUpload(Context context, UploadFiles uploadFile) {
        Intent intent = new Intent(context, UploadService.class);
        intent.setAction("com.pelvara.oa.intent.action.ACTION_PAUSE_UPLOAD_FILES");
        intent.putExtra("modifiedUploadFiles", uploadFile);
        context.startService(intent);
    }

    public static void startRetryUpload(Context context, UploadFiles uploadFile) {
        Intent intent = new Intent(context, UploadService.class);
        intent.setAction("com.pelvara.oa.intent.action.ACTION_RETRY_UPLOAD_FILES");
        intent.putExtra("modifiedUploadFiles", uploadFile);
        context.startService(intent);
    }

    /**
     * The wrappers travel as a Parcelable list; each wrapper's file and type become one new task
     * in folderId.
     */
    public static void startUpload(Context context, ArrayList<UploadFileWrapper> files, String folderId, int option) {
        Intent intent = new Intent(context, UploadService.class);
        intent.setAction("com.pelvara.oa.intent.action.ACTION_UPLOAD_FILES");
        intent.putParcelableArrayListExtra("uploadFiles", files);
        intent.putExtra("uploadFilesFolderId", folderId);
        intent.putExtra("localuploadFiletype", option);
        context.startService(intent);
    }

    @Override
    public void onStatusChanged(UploadFiles uploadFile) {
        // Status 0 counts the task as finished. Status 1 drops the thread and un-counts it from
        // the notification counts. Status 7 comes after the server has recorded the file, so the
        // folder is told to refresh.
        switch (StringUtils.toInt(uploadFile.status)) {
            case 0://完成
                uploaderThreads.remove(uploadFile.id);
                notificationHolder.finishTask();
                break;
            case 1://失败
                uploaderThreads.remove(uploadFile.id);
                notificationHolder.removeTask();
                break;
            case 7://上传完毕
                uploaderThreads.remove(uploadFile.id);
                EventBus.getDefault().post(new UploadSuccessEvent(uploadFile.parentId));
                break;
        }
        // Progress updates from UploaderThread also arrive here with an unchanged status. The
        // switch ignores them, so only the callback sees them.
        if (callback != null) {
            callback.onUploadChanged(uploadFile);
        }
    }

    public void setCallback(IUploadServiceCallback callback) {
        this.callback = callback;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a fresh binder; clients use getService() to call setCallback.
        return new UploadBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        executor = Executors.newFixedThreadPool(1);
        notificationHolder = new UploadNotificationHolder(this);
    }

    @Override
    public void onDestroy() {
        // Every tracked task is paused before the executor is shut down. Shutdown stops new
        // submissions but does not interrupt a task that is already running.
        for (int i = 0, size = uploaderThreads.size(); i < size; i++) {
            uploaderThreads.valueAt(i).pause();
        }
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent comes when the system restarts the service without redelivering one, so
        // there is nothing to act on.
        if (intent == null) {
            return super.onStartCommand(null, flags, startId);
        }
        if ("com.pelvara.oa.intent.action.ACTION_UPLOAD_FILES".equals(intent.getAction())) {
            //开始上传文件
            List<UploadFileWrapper> files = intent.getParcelableArrayListExtra("uploadFiles");
            String folderId = intent.getStringExtra("uploadFilesFolderId");
            // One task per wrapper. The task's constructor has already saved its record, so its id
            // is the map key, and the notification count rises before the task is queued.
            for (int i = 0; i < files.size(); i++) {
                UploaderThread thread = new UploaderThread(files.get(i).getFile(),
                        this, folderId, files.get(i).getType());
                uploaderThreads.put(thread.getUploadId(), thread);
                notificationHolder.addTask();
                executor.execute(thread);
            }
        } else if ("com.pelvara.oa.intent.action.ACTION_PAUSE_UPLOAD_FILES".equals(intent.getAction())) {
            //暂停上传文件
            UploadFiles uploadFile = (UploadFiles) intent.getSerializableExtra("modifiedUploadFiles");
            // A tracked task is paused, dropped from the map and un-counted. Otherwise no task for
            // this id exists in the service, so only the stored record is set to 2.
            UploaderThread thread = uploaderThreads.get(uploadFile.id);
            if (thread != null) {
                thread.pause();
                uploaderThreads.remove(uploadFile.id);
                notificationHolder.removeTask();
            } else {
                uploadFile.status = String.valueOf(2);
                UploadFileManager.getInstance().save(uploadFile);
            }
            if (callback != null) {
                callback.onUploadChanged(uploadFile);
            }
        } else if ("com.pelvara.oa.intent.action.ACTION_CANCEL_UPLOAD_FILES".equals(intent.getAction())) {
            //取消上传文件
            UploadFiles uploadFile = (UploadFiles) intent.getSerializableExtra("modifiedUploadFiles");
            // Same split as pause: a tracked task cancels itself and saves status 3; an untracked
            // record is given 3 and saved here.
            UploaderThread thread = uploaderThreads.get(uploadFile.id);
            if (thread != null) {
                thread.cancel();
                uploaderThreads.remove(uploadFile.id);
                notificationHolder.removeTask();
            } else {
                uploadFile.status = String.valueOf(3);
                UploadFileManager.getInstance().save(uploadFile);
            }
            if (callback != null) {
                callback.onUploadChanged(uploadFile);
            }
        } else if ("com.pelvara.oa.intent.action.ACTION_RETRY_UPLOAD_FILES".equals(intent.getAction())) {
            //重新开始上传
            UploadFiles uploadFile = (UploadFiles) intent.getSerializableExtra("modifiedUploadFiles");
            // A task starts only if none is tracked for this id, so repeated retries never queue
            // the same record twice. The retry constructor keeps the record's id as the key.
            if (uploaderThreads.indexOfKey(uploadFile.id) < 0) {
                UploaderThread thread = new UploaderThread(uploadFile, this);
                uploaderThreads.put(thread.getUploadId(), thread);
                notificationHolder.addTask();
                executor.execute(thread);
            }
            if (callback != null) {
                callback.onUploadChanged(uploadFile);
            }
        } else if ("com.pelvara.oa.intent.action.ACTION_DELETE_UPLOAD_FILES".equals(intent.getAction())) {
            //删除上传记录
            UploadFiles uploadFile = (UploadFiles) intent.getSerializableExtra("modifiedUploadFiles");
            UploaderThread thread = uploaderThreads.get(uploadFile.id);
            // Status 8 is set before the branch so the callback reports it either way. A tracked
            // task removes its own row; otherwise the record is saved with 8.
            uploadFile.status = String.valueOf(8);
            if (thread != null) {
                thread.delete();
                uploaderThreads.remove(uploadFile.id);
                notificationHolder.removeTask();
            } else {
                UploadFileManager.getInstance().save(uploadFile);
            }
            if (callback != null) {
                callback.onUploadChanged(uploadFile);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Lets a client bound to the service reach it directly, for example to call setCallback.
     */
    public class UploadBinder extends Binder {
        public UploadService getService() {
            return UploadService.this;
        }
    }
}
