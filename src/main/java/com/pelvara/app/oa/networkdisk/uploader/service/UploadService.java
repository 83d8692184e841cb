/*
 * Runs network-disk uploads in a started Android service that tasks, the transfer-list UI and the
 * upload scheduler share. Static helpers pack an action and its extras into an Intent, and
 * onStartCommand sends each action to a branch that creates, pauses, cancels, retries or deletes
 * tasks. Live tasks are kept in activeTasks under their id and run one at a time on a
 * single-thread executor. Each time a task is added, removed or finished, the matching
 * UploadScheduler method is called, and the optional callback is told each time a file's state
 * changes. Tasks report back through onUploadStatusChanged, which removes them from tracking for
 * selected statuses.
 */
package com.pelvara.app.oa.networkdisk.uploader.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;

import com.pelvara.app.oa.file.model.UploadFiles;
import com.pelvara.app.oa.networkdisk.client.event.FileUploadEvent;
import com.pelvara.app.oa.networkdisk.client.ui.disk.upload.UploadCallback;
import com.pelvara.app.oa.networkdisk.model.UploadFileModel;
import com.pelvara.app.oa.networkdisk.uploader.UploadFileWrapper;
import com.pelvara.app.oa.networkdisk.uploader.UploadScheduler;
import com.pelvara.app.oa.networkdisk.uploader.UploadTask;
import com.pelvara.lib.sdk.utils.IdParser;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UploadService extends Service implements UploadTask.StatusListener {
    // 维护一个文件上传任务的Map，文件在这里上传、暂停、取消，添加进入后台任务管理中
    protected LongSparseArray<UploadTask> activeTasks = new LongSparseArray<UploadTask>();
    /**
     * Created in onCreate with a single thread, so queued tasks run strictly one after another in
     * the order they were submitted.
     */
    protected ExecutorService executor = null;
    /**
     * Set by a bound client through LocalBinder; it holds one slot, so the last client to call
     * setCallback is the one notified. It may be null, and every use checks for that.
     */
    protected UploadCallback callback;
    /**
     * Notified with startNextTask for each task that is queued, onTaskRemoved when pause, cancel
     * or delete drops a live task, and onTaskFinished when a task reports status 0.
     */
    UploadScheduler uploadManager;

    /**
     * Each wrapper carries its own file and type; parentId becomes the target folder of every task
     * in the batch.
     */
    public static void startUpload(Context context, ArrayList<UploadFileWrapper> uploadFiles, String parentId, int localuploadFiletype) {
        Intent intent = new Intent(context, UploadService.class);
        intent.setAction("com.pelvara.oa.intent.action.ACTION_UPLOAD_FILES");
        intent.putParcelableArrayListExtra("uploadFiles", uploadFiles);
        intent.putExtra("uploadFilesFolderId", parentId);
        intent.putExtra("localuploadFiletype", localuploadFiletype);
        context.startService(intent);
    }

    public static void pauseUpload(Context context, UploadFiles modifiedUploadFiles) {
        Intent intent = new Intent(context, UploadService.class);
        intent.setAction("com.pelvara.oa.intent.action.ACTION_PAUSE_UPLOAD_FILES");
        intent.putExtra("modifiedUploadFiles", modifiedUploadFiles);
        context.startService(intent);
    }

    public static void retryUpload(Context context, UploadFiles uploadFiles) {
        Intent intent = new Intent(context, UploadService.class);
        intent.setAction("com.pelvara.oa.intent.action.ACTION_RETRY_UPLOAD_FILES");
        intent.putExtra("modifiedUploadFiles", uploadFiles);
        context.startService(intent);
    }

    public static void deleteUpload(Context context, UploadFiles uploadFiles) {
        Intent intent = new Intent(context, UploadService.class);
        intent.setAction("com.pelvara.oa.intent.action.ACTION_DELETE_UPLOAD_FILES");
        intent.putExtra("modifiedUploadFiles", uploadFiles);
        context.startService(intent);
    }

    public static void cancelUpload(Context context, UploadFiles uploadFiles) {
        Intent intent = new Intent(context, UploadService.class);
        intent.setAction("com.pelvara.oa.intent.action.ACTION_CANCEL_UPLOAD_FILES");
        intent.putExtra("modifiedUploadFiles", uploadFiles);
        context.startService(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returns a new binder on each bind; clients call getService() on it and then setCallback
        // to receive status updates.
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        executor = Executors.newFixedThreadPool(1);           // 这里设置上传单线程
        uploadManager = new UploadScheduler(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null intent; the service then does nothing and just
        // returns the default start mode.
        if (intent == null) {
            return super.onStartCommand(null, flags, startId);
        }
        // 文件批量上传
        if ("com.pelvara.oa.intent.action.ACTION_UPLOAD_FILES".equals(intent.getAction())) {
            // Expects the list extra to be present. Each file becomes its own UploadTask, is
            // tracked under the task's id and is handed to the executor, where it waits behind any
            // earlier task.
            final List<UploadFileWrapper> uploadFiles = intent.getParcelableArrayListExtra("uploadFiles");
            final String parentId = intent.getStringExtra("uploadFilesFolderId");
            for (int i = 0; i < uploadFiles.size(); i++) {
                UploadFileWrapper uploadFileWrapper = uploadFiles.get(i);
                UploadTask uploadTask = new UploadTask(uploadFileWrapper.getFile(), this, parentId,
                        uploadFileWrapper.getUploadType());
                activeTasks.put(uploadTask.getId(), uploadTask);
                uploadManager.startNextTask();
                executor.execute(uploadTask);
            }
        }
        // 单文件暂停上传
        else if ("com.pelvara.oa.intent.action.ACTION_PAUSE_UPLOAD_FILES".equals(intent.getAction())) {
            final UploadFiles modifiedUploadFiles = (UploadFiles) intent.getSerializableExtra("modifiedUploadFiles");
            // A task is found only if one was stored under the same id as the model; otherwise the
            // file is treated as not yet running.
            UploadTask uploadTask = activeTasks.get(modifiedUploadFiles.id);
            // 正在执行上传任务
            if (uploadTask != null) {
                uploadTask.pause();
                activeTasks.remove(modifiedUploadFiles.id);
                uploadManager.onTaskRemoved();
            } else {    // 未执行上传任务，在等待队列中
                // With no live task to pause, the pause is only recorded: status 2 is written to
                // the model store and the callback is sent the updated model.
                modifiedUploadFiles.status = String.valueOf(2);
                UploadFileModel.getInstance().saveUploadStatus(modifiedUploadFiles);
            }
            // 更新传输列表中该文件的状态
            if (callback != null) {
                callback.onServiceCallback(modifiedUploadFiles);
            }
        }
        // 单文件取消上传
        else if ("com.pelvara.oa.intent.action.ACTION_CANCEL_UPLOAD_FILES".equals(intent.getAction())) {
            final UploadFiles modifiedUploadFiles = (UploadFiles) intent.getSerializableExtra("modifiedUploadFiles");
            UploadTask uploadTask = activeTasks.get(modifiedUploadFiles.id);
            // 正在执行上传任务
            if (uploadTask != null) {
                uploadTask.cancel();
                activeTasks.remove(modifiedUploadFiles.id);
                uploadManager.onTaskRemoved();
            } else {    // 未执行上传任务，在等待队列中
                // Same pattern as pause, except the recorded status is 3.
                modifiedUploadFiles.status = String.valueOf(3);
                UploadFileModel.getInstance().saveUploadStatus(modifiedUploadFiles);
            }
            // 更新传输列表中该文件的状态
            if (callback != null) {
                callback.onServiceCallback(modifiedUploadFiles);
            }
        }
        // 单文件重试上传
        else if ("com.pelvara.oa.intent.action.ACTION_RETRY_UPLOAD_FILES".equals(intent.getAction())) {
            final UploadFiles modifiedUploadFiles = (UploadFiles) intent.getSerializableExtra("modifiedUploadFiles");
            // 重试上传任务，已执行上传任务无法重试
            if (activeTasks.indexOfKey(modifiedUploadFiles.id) < 0) {
                UploadTask uploadTask = new UploadTask(modifiedUploadFiles, this);
                activeTasks.put(uploadTask.getId(), uploadTask);
                uploadManager.startNextTask();
                executor.execute(uploadTask);
            }

            // 更新传输列表中该文件的状态
            if (callback != null) {
                callback.onServiceCallback(modifiedUploadFiles);
            }
        }
        // 删除上传
        else if ("com.pelvara.oa.intent.action.ACTION_DELETE_UPLOAD_FILES".equals(intent.getAction())) {
            final UploadFiles modifiedUploadFiles = (UploadFiles) intent.getSerializableExtra("modifiedUploadFiles");
            UploadTask uploadTask = activeTasks.get(modifiedUploadFiles.id);
            // Status 8 is set before the branch, so the callback sees it whichever way the branch
            // goes. It is saved to the model store here only when no live task exists.
            modifiedUploadFiles.status = String.valueOf(8);
            // 删除上传任务
            if (uploadTask != null) {
                uploadTask.delete();
                activeTasks.remove(modifiedUploadFiles.id);
                uploadManager.onTaskRemoved();

            } else {
                UploadFileModel.getInstance().saveUploadStatus(modifiedUploadFiles);
            }

            // 更新传输列表中该文件的状态
            if (callback != null) {
                callback.onServiceCallback(modifiedUploadFiles);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * Passing null stops notifications; every call site checks for null.
     */
    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    public class LocalBinder extends Binder {

        public UploadService getService() {
            return UploadService.this;
        }
    }

    /**
     * Status 0 frees the task and tells the scheduler it finished. Status 1 only frees the task.
     * Status 7 frees it and posts a FileUploadEvent for its parent folder so folder views can
     * refresh. Any other status leaves the task tracked. The callback is notified in every case.
     */
    @Override
    public void onUploadStatusChanged(UploadFiles uploadFilesModel) {
        // 文件上传状态改变后，从map中删除该项
        switch (IdParser.parseStatus(uploadFilesModel.status)) {
            case 0:
                activeTasks.remove(uploadFilesModel.id);
                uploadManager.onTaskFinished();
                break;
            case 1:
                activeTasks.remove(uploadFilesModel.id);
                break;
            case 7:
                activeTasks.remove(uploadFilesModel.id);
                EventBus.getDefault().post(new FileUploadEvent(uploadFilesModel.parentId));
                break;
        }
        if (callback != null) {
            callback.onServiceCallback(uploadFilesModel);
        }
    }

    @Override
    public void onDestroy() {
        // 挂起所有正在执行的任务
        int taskNum = activeTasks.size();
        // The task count is read once before the loop; pausing does not remove entries here, so
        // the indexes stay valid.
        for (int i = 0; i < taskNum; i++) {
            UploadTask uploadTask = activeTasks.valueAt(i);
            uploadTask.pause();
        }
        // shutdown stops new submissions but does not interrupt work already queued; tasks are
        // paused first so that running uploads can stop.
        executor.shutdown();
        super.onDestroy();
    }
}
