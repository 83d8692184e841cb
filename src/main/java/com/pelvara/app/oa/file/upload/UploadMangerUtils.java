/*
 * Uploads local files to Qiniu cloud storage. Each file first gets a key and an upload token by
 * posting its name to the server's files/qiniu/token endpoint, then goes through one lazily built
 * UploadManager that records resumable progress in the SD card cache. uploadFile sends a single
 * file and reports to a CompleteCallback. UploadQueueImpl uploads a list one file at a time on its
 * own worker thread, retrying, skipping and reporting through optional actions that are mostly
 * posted to the UI thread. UploadQueue keeps queues by tag, so a second request for a busy tag
 * gets UploadQueueNoOp; callers set actions, call start once, and may call stop.
 */
package com.pelvara.app.oa.file.upload;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import bolts.TaskCompletionSource;

import com.pelvara.app.oa.file.model.QiniuFile;
import com.pelvara.app.oa.file.model.QiniuFileToken;
import com.pelvara.app.oa.networkdisk.utils.FileTools;
import com.pelvara.lib.account.net.NetConstants;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;
import com.qiniu.android.utils.UrlSafeBase64;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.LocalFileWrapper;
import com.lanritor.file.utils.SDCardUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadMangerUtils {
    /**
     * Shared by uploadFile and every queue; created once by getUploadManager and reused after
     * that.
     */
    private static UploadManager uploadManager;
    private static Configuration configuration;
    /**
     * Only gates the registry dump at the start of UploadQueue.create.
     */
    private static boolean debugEnabled;

    /**
     * The configuration is built before the manager because the manager takes it in its
     * constructor; later calls return the same manager without touching the configuration again.
     */
    public static UploadManager getUploadManager() {
        if (configuration == null) {
            initConfiguration();
        }

        if (uploadManager == null) {
            uploadManager = new UploadManager(configuration);
        }
        return uploadManager;
    }

    private static void initConfiguration() {

        String path = SDCardUtils.getCachePath();

        FileRecorder fileRecorder = null;
        // If the recorder cannot be created, the IOException is only logged and the configuration
        // is built with a null recorder.
        try {
            fileRecorder = new FileRecorder(path);
        } catch (IOException e) {
            PelvaraLog.logException(e);
        }
        // Names the progress record of an upload from a SHA-1 of "key:absolutePath:lastModified",
        // so the same file with the same key finds its old record, while a modified file gets a
        // new record name.
        KeyGenerator keyGen = new KeyGenerator() {
            @Override
            public String gen(String key, File file) {
                String path = key + ":" + file.getAbsolutePath() + ":" + file.lastModified();
                // Fallback name, used only if hashing throws; it changes on every call, so such an
                // upload cannot find an earlier record.
                String recorderKey = System.currentTimeMillis() + ".progress";
                try {
                    recorderKey = UrlSafeBase64.encodeToString(FileTools.sha1(path)) + ".progress";
                } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
                    PelvaraLog.logException(e);
                }
                return recorderKey;
            }
        };

//自定义进度记录
        configuration = new Configuration.Builder().zone(new FixedZone(new String[]{NetConstants.uploadUrl.replaceFirst("^https?://", "")}))
                .recorder(fileRecorder).recorder(fileRecorder, keyGen).build();
// 重用uploadManager。一般地，只需要创建一个uploadManager对象
    }


    /**
     * Uploads one file with a server-issued key and token, then calls back once with the parsed
     * result or an error; a null callback is allowed and makes the upload fire-and-forget.
     */
    public static void uploadFile(@Nullable String path, @Nullable final CompleteCallback completeCallback) {
        // Empty paths and missing files return at once without calling the callback.
        if (TextUtils.isEmpty(path)) {
            return;
        }

        final File file = new File(path);

        if (!file.exists()) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fileName", file.getName());
        } catch (JSONException e) {
            PelvaraLog.logException(e);
        }

        // The request is asynchronous; this method returns before the token arrives.
        PelvaraRestClient.postWithAbsCallback(null, "files/qiniu/token", null, jsonObject.toString(), new WbgResponseCallback<WbgResponse<QiniuFileToken>>() {
            @Override
            public void onSuccess(WbgResponse<QiniuFileToken> wbgResponse) {
                QiniuFileToken qiniuFileToken = wbgResponse.data;
                // A success response with no data also ends silently, without onError.
                if (qiniuFileToken == null) {
                    return;
                }

                // Null options mean no progress reporting and no cancellation for this upload.
                getUploadManager().put(file, qiniuFileToken.key, qiniuFileToken.uptoken,
                        new UpCompletionHandler() {
                            @Override
                            public void complete(String key,
                                                 ResponseInfo info,
                                                 JSONObject res) {

                                if (completeCallback != null) {
                                    if (info.isOK()) {
                                        QiniuFile file = Convert.fromJson(res.toString(), QiniuFile.class);
                                        // Copies the parsed createAt into createdAt so code
                                        // reading createdAt sees the server value.
                                        file.createdAt = file.createAt;
                                        completeCallback.onComplete(file);
                                    } else {
                                        completeCallback.onError();
                                    }
                                }
                            }
                        }, null);
            }

            @Override
            public void onError(String errorCode, String msg) {
                if (completeCallback != null) {
                    completeCallback.onError();
                }
            }
        });
    }

    /**
     * Registry of running queues keyed by a caller-chosen tag, used to refuse a second queue for a
     * tag that is still busy.
     */
    public static class UploadQueue {
        /**
         * ConcurrentHashMap rejects null keys, so untagged queues are never stored here.
         */
        private static Map<Object, IUploadQueue> queues = new ConcurrentHashMap<>();

        /**
         * Builds a queue from file models. Paths come from convert2PathList, and the models picked
         * by filterUploadedFileModel are seeded into uploadedFiles, so CompleteAction later
         * reports them along with new uploads.
         */
        public static IUploadQueue create(Object tag, List<CommonFileModel> uploadFiles) {

            if (debugEnabled) {

                if (tag != null) {
                    String s = String.valueOf(tag);
                    PelvaraLog.debug(UploadMangerUtils.class, "[upload tag = ]" + s);
                }

                if (queues != null) {
                    if (queues.isEmpty()) {
                        PelvaraLog.debug(UploadMangerUtils.class, "[cache is empty]");
                    }

                    for (Object key : queues.keySet()) {
                        if (queues.get(key) != null) {
                            PelvaraLog.debug(UploadMangerUtils.class, queues.get(key).describe());
                        }
                    }
                }
            }

            List<CommonFileModel> uploadedFiles = CommonFileModel.filterUploadedFileModel(uploadFiles);
            if (tag != null) {
                if (queues.containsKey(tag)) {
                    // A busy tag gets a NoOp queue whose start only shows an error toast; the
                    // running queue is left untouched.
                    return new UploadQueueNoOp();
                } else {
                    UploadQueueImpl queue = new UploadQueueImpl(tag, CommonFileModel.convert2PathList(uploadFiles));
                    queue.addUploaded(uploadedFiles);
                    queues.put(tag, queue);
                    return queue;
                }
            } else {
                // Untagged queues are never registered, so get and stopQueue cannot reach them.
                UploadQueueImpl queue = new UploadQueueImpl(null, CommonFileModel.convert2PathList(uploadFiles));
                queue.addUploaded(uploadedFiles);
                return queue;
            }
        }


        /**
         * With an unknown tag this registers a new empty queue; with a registered tag it stops
         * that queue and returns a NoOp.
         */
        public static IUploadQueue get(Object tag) {
            return getOrCreate(tag, null);
        }

        /**
         * Unlike create, a busy tag here also stops the running queue before returning the NoOp.
         */
        public static IUploadQueue getOrCreate(Object tag, List<String> paths) {
            if (tag != null) {
                if (queues.containsKey(tag)) {
                    IUploadQueue uploadQueue = queues.get(tag);
                    if (uploadQueue != null) {
                        // stop only signals the worker; the tag stays in queues until that
                        // worker's finally block removes it, so an immediate second call still
                        // finds the tag.
                        uploadQueue.stop();
                    }
                    return new UploadQueueNoOp();
                } else {
                    IUploadQueue queue = new UploadQueueImpl(tag, paths);
                    queues.put(tag, queue);
                    return queue;
                }
            } else {
                return new UploadQueueImpl(null, paths);
            }
        }

        /**
         * Creates an untracked queue for the given paths.
         */
        public static IUploadQueue createForPaths(List<String> paths) {
            return getOrCreate(null, paths);
        }

        public static IUploadQueue createForPath(String path) {
            return createForPaths(Collections.singletonList(path));
        }

        /**
         * Called from the worker's finally block; the null check is needed because
         * ConcurrentHashMap.remove(null) throws NullPointerException.
         */
        private static void removeQueue(Object tag) {
            if (tag == null) {
                return;
            }

            queues.remove(tag);

        }

        /**
         * Stops the queue and unregisters its tag at once, so the tag can be reused before the
         * worker has wound down.
         */
        public static void stopQueue(Object tag) {
            IUploadQueue queue = queues.get(tag);
            if (queue != null) {
                queue.stop();
                queues.remove(tag);
            }
        }
    }

    public static class UploadQueueNoOp implements IUploadQueue {

        @Override
        public void start() {
            App.showToast("上传错误,请重试~");
            PelvaraLog.debug(UploadMangerUtils.class, "no op");
        }

        @Override
        public IUploadQueue setCompleteAction(CompleteAction action) {
            return this;
        }

        @Override
        public IUploadQueue setProgressAction(ProgressAction action) {
            return this;
        }

        @Override
        public IUploadQueue setMapAction(MapAction<String, File> action) {
            return this;
        }

        @Override
        public String describe() {
            return "this is a NoOp UploadQueue";
        }

        @Override
        public IUploadQueue setSuccessAction(SuccessAction action) {
            return this;
        }

        @Override
        public IUploadQueue setFailAction(FailAction action) {
            return this;
        }

        @Override
        public IUploadQueue setStartAction(StartAction action) {
            return this;
        }

        @Override
        public IUploadQueue setTokenAction(QINIUTokenAction action) {
            return this;
        }

        @Override
        public IUploadQueue addPath(String path) {
            return this;
        }

        @Override
        public void stop() {

        }
    }

    /**
     * Uploads its paths one at a time on a dedicated worker thread. The head of pathEntries is the
     * file in flight, and each upload callback hands the next path to the worker through
     * pathQueue.
     */
    public static class UploadQueueImpl implements IUploadQueue {

        /**
         * The head entry is the one being uploaded; putNextEntry removes it before choosing the
         * next.
         */
        private LinkedList<UploadPriorityEntry> pathEntries = new LinkedList<>();
        /**
         * Capacity 1 makes this a one-slot handoff: the worker blocks in take until a callback
         * puts the next path or "_done_", which keeps a single upload in flight.
         */
        private LinkedBlockingQueue<String> pathQueue = new LinkedBlockingQueue<>(1);
        /**
         * Files given up on, either missing on disk or past the retry limit; passed to
         * CompleteAction or StopAction.
         */
        private List<CommonFileModel> failedFiles = new ArrayList<>();
        /**
         * Successful uploads plus any models seeded by UploadQueue.create.
         */
        List<CommonFileModel> uploadedFiles = new ArrayList<>();
        /**
         * Completed with the result at the end of a normal run, or cancelled when the queue was
         * stopped.
         */
        private TaskCompletionSource<UploadTaskResult> taskSource = new TaskCompletionSource<>();

        /**
         * With 0, hasFailedAtLeast(0) is true for any entry, so a failed entry goes straight to
         * failedFiles and is never retried.
         */
        private int retryLimit = 0;
        /**
         * Counts successful uploads in this run and is passed to ProgressAction as the current
         * number.
         */
        int currentIndex = 0;
        /**
         * Set only in the constructor from the non-null paths, so paths added through addPath are
         * not counted.
         */
        int totalCount = 0;

        /**
         * Checked by the loop condition, by each callback before it fires, and by the upload's
         * cancellation signal.
         */
        boolean stopped = false;
        private Object tag;

        private StartAction startAction;
        private CompleteAction completeAction;
        SuccessAction successAction;
        ProgressAction progressAction;
        private MapAction<String, File> mapAction;
        FailAction failAction;
        private FilterAction<String> filterAction;
        private BeforeAction<File, Boolean> beforeAction;
        QINIUTokenAction tokenAction;

        /**
         * One queued path with a retry priority and a failure count.
         */
        public static class UploadPriorityEntry implements Comparable {

            private LocalFileWrapper fileWrapper;

            /**
             * 2 for a new entry, 1 after a failure.
             */
            private int priority;

            /**
             * Counts failures of this entry; compared against retryLimit in requeueFailed.
             */
            private AtomicInteger failCount = new AtomicInteger(0);

            public UploadPriorityEntry(String path, int priority) {
                fileWrapper = new LocalFileWrapper(path);
                this.priority = priority;
            }

            public String getPath() {
                if (fileWrapper == null) {
                    return "";
                } else {
                    return fileWrapper.getPath();
                }
            }

            /**
             * Lowers the priority and counts one more failure; requeueFailed calls it before
             * moving the entry to the tail.
             */
            public void markFailed() {
                priority = 1;
                failCount.incrementAndGet();
            }

            public boolean hasFailedAtLeast(int number) {
                return failCount.get() >= number;
            }

            /**
             * Higher priority orders first: a new entry (2) against a failed one (1) gives -1;
             * equal priorities give 0; a lower priority or a non-entry argument gives 1.
             */
            @Override
            public int compareTo(@NonNull Object another) {
                if (another instanceof UploadPriorityEntry) {
                    if (priority > ((UploadPriorityEntry) another).priority) {
                        return -1;
                    }

                    if (priority == ((UploadPriorityEntry) another).priority) {
                        return 0;
                    }
                }

                return 1;
            }

            /**
             * The wrapper is itself the CommonFileModel recorded in failedFiles.
             */
            public CommonFileModel getFileModel() {
                return fileWrapper;
            }
        }

        /**
         * Created in the constructor and run once by start.
         */
        private Thread worker;


        @Override
        public IUploadQueue setCompleteAction(CompleteAction action) {
            completeAction = action;
            return this;
        }


        @Override
        public IUploadQueue setProgressAction(ProgressAction action) {
            progressAction = action;
            return this;
        }

        /**
         * The map function runs on the worker thread, inside the upload loop, once per path.
         */
        @Override
        @WorkerThread
        public IUploadQueue setMapAction(MapAction<String, File> action) {
            mapAction = action;
            return this;
        }


        /**
         * Parts are appended without separators, e.g. tag "A", 3 entries and index 1 give
         * "UploadQueueImpl:tag = ApathList size = 3current Index = 1".
         */
        @Override
        public String describe() {
            StringBuilder targetBuilder = new StringBuilder();
            targetBuilder.append("UploadQueueImpl:tag = ");
            targetBuilder.append(tag);
            targetBuilder.append("pathList size = ");
            targetBuilder.append(pathEntries != null ? pathEntries.size() : 0);
            targetBuilder.append("current Index = ");
            targetBuilder.append(currentIndex);
            return targetBuilder.toString();
        }


        @Override
        public IUploadQueue setSuccessAction(SuccessAction action) {
            successAction = action;
            return this;
        }

        @Override
        public IUploadQueue setFailAction(FailAction action) {
            failAction = action;
            return this;
        }

        @Override
        public IUploadQueue setStartAction(StartAction action) {
            this.startAction = action;
            return this;
        }

        /**
         * Call once, after setting actions; a second call would start the same Thread again, and
         * Thread.start then throws IllegalThreadStateException.
         */
        @Override
        public void start() {
            PelvaraLog.debug(UploadMangerUtils.class, "upload impl");
            if (worker != null) {
                worker.start();

            }

        }

        @Override
        public IUploadQueue setTokenAction(QINIUTokenAction action) {
            this.tokenAction = action;
            return this;
        }

        /**
         * Appended at the tail with priority 2; it is only uploaded if added before the worker has
         * drained the list.
         */
        @Override
        public IUploadQueue addPath(String path) {
            pathEntries.add(new UploadPriorityEntry(path, 2));
            return this;
        }

        private void addUploaded(Collection<CommonFileModel> files) {
            uploadedFiles.addAll(files);
        }

        /**
         * Setting the flag also cancels an upload in progress, because the cancellation signal
         * returns it.
         */
        @Override
        public void stop() {
            stopped = true;
            // "_done_" wakes the worker thread waiting on the queue; a full slot already wakes it
            pathQueue.offer("_done_");
        }

        /**
         * Drives one file at a time: the loop in run takes a path and starts its token request,
         * and the asynchronous callbacks advance the list through putNextEntry or requeueFailed
         * followed by putNextEntry.
         */
        class UploadWorker implements Runnable {


            /**
             * Drops the finished head and hands the next path to the worker; put blocks while the
             * one-slot queue is still full.
             */
            public void putNextEntry() {
                pathEntries.poll();
                UploadPriorityEntry nextEntry = pathEntries.peek();
                if (nextEntry != null) {
                    String path = nextEntry.getPath();
                    PelvaraLog.debug(UploadMangerUtils.class, "put new entry->" + path);
                    try {
                        pathQueue.put(nextEntry.getPath());
                    } catch (InterruptedException e) {

                        PelvaraLog.error(UploadMangerUtils.class, e.getMessage());

                    }
                } else {
                    try {
                        // The sentinel wakes the worker one last time; with both collections empty
                        // the loop condition then ends the run.
                        pathQueue.put("_done_");
                    } catch (InterruptedException e) {

                        PelvaraLog.error(UploadMangerUtils.class, e.getMessage());

                    }

                }
            }


            /**
             * Must run before putNextEntry, because both work on the head entry. Example: entries
             * [A, B], A fails with retries left: after this [A, B, A], after putNextEntry [B, A],
             * and B's path is handed to the worker.
             */
            public void requeueFailed() {

                UploadPriorityEntry failEntry = pathEntries.peek();
                if (!failEntry.hasFailedAtLeast(retryLimit)) {
                    failEntry.markFailed();
                    pathEntries.offer(failEntry);
                } else {
                    failedFiles.add(failEntry.getFileModel());
                }
                String path = failEntry.getPath();
                PelvaraLog.debug(UploadMangerUtils.class, "put fail back->" + path);
            }


            /**
             * Runs on the worker thread: notifies start, seeds the first path, loops until the
             * list drains or stop is called, then reports the outcome and unregisters the tag.
             */
            @Override
            public void run() {
                PelvaraLog.debug(UploadMangerUtils.class, "Worker Thread run...");
                if (startAction != null) {
                    // The live entry list is passed, so it may already have changed by the time
                    // the UI runnable reads it.
                    App.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startAction.onStart(pathEntries);
                        }
                    });
                }
                try {

                    // With no entries nothing is seeded; the loop condition fails at once and the
                    // run completes with only the seeded uploads.
                    UploadPriorityEntry firstEntry = pathEntries.peek();
                    if (firstEntry != null) {
                        pathQueue.put(firstEntry.getPath());
                    }


                    // A normal run ends after the last entry: putNextEntry leaves pathEntries
                    // empty and offers "_done_", take empties pathQueue, and this condition fails.
                    while ((!pathEntries.isEmpty() || !pathQueue.isEmpty()) && !stopped) {
                        // Blocks until a callback hands over the next path or stop offers the
                        // sentinel.
                        final String path = pathQueue.take();
                        // Sentinel from stop or from an empty list; continuing re-checks the loop
                        // condition, which then ends the run.
                        if (TextUtils.equals(path, "_done_")) {
                            continue;
                        }
                        PelvaraLog.debug(UploadMangerUtils.class, "upload entry->" + path);
                        if (!TextUtils.isEmpty(path)) {

                            File file = null;
                            // A null result from mapAction falls back to the raw path.
                            if (mapAction != null && !stopped) {
                                file = mapAction.map(path);
                            } else {
                                file = new File(path);
                            }

                            if (file == null) {

                                file = new File(path);
                            }

                            // A missing file is recorded as failed without any retry, and the
                            // queue moves on.
                            if (!file.exists()) {
                                failedFiles.add(new LocalFileWrapper(path));
                                putNextEntry();
                                continue;
                            }

                            // A filter returning true skips the file; it is added to neither
                            // uploadedFiles nor failedFiles.
                            if (filterAction != null && !stopped) {
                                if (filterAction.accept(path)) {
                                    putNextEntry();
                                    continue;
                                }
                            }


                            // A before action returning false likewise skips the file without
                            // recording it.
                            if (beforeAction != null && !stopped) {
                                if (!beforeAction.apply(file)) {
                                    putNextEntry();
                                    continue;
                                }
                            }

                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("fileName", file.getName());
                            } catch (JSONException e) {
                                PelvaraLog.logException(e);
                            }

                            final File fileToUpload = file;
                            PelvaraLog.log("Dev", "upload file: " + file.getAbsolutePath());
                            // Returns at once; the loop goes back to take and waits for one of
                            // these callbacks to advance the list.
                            PelvaraRestClient.postWithAbsCallback(null, "files/qiniu/token", null, jsonObject.toString(), new WbgResponseCallback<WbgResponse<QiniuFileToken>>() {

                                @Override
                                public void onError(final String errorCode, final String msg) {
                                    // Shows the server's message, on whichever thread delivers
                                    // this callback.
                                    App.showToast(msg);
                                    if (failAction != null && !stopped) {
                                        App.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                failAction.onFail(path, StringUtils.toInt(errorCode), msg);
                                            }
                                        });
                                    }

                                    requeueFailed();
                                    putNextEntry();
                                }

                                @Override
                                public void onSuccess(WbgResponse<QiniuFileToken> wbgResponse) {
                                    QiniuFileToken qiniuFileToken = wbgResponse.data;
                                    // A response with no token is handled like a failure and goes
                                    // through the retry rule.
                                    if (qiniuFileToken == null) {
                                        requeueFailed();
                                        putNextEntry();
                                        return;
                                    }

                                    File fileHandledByTokenAction = null;

                                    // The token action may supply a different file to send; null
                                    // keeps the mapped file.
                                    if (tokenAction != null) {
                                        fileHandledByTokenAction = tokenAction.process(qiniuFileToken, path);
                                    }

                                    // Upload options carry no extra params or MIME type, CRC
                                    // checking off, plus the progress and cancellation hooks
                                    // below.
                                    getUploadManager().put(fileHandledByTokenAction == null ? fileToUpload : fileHandledByTokenAction, qiniuFileToken.key, qiniuFileToken.uptoken,
                                            new UpCompletionHandler() {
                                                @Override
                                                public void complete(String key,
                                                                     final ResponseInfo info,
                                                                     JSONObject res) {


                                                    if (info.isOK()) {

                                                        PelvaraLog.debug(UploadMangerUtils.class, "upload success entry->" + path);


                                                        QiniuFile file = Convert.fromJson(res.toString(), QiniuFile.class);
                                                        file.createdAt = file.createAt;
                                                        uploadedFiles.add(file);
                                                        // Incremented only on success, so ProgressAction
                                                        // sees how many files have finished.
                                                        currentIndex++;

                                                        if (successAction != null && !stopped) {

                                                            final QiniuFile finalFile = file;

                                                            App.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // Reports the mapped file's path, not the file
                                                                    // returned by the token action.
                                                                    successAction.onSuccess(fileToUpload.getAbsolutePath(), finalFile);
                                                                }
                                                            });
                                                        }
                                                        PelvaraLog.log("Dev", "onSuccess : " + fileToUpload.getName());
                                                        putNextEntry();


                                                    } else if (info.isCancelled()) {
                                                        // Cancellation happens only once stopped is set; the
                                                        // list is not advanced, and the sentinel offered by
                                                        // stop wakes the worker so the loop ends.
                                                        PelvaraLog.debug(UploadMangerUtils.class, "isCancelled");
                                                    } else {

                                                        PelvaraLog.debug(UploadMangerUtils.class, "isFailed");
                                                        if (failAction != null && !stopped) {
                                                            App.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    failAction.onFail(path, info.statusCode, info.error);
                                                                }
                                                            });
                                                        }
                                                        // Same order as in onError: requeue the head, then
                                                        // advance past it.
                                                        requeueFailed();
                                                        putNextEntry();

                                                    }
                                                }
                                            }, new UploadOptions(null, null, false,
                                            new UpProgressHandler() {
                                                @Override
                                                public void progress(String key, final double percent) {
                                                    PelvaraLog.debug(UploadMangerUtils.class, percent + "");
                                                    if (progressAction != null && !stopped) {
                                                        App.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // currentIndex is read when the runnable runs, so it
                                                                // may already include later successes.
                                                                progressAction.onPercent(fileToUpload, currentIndex, totalCount, percent);
                                                            }
                                                        });
                                                    }

                                                }
                                            }, new UpCancellationSignal() {
                                        @Override
                                        public boolean isCancelled() {
                                            // Polled by the upload manager; turns stop into
                                            // cancellation of the current upload.
                                            return stopped;
                                        }
                                    }));
                                }
                            });
                        }

                    }
                    PelvaraLog.debug(UploadMangerUtils.class, "upload finish");

                    // Only a run that was not stopped reports completion.
                    if (completeAction != null && !stopped) {

                        App.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                completeAction.onComplete(uploadedFiles, failedFiles);
                            }
                        });


                    }

                    // Unlike the other actions, this one is called directly on the worker thread,
                    // not posted to the UI thread.
                    if (stopAction != null && stopped) {

                        stopAction.onStop(failedFiles);

                    }

                    if (stopped) {
                        taskSource.setCancelled();
                    } else {
                        taskSource.setResult(new UploadTaskResult(uploadedFiles, failedFiles));
                    }

                    int failSize = failedFiles.size();
                    PelvaraLog.debug(UploadMangerUtils.class, "upload complete fail size:" + failSize);

                } catch (InterruptedException e) {

                    PelvaraLog.error(UploadMangerUtils.class, e.getMessage());

                } finally {
                    // Runs even after an interrupt, so the tag becomes free for a new queue.
                    UploadQueue.removeQueue(tag);
                }
            }
        }

        private StopAction stopAction;

        /**
         * Private, so queues come only from the UploadQueue factories. Null paths are dropped; a
         * null list leaves no entries and totalCount 0.
         */
        private UploadQueueImpl(Object tag, List<String> pathList) {
            List<String> l = CollectionUtils.removeNulls(pathList);
            if (l != null) {
                for (String
                        path : l) {
                    pathEntries.add(new UploadPriorityEntry(path, 2));
                }
                totalCount = l.size();
            }
            this.tag = tag;
            // Built here but started only by start.
            worker = new Thread(new UploadWorker());
        }

    }

    public static class UploadTaskResult {

        public UploadTaskResult(List<CommonFileModel> uploadedFiles, List<CommonFileModel> failedFiles) {

        }
    }

    /**
     * Called once on the UI thread at the end of a run that was not stopped.
     */
    public interface CompleteAction {
        void onComplete(@NonNull List<CommonFileModel> success, @NonNull List<CommonFileModel> failed);
    }

    /**
     * Called on the UI thread after each successful upload, with the local path and the parsed
     * QiniuFile.
     */
    public interface SuccessAction {
        void onSuccess(String path, CommonFileModel model);
    }

    /**
     * errorCode is the server code converted by StringUtils.toInt, or Qiniu's HTTP status code for
     * a failed upload.
     */
    public interface FailAction {
        void onFail(String path, int errorCode, String error);
    }

    /**
     * current counts successful uploads so far, total the paths given at construction, and percent
     * comes from Qiniu's progress handler.
     */
    public interface ProgressAction {
        void onPercent(File f, int current, int total, double percent);

    }

    public interface StartAction {
        void onStart(Collection<UploadQueueImpl.UploadPriorityEntry> entries);
    }

    /**
     * Returns a replacement file to upload with the token, or null to send the mapped file.
     */
    public interface QINIUTokenAction {
        File process(QiniuFileToken token, String currentPath);
    }

    /**
     * Turns a queued path into the File to upload; null means use the path as is.
     */
    public interface MapAction<Source, Target> {
        Target map(Source source);
    }

    /**
     * Returning false skips the file without recording it as failed.
     */
    public interface BeforeAction<Source, Target> {
        Target apply(Source source);
    }

    /**
     * Receives the failed files when a stopped queue ends; called on the worker thread.
     */
    public interface StopAction {
        void onStop(List<CommonFileModel> failedFiles);
    }

    /**
     * Returning true means skip the path, not upload it.
     */
    public interface FilterAction<Source> {
        boolean accept(Source source);
    }

    /**
     * Setup methods return the queue for chaining; set actions before start, since the worker
     * reads them while it runs.
     */
    public interface IUploadQueue {
        IUploadQueue setCompleteAction(CompleteAction action);

        IUploadQueue setProgressAction(ProgressAction action);

        IUploadQueue setMapAction(MapAction<String, File> action);

        String describe();


        IUploadQueue setSuccessAction(SuccessAction action);

        IUploadQueue setFailAction(FailAction action);

        IUploadQueue setStartAction(StartAction action);

        void start();

        IUploadQueue setTokenAction(QINIUTokenAction action);

        IUploadQueue addPath(String path);


        void stop();
    }

    /**
     * Used by uploadFile; onError covers a failed token request or a failed upload, and neither
     * method is called when the path is empty, the file is missing or the token data is null.
     */
    public interface CompleteCallback {
        void onComplete(@Nullable QiniuFile qiniuFile);

        void onError();
    }
}
