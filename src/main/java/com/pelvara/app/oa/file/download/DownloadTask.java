/*
 * Downloads one file as several byte ranges at once and writes every range into a single name.tmp
 * file, which is renamed to the final name when the summed progress reaches fileSize. Worker
 * threads report back only through ThreadHandler messages, so handleThreadMessage is where state,
 * progress and listeners change in response to them, and it forwards outcomes as status codes to
 * the optional main handler. startDownload uses the DownloadManager records and whether the temp
 * file exists to choose between a fresh download, a resume and a restart. A DownloadService
 * context must be set before start or no thread is submitted, and a positive thread count must be
 * set before any known-size layout is computed.
 */
package com.pelvara.app.oa.file.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;

import com.pelvara.app.oa.file.db.Download;
import com.pelvara.app.oa.file.db.DownloadManager;
import com.pelvara.app.oa.file.db.LocalFileManager;
import com.pelvara.app.oa.file.download.interfaces.OnDownloadListener;
import com.pelvara.app.oa.file.model.DownloadFile;
import com.pelvara.lib.sdk.log.PelvaraLog;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 下载任务
 */

public class DownloadTask {
    private String targetDir;
    private String url;
    private String taskId;
    private String fileName;
    /**
     * Stays -1 until a size is known; initThreads treats any value of 0 or less as unknown and
     * starts a single probing thread, and cancel resets it to 0.
     */
    private long fileSize = -1;
    /**
     * Bytes written across all ranges; initThreadsFromRecords rebuilds it from the records and
     * addProgress advances it.
     */
    private long progress = 0;
    /**
     * Stays -1 until setThreadCount is called; the range math divides by it, so a positive count
     * is needed before any sized layout.
     */
    private int threadCount = -1;
    /**
     * Optional receiver of the status codes sent by cancel, sendStatusMessage and
     * handleThreadMessage; every send is skipped when it is null.
     */
    private Handler handler;    // 主
    /**
     * Handler() binds to the constructing thread's Looper, so the task must be built on a Looper
     * thread, and worker messages are processed there.
     */
    private Handler threadHandler;  // 下载线程
    private Context context;
    private String key;

    public enum State {
        PENDING, RUNNING, PAUSED, CANCEL, SUCCESS, FAILURE
    }

    private Map<String, String> headers;
    private State state;
    /**
     * One per byte range; for an unknown-size download, thread 0 is later resized by splitThreads.
     */
    private List<DownloadThread> threads;

    private List<IDownloadListener> listeners = new ArrayList<>();
    private OnDownloadListener onDownloadListener;

    /**
     * Used by create(); every field keeps its default, so the caller fills them in through the
     * setters.
     */
    private DownloadTask() {
        threadHandler = new ThreadHandler(this);
    }

    public DownloadTask(final DownloadFile task, IDownloadListener listener) {
        // Falls back to the URL so that a file without an id still has an identifier for its
        // records.
        taskId = task.getId() == null ? task.getUrl() : task.getId();
        url = task.getUrl();
        fileName = task.getName();
        targetDir = task.getTargetDir();
        headers = task.getHeader();
        fileSize = task.getSize();
        threadHandler = new ThreadHandler(this);
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
        key = task.getKey();
    }

    private void notifySuccess(File file) {
        if (listeners == null) {
            return;
        }
        for (IDownloadListener listener : listeners) {
            listener.onDownloadSuccess(file);
        }
    }

    /**
     * Every listener gets the ratio; OnDownloadListener instances also get the speed in bytes per
     * second, as computed by DownloadThread.
     */
    private void notifyProgress(double progress, int speed) {
        if (listeners == null) {
            return;
        }
        for (IDownloadListener listener : listeners) {
            listener.onDownloadProgressChange(progress);
            if (listener instanceof OnDownloadListener) {
                ((OnDownloadListener) listener).onProgress(progress, speed);
            }
        }
    }

    /**
     * 创建临时文件
     */
    private boolean createTempFile() {
        File tempFile = new File(getFilePath() + ".tmp");
        // 临时文件已存在，不再创建
        if (tempFile.exists()) {
            // Returns false without any error, so a false result does not mean the temp file is
            // missing.
            return false;
        }
        // targetDir must be non-null; missing parent directories are created first.
        File theDir = new File(targetDir);
        if (!theDir.exists()) {
            boolean mkDirs = theDir.mkdirs();
            PelvaraLog.info("download-task","mkdirs " + mkDirs );
        }
        File dir = new File(targetDir, fileName + ".tmp");
        try {
            boolean result = dir.createNewFile();
            PelvaraLog.info("download-task", "createNewFile " + result);
            return result;
        } catch (IOException e) {
            return false;
        }
    }

    private boolean deleteTempFile() {
        File tempFile = new File(getFilePath() + ".tmp");
        // File.delete also returns false when the file was never there, so the error log covers
        // that case too.
        boolean result = tempFile.delete();
        if (result)
            PelvaraLog.info("download-task", "delete temp file success");
        else
            PelvaraLog.error("download-task", "delete temp file failed!!!");

        return result;
    }


    private void startThreads() {

        // Only a DownloadService context supplies the executor; with any other context nothing is
        // submitted and the task never progresses.
        if (context instanceof DownloadService) {

            ThreadPoolExecutor executor = ((DownloadService) context).getExecutor();

            //下载任务全部停止后，清空线程池的缓存队列
            if (((DownloadService) context).getTasks().size() == 0) {
                try {
                    executor.getQueue().clear();
                } catch (Exception e) {
                    PelvaraLog.logException(e);
                }
            }

            // Each DownloadThread runs as a Runnable on a pool worker, not as its own thread, so
            // Thread.interrupted() inside it reads the worker's flag.
            for (DownloadThread thread : threads) {
                executor.execute(thread);
            }
        }
    }

    /**
     * 增加下载进度
     */
    private synchronized void addProgress(int delta) {
        // Example: progress 900, fileSize 1000 and delta 200 give 1100, which is logged and
        // clamped back to 1000.
        progress += delta;
        if (progress > fileSize) {
            PelvaraLog.error("download-task", "unexpected progress " + progress + "/" + fileSize);
            progress = fileSize;
        }
        PelvaraLog.verbose("download-task", "update progress " + progress + "/" + fileSize);
    }

    /**
     * Marks success, gives listeners the final file without the .tmp suffix and hands the task to
     * LocalFileManager.
     */
    public void complete() {
        this.state = State.SUCCESS;
        notifySuccess(new File(getFilePath()));
        LocalFileManager.getInstance().saveFromTask(this);
    }

    /**
     * Removes the previous OnDownloadListener from the list, so at most one is registered through
     * this method at a time; listeners added through addListener stay.
     */
    public void setOnDownloadListener(OnDownloadListener listener) {
        if (listeners != null) {
            listeners.remove(onDownloadListener);
        }
        onDownloadListener = listener;
        addListener(listener);
    }

    public void addListener(IDownloadListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    public void cancel() {
        // pause asks every worker to stop before the temp file is deleted; workers check the flag
        // between 1 KB reads, so one more buffer may still be written.
        pause();
        setState(State.CANCEL);
        DownloadManager.getInstance().existsTask(this);
        deleteTempFile();
        fileSize = 0;
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage();
        Bundle data = new Bundle();
        data.putString("_task_path", getFilePath());
        msg.setData(data);
        // Tells the main handler that the task at this path was cancelled.
        msg.what = 8198;
        handler.sendMessage(msg);
    }

    public String getKey() {
        // Never returns null: a null or empty key comes back as an empty string.
        return TextUtils.isEmpty(key) ? "" : key;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        // Final file path; the data in progress lives at this path plus .tmp.
        return new File(targetDir, fileName).getAbsolutePath();
    }

    public long getProgress() {
        return progress;
    }

    public long getFileSize() {
        return fileSize;
    }

    public State getState() {
        return state;
    }

    public String getTaskId() {
        return taskId;
    }

    public List<DownloadThread> getThreads() {
        return threads;
    }

    public String getUrl() {
        return url;
    }

    public void handleThreadMessage(Message msg) {
        switch (msg.what) {
            // Every worker sends this once its response is open, but only the probing thread (end
            // 0) attaches a size. The others read 0 here and only set RUNNING, and a positive size
            // triggers splitThreads.
            case 258: { // 获得文件大小
                state = State.RUNNING;
                Bundle data = msg.getData();
                long fileSize = data.getLong("_file_size", 0L);

                if (fileSize > 0) {
                    this.fileSize = fileSize;

                    splitThreads();
                }

                break;
            }
            case 262: // 更新下载进度
                // Progress is ignored while the size is unknown. Example: progress 512 of fileSize
                // 2048 gives rate 0.25; at rate 1 the speed is reported as 0.
                if (fileSize > 0) {
                    int delta = msg.arg1;
                    addProgress(delta);
                    double rate = (double) progress / fileSize;
                    if (rate > 1) {
                        rate = 1;
                    }
                    int speed = msg.arg2;
                    notifyProgress(rate, rate == 1 ? 0 : speed);
                    if (handler != null){
                        handler.sendEmptyMessage(8194);
                    }
                }
                break;
            case 263: // 重置进度
                // Clears progress without touching the listeners or the records.
                progress = 0;
                break;
            case 260: // 下载完毕
                PelvaraLog.info("download-task","mProgress = " + progress) ;
                PelvaraLog.info("download-task","mFileSize = " + fileSize) ;

                // Each worker sends 260 when its own range ends, so only the message that finds
                // the summed progress at fileSize renames the temp file; earlier ones fall
                // through.
                if (progress >= fileSize) {
                    if(handler != null){
                        Message temMsg = handler.obtainMessage();
                        Bundle temData = new Bundle();
                        temData.putString("_task_path", getFilePath());
                        temMsg.setData(temData);
                        // The main handler is told with 8193 before the rename below happens.
                        temMsg.what = 8193;
                        handler.sendMessage(temMsg);
                    }


                    PelvaraLog.info("download-task","rename ===>" + new File(getFilePath() + ".tmp")
                            .renameTo(new File(getFilePath())));
                    DownloadManager.getInstance().existsTask(this);

                }
                break;
            case 261: // 下载失败
                // A stream error in one worker stops all of them; the main handler gets 8199.
                pause();
                this.state = State.FAILURE;
                notifyFailure();
                PelvaraLog.info("download-task", "DOWNLOAD FAILURE");
                sendStatusMessage(8199);
                break;
            case 259: // 下载出错
                // Same as 261, except that the handler gets 8195 and the state is set only by
                // notifyFailure.
                pause();
                notifyFailure();
                PelvaraLog.error("download-task", "DOWNLOAD ERROR");
                sendStatusMessage(8195);
                break;
            case 256:
            case 4097: // 请求失败或无法创建临时文件
                // A request failure or a temp file that could not be opened discards the temp
                // file; the main handler gets 8196.
                deleteTempFile();
                DownloadManager.getInstance().existsTask(this);
                notifyFailure();
                sendStatusMessage(8196);
                break;
            default:
        }
    }

    public void pause() {
        // Cooperative stop: each worker checks its volatile flag between reads and then records
        // its byte count, which startDownload later resumes from.
        this.state = State.PAUSED;
        if (threads == null) {
            return;
        }

        for (DownloadThread thread : threads) {
            thread.stopDownload();
        }
    }

    public void resume() {
        // Unlike start, does not check the listeners before restarting from the records.
        this.state = State.PENDING;
        startDownload();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setContextAndHandler(Context context, Handler msgHandler) {

        this.context = context;
        this.handler = msgHandler;

    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setThreadCount(int threadCount) {
        // Capped at 5 ranges; values of 0 or less pass through unchanged.
        this.threadCount = threadCount > 5 ? 5 : threadCount;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public void setState(State state) {
        this.state = state;
    }

    public void setTargetDir(String targetDir) {
        this.targetDir = targetDir;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void start() {
        if (listeners == null) {
            PelvaraLog.error("DownloadTask ","listener not set!!!");
            return;
        }
        setPending();
        startDownload();
    }

    private void notifyFailure() {
        // Sets FAILURE before notifying, so listeners that read getState already see it.
        state = State.FAILURE;
        if (listeners == null) {
            return;
        }
        for (IDownloadListener listener : listeners) {
            listener.onDownloadFailure();
        }
    }

    private void setPending() {
        this.state = State.PENDING;
    }

    private void startDownload() {
        // The records decide the layout: none means a fresh download, records plus a temp file
        // mean a resume, and records without the file mean starting over.
        List<Download> recordThreads = DownloadManager.getInstance().queryTaskThreads(this);
        if (recordThreads.size() <= 0) { // 没有下载记录
            // A leftover temp file without records has no offsets to resume from, so it is removed
            // before a new one is created.
            if (DownloadManager.fileExists(getFilePath() + ".tmp")) {
                deleteTempFile();
            }
            createTempFile();
            initThreads();
            DownloadManager.getInstance().insertTask(this);
            startThreads();
        }else {
            if(DownloadManager.fileExists(getFilePath() + ".tmp")){  //文件还在，继续下载
                SparseArray<Long> blocks = new SparseArray<>();
                for (Download info : recordThreads) {
                    // Status 5 is what DownloadThread records on each failure path; such a range
                    // restarts from its beginning.
                    if (info.status == 5) {
                        blocks.put(info.threadIndex, 0l);
                        progress = 0;
                    } else {
                        blocks.put(info.threadIndex, info.downloadBytes);
                    }
                }
                initThreadsFromRecords(blocks);
                DownloadManager.getInstance().updateBlockRecords(this);
                startThreads();
            }else{  //文件没了，重新下载
                DownloadManager.getInstance().existsTask(this);
                progress = 0;
                createTempFile();
                initThreads();
                startThreads();
            }
        }
    }

    /**
     * Sends the given code to the main handler, with the final path under _task_path.
     */
    private void sendStatusMessage(int networkSuccess) {
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage();
        Bundle data = new Bundle();
        data.putString("_task_path", getFilePath());
        msg.setData(data);
        msg.what = networkSuccess;
        handler.sendMessage(msg);
    }

    /**
     * 线程分片
     */
    private void splitThreads() {
        // 计算出每个线程需要下载的长度
        long block = fileSize / threadCount;
        long remainder = fileSize % threadCount;
        // Example: fileSize 10 and threadCount 3 give block 3 and remainder 1. Thread 0's end
        // becomes 2, thread 1 gets 3–5, and the last thread gets 6–9, taking the remainder.
        threads.get(0).setEnd(block - 1);
        // Threads 1 to threadCount-1 are new objects appended here; thread 0 is the probing
        // thread, whose end is shrunk above.
        for (int i = 1; i < threadCount; i++) {
            long start = i * block;
            long end = start + block - 1;
            if (i == threadCount - 1) {
                end += remainder;
            }
            DownloadThread thread = new DownloadThread(key, taskId, i, url, fileName, targetDir, start, end, threadHandler, headers);
            threads.add(thread);
        }
    }

    private void initThreads() {
        // An unknown size yields one thread with range 0 to 0; DownloadThread reads end 0 as a
        // request for the whole file and reports the size back via 258.
        if (fileSize <= 0) {
            threads = new ArrayList<>();
            threads.add(new DownloadThread(key, taskId, 0, url, fileName, targetDir, 0,
                    0, threadHandler, headers));
        } else {
            initThreadsFromRecords(new SparseArray<Long>());
        }
    }

    private void initThreadsFromRecords(@NonNull SparseArray<Long> blocks) {
        // An empty map means no records, so every range starts at its beginning.
        if (blocks.size() == 0) {
            for (int i = 0; i < threadCount; i++) {
                blocks.put(i, 0l);
            }
        }
        if (threads == null) {
            threads = new ArrayList<>();
        }
        PelvaraLog.info("download-task","max thread num: " + threadCount + "  " + String.valueOf(blocks.get(0, 0l)));
        // threads is cleared and progress rebuilt, so calling this again replaces the old layout.
        threads.clear();
        progress = 0;
        long block = fileSize / threadCount;
        long remainder = fileSize % threadCount;
        for (int i = 0; i < threadCount; i++) {
            long offset = block;
            if (i == threadCount - 1) {
                offset = block + remainder;
            }
            // Thread i covers i*block plus its done bytes through i*block + offset - 1. Example:
            // fileSize 10, 3 threads and done bytes 2, 0 and 1 give ranges 2–2, 3–5 and 7–9, with
            // progress 3.
            DownloadThread thread = new DownloadThread(key, taskId, i, url, fileName, targetDir,
                    i * block + blocks.get(i, 0l), i * block + offset - 1,
                    threadHandler, headers);
            threads.add(thread);
            progress += blocks.get(i, 0l);
        }
    }

    /**
     * Holds the task weakly so that pending worker messages do not keep it alive; messages that
     * arrive after the task is collected are dropped.
     */
    private static class ThreadHandler extends Handler {
        private final WeakReference<DownloadTask> task;

        public ThreadHandler(DownloadTask task) {
            this.task = new WeakReference<>(task);
        }

        @Override
        public void handleMessage(Message msg) {
            DownloadTask task = this.task.get();
            if (task != null) {
                task.handleThreadMessage(msg);
            }
        }
    }

    public static DownloadTask create() {
        return new DownloadTask();
    }

    public interface FactoryMethod<T> {
        T create(DownloadTask task);
    }
}
