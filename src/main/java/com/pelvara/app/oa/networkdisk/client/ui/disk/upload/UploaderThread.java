/*
 * Runs one file upload, executed on the service's executor, in three asynchronous steps. It asks
 * the server for a Qiniu token and key, puts the file to Qiniu, then submits the server id to the
 * target folder. run() starts the flow, then sleeps in 100 ms steps until a callback clears the
 * uploading flag. Status changes go through updateStatus, which saves the record in the background
 * and then calls the listener on the UI thread. Progress skips the save and calls the listener
 * directly. pause, cancel and delete mark the record and raise the Qiniu cancellation signal.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.upload;

import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import com.pelvara.app.oa.file.db.UploadFileManager;
import com.pelvara.app.oa.file.model.QiniuFile;
import com.pelvara.app.oa.file.model.QiniuFileToken;
import com.pelvara.app.oa.file.model.UploadFiles;
import com.pelvara.app.oa.file.upload.UploadMangerUtils;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.networkdisk.utils.FileTools;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploaderThread extends Thread {
    /**
     * These baselines for the speed figure are set when a put starts and after each accepted
     * progress callback.
     */
    private long totalBytes;
    private long lastUpdateTime;
    private long lastUploadedBytes;

    private UploadStatusListener listener;

    private UploadFiles uploadFile;

    private File file;

    private UploadManager uploadManager;

    /**
     * True while an asynchronous step is outstanding. Each terminal callback path sets it false,
     * which releases run()'s wait loop.
     */
    private AtomicBoolean uploading = new AtomicBoolean(false);

    /**
     * The last id handed out, shared by all instances.
     */
    private static final AtomicLong LAST_ID = new AtomicLong();

    /**
     * Ids follow the clock but never repeat or go backwards. If last is 1000 and now is 1000 or
     * 990, next is 1001. A failed compareAndSet means another thread took an id first, so the loop
     * reads again.
     */
    private static long nextId() {
        long now = System.currentTimeMillis();
        while (true) {
            long last = LAST_ID.get();
            long next = Math.max(now, last + 1);
            if (LAST_ID.compareAndSet(last, next)) {
                return next;
            }
        }
    }

    /**
     * This constructor builds and saves a new record with status 5 and an empty index before the
     * task is queued. That lets the service key the task by its id at once.
     */
    public UploaderThread(File file, UploadStatusListener listener, String folderId, int option) {
        this.file = file;
        this.listener = listener;
        // 创建并保存上传记录
        uploadFile = new UploadFiles();
        uploadFile.id = nextId();
        uploadFile.fileName = file.getName();
        uploadFile.fileLocalPath = this.file.getAbsolutePath();
        uploadFile.fileTotalSize = this.file.length();
        uploadFile.parentId = folderId;
        uploadFile.status = String.valueOf(5);
        uploadFile.sendedCount = 0L;
        uploadFile.index = "";
        uploadFile.type = String.valueOf(1);
        uploadFile.CreateTime = System.currentTimeMillis();
        uploadFile.option = option;
        UploadFileManager.getInstance().save(uploadFile);
        uploadManager = UploadMangerUtils.getUploadManager();
    }

    /**
     * This constructor reuses the stored record and its id. Status 5 is set only in memory; the
     * first save happens in run(), which writes 4.
     */
    public UploaderThread(UploadFiles uploadFile, UploadStatusListener listener) {
        this.file = new File(uploadFile.fileLocalPath);
        this.listener = listener;
        this.uploadFile = uploadFile;
        this.uploadFile.status = String.valueOf(5);
        uploadManager = UploadMangerUtils.getUploadManager();
    }

    private void requestUploadToken() {
        // 请求文件上传token
        JSONObject params = new JSONObject();
        try {
            // A record that already holds a key from an earlier attempt sends it back with the
            // file name. A new record sends only the name.
            if (!TextUtils.isEmpty(uploadFile.index)) {
                params.put("key", uploadFile.index);
            }
            params.put("fileName", file.getName());
        } catch (Exception e) {
            PelvaraLog.logException(e);
        }
        PelvaraRestClient.postWithAbsCallback(null,
                "files/qiniu/token", null, params.toString(), new WbgResponseCallback<WbgResponse<QiniuFileToken>>() {
                    @Override
                    public void onSuccess(WbgResponse<QiniuFileToken> response) {
                        // A success without data is handled like an error: status 1, then run() is
                        // released.
                        if (response.data != null) {
                            // 记录服务器返回的key
                            uploadFile.setIndex(response.data.key);
                            uploadToQiniu(response.data.key, response.data.uptoken);
                        } else {
                            updateStatus(1);
                            uploading.set(false);
                        }
                    }

                    @Override
                    public void onError(String code, String message) {
                        updateStatus(1);
                        uploading.set(false);
                    }
                });
    }

    private void submitUploadRecord() {
        // 向服务器发起提交通知,通知文件上传完毕
        JSONObject params = new JSONObject();
        try {
            // The body names the target folder and a one-element list holding the server id that
            // uploadToQiniu filled in. option goes as a query parameter.
            params.put("folderId", uploadFile.parentId);
            JSONArray array = new JSONArray();
            array.put(uploadFile.serverId);
            params.put("fileList", array);
        } catch (JSONException e) {
            PelvaraLog.logException(e);
        }
        PelvaraRestClient.post("onlinedisk/upload")
                .params("option", String.valueOf(uploadFile.option))
                .body(params.toString())
                .execute(new WbgResponseCallback<WbgResponse<FolderModel>>() {

                    @Override
                    public void onError(String code, String message) {
                        App.showToast(message);
                        uploading.set(false);
                        // Failure here gets status 9, kept apart from the 1 used when the token
                        // request or the Qiniu put fails.
                        updateStatus(9);
                    }

                    @Override
                    public void onSuccess(WbgResponse<FolderModel> response) {
                        if (response.data != null){
                            // The returned folder is broadcast. Status 7 then makes the service
                            // post UploadSuccessEvent for the parent folder.
                            EventBus.getDefault().post(response.data);
                        }
                        updateStatus(7);
                        uploading.set(false);
                    }
                });
    }

    /**
     * percent is taken as a fraction of totalBytes: 0.5 of 2,000,000 bytes gives 1,000,000. A
     * callback within 100 ms of the last accepted one returns before the baselines move. The next
     * accepted callback's speed then covers all bytes since the last accepted one.
     */
    private void updateProgress(double percent) {
        long currentTime = System.currentTimeMillis();
        long timeUsed = currentTime - lastUpdateTime;

        long uploadedBytes = (long) (percent * totalBytes);
        long incrementalBytes = uploadedBytes - lastUploadedBytes;

        // 两次进度回调间隔不足100ms时不刷新
        if (timeUsed <= 100) {
            return;
        }

        String speed = FileTools.formatSpeed(incrementalBytes, timeUsed);

        lastUpdateTime = currentTime;
        lastUploadedBytes = uploadedBytes;

        uploadFile.setSpeed(speed);
        uploadFile.sendedCount = uploadedBytes;
        // Calls the listener on whichever thread runs the progress handler, without saving the
        // record.
        listener.onStatusChanged(uploadFile);
    }

    /**
     * The status is set at once on the caller's thread, so code reading the record right after
     * sees it. The save runs in the background, and the listener is called on the UI thread only
     * once the save task ends.
     */
    private synchronized void updateStatus(int flag) {
        uploadFile.status = String.valueOf(flag);
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                UploadFileManager.getInstance().save(uploadFile);
                return null;
            }
        }).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {
                listener.onStatusChanged(uploadFile);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void uploadToQiniu(String key, String token) {
        long currentTime = System.currentTimeMillis();
        // The baselines are reset for each put, so a retry's speed starts fresh.
        totalBytes = file.length();
        lastUpdateTime = currentTime;
        lastUploadedBytes = 0;
        updateStatus(4);
        uploadManager.put(file, key, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // On success, the response fields are copied into the in-memory record before
                // status 0. This means submitUploadRecord finds serverId even though the save is
                // still running in the background.
                if (info.isOK()) {
                    QiniuFile qiniuFile = Convert.fromJson(response.toString(), QiniuFile.class);
                    uploadFile.url = qiniuFile.url;
                    uploadFile.CreateTime = StringUtils.toLong(qiniuFile.createAt);
                    uploadFile.serverId = qiniuFile.id;
                    uploadFile.serverLength = qiniuFile.length;
                    uploadFile.partId = qiniuFile.key;
                    updateStatus(0);
                    // 向服务器发送通知,通知文件上传完成
                    submitUploadRecord();
                } else {
                    if (info.isNetworkBroken()) {
                        updateStatus(1);
                    } else if (info.isCancelled()) {
                        // A cancelled upload is stored as paused unless it was deleted or
                        // cancelled; network and other failures both become 1.
                        if (!uploadFile.uploadFileDeleted() && !uploadFile.canceled()) {
                            updateStatus(2);
                        }
                    } else {
                        updateStatus(1);
                    }
                }

                // Cleared on every outcome, including success. In that case submitUploadRecord's
                // request may still be pending, and its own callback clears the flag again.
                uploading.set(false);
            }
        }, new UploadOptions(null, null, false, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                updateProgress(percent);
            }
        }, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                // Qiniu polls this during the put. cancelQINIUUpload on the record is what pause,
                // cancel and delete use to stop it.
                return uploadFile.isQINIUCanceled();
            }
        }));
    }

    public void cancel() {
        // Status 3 is set, then saved and reported, before the signal is raised. The record is
        // therefore already marked when the cancelled completion runs.
        updateStatus(3);
        uploadFile.cancelQINIUUpload();
    }

    public void delete() {
        // Unlike cancel, status 8 is set only in memory and the row is removed, so this class
        // reports nothing. The service reports it through its own callback.
        uploadFile.status = String.valueOf(8);
        uploadFile.cancelQINIUUpload();
        UploadFileManager.getInstance().deleteById(uploadFile.id);
    }

    public long getUploadId() {
        return uploadFile.id;
    }

    public void pause() {
        //取消七牛上传
        uploadFile.status = String.valueOf(2);
        uploadFile.cancelQINIUUpload();
    }

    @Override
    public void run() {
        if (uploadFile.paused() || uploadFile.uploadFileDeleted() || uploadFile.canceled()) {
            //已暂停、删除或取消的任务不再执行
            return;
        }
        // Set before any request starts, so a fast callback that clears it cannot be overwritten
        // by this line.
        uploading.set(true);
        // A record already at 0 only needs the server record; status 5 starts from the token
        // request.
        if (StringUtils.toInt(uploadFile.status) == 0) {
            submitUploadRecord();
            updateStatus(0);
        } else if (StringUtils.toInt(uploadFile.status) == 5) {
            updateStatus(4);
            requestUploadToken();
        }
        // 等待异步上传流程结束
        while (uploading.get()) {
            try {
                // While this loop runs, the executor's only thread stays busy, which keeps other
                // uploads queued behind this one. An interrupt is logged and the wait carries on.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                PelvaraLog.error(UploaderThread.class, e.getMessage());
            }
        }
    }

    /**
     * Implemented by the service; it receives both status changes and throttled progress updates.
     */
    public interface UploadStatusListener {
        void onStatusChanged(UploadFiles uploadFile);
    }
}
