/*
 * Stores and reloads per-thread download progress in the download table and builds HTTP requests
 * for downloads. insertTask writes one row per thread at status 0, and the update methods rewrite
 * bytes, status or block sizes while a download runs. loadTasksByKey rebuilds DownloadTask objects
 * from rows that are not finished, failed or cancelled. FileDatabaseHelper.release drops the
 * single instance through resetInstance, so the next getInstance builds a new one against the new
 * helper.
 */
package com.pelvara.app.oa.file.db;

import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;

import com.pelvara.app.oa.file.download.DownloadTask;
import com.pelvara.app.oa.file.download.DownloadThread;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.FileUtils;
import com.tencent.wcdb.Cursor;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class DownloadManager extends FileBaseManager<Download> {

    private static volatile DownloadManager instance = null;

    private DownloadManager() {
    }

    public static OkHttpClient getHttpClient() {
        return PelvaraRestClient.getOkHttpClient();
    }

    /**
     * Double-checked locking. The volatile field makes other threads see a fully built instance,
     * and resetInstance resets it so the next call builds a new one.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    public static Request.Builder newRequestBuilder() {
        return buildRequestBuilder(null);
    }

    public static boolean fileExists(String filePath) {
        return new File(filePath).exists();
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static Request.Builder buildRequestBuilder(@Nullable Map<String, String> extraHeaders) {
        LinkedHashMap<String, String> headersMap = PelvaraRestClient.getCommonHeaders().headersMap;
        Map<String, String> ch = headersMap == null ? new LinkedHashMap<String, String>() : headersMap;
        if (extraHeaders == null) extraHeaders = new LinkedHashMap<>();
        // Works on a copy of the shared headers, so the shared map is not changed. Absent shared
        // headers count as empty. Accept is removed, then the extra headers are put last and
        // replace any shared header of the same name. For example, shared {Accept, Token} plus
        // extra {Range} gives {Token, Range}.
        Map<String, String> map = new LinkedHashMap<>(ch);
        map.remove("Accept");
        map.putAll(extraHeaders);

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.headers(Headers.of(map));
        return requestBuilder;
    }

    public static long getAvailableStorage() {
        try {
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long blockSize, availableBlocks;
            // The long getters are used from API 18 (JELLY_BEAN_MR2) on; older devices fall back
            // to the int versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = statFs.getBlockSizeLong();
                availableBlocks = statFs.getAvailableBlocksLong();
            } else {
                blockSize = statFs.getBlockSize();
                availableBlocks = statFs.getAvailableBlocks();
            }
            // Free bytes are block size times available blocks, for example 4096 × 1000 =
            // 4,096,000.
            return blockSize * availableBlocks;
        } catch (Exception e) {
            // Any exception gives 0, so 0 means either no free space or that the size could not be
            // read.
            return 0;
        }
    }

    public List<DownloadTask> loadTasksByKey(Context context,
                                             String key) {
        // skip finished (1), cancelled (4) and failed (3) records
        List<Download> downloads = query(
                "_key = ? AND _status not in (1, 4, 3) ",
                new String[]{key});
        // Groups rows by task id, so the thread rows of one task fold into a single DownloadTask.
        // The returned order follows this map, not the query.
        Map<String, DownloadTask> map = new ArrayMap<>();
        for (Download download : downloads) {
            DownloadTask task = map.get(download.taskId);
            if(task == null){
                task = DownloadTask.create();
            }
            task.setTaskId(download.taskId);
            task.setUrl(download.url);
            task.setTargetDir(new File(download.filePath).getParentFile().getAbsolutePath());
            task.setFileName(FileUtils.getFileName(download.filePath));
            task.setKey(key);
            // Each row's block size and downloaded bytes are added onto the task's totals. For
            // example, rows with blocks 100 and 200 and downloaded 50 and 0 add 300 to the size
            // and 50 to the progress.
            task.setFileSize(task.getFileSize()+download.blockSize);
            task.setProgress(task.getProgress()+download.downloadBytes);
            task.setContext(context);
            /**only support single thread now*/
            task.setThreadCount(1);
            // Status 5, and any value other than 0 and 2, comes back as FAILURE. Values 1, 3 and 4
            // never reach here because the query excludes them.
            switch (download.status) {
                case 0://准备
                    task.setState(DownloadTask.State.PENDING);
                    break;
                case 2://暂停
                    task.setState(DownloadTask.State.PAUSED);
                    break;
                case 5://正在下载
                    task.setState(DownloadTask.State.FAILURE);
                    break;
                default:
                    task.setState(DownloadTask.State.FAILURE);
                    break;
            }
            map.put(task.getTaskId(),task);
        }
        return new ArrayList<>(map.values());
    }

    /**
     * Writes one row per thread of the task. Each row starts at 0 downloaded bytes and status 0,
     * with the thread's length as its block size. An empty thread list inserts nothing.
     */
    public void insertTask(DownloadTask task) {
        List<DownloadThread> list = task.getThreads();
        for (DownloadThread thread : list) {
            Download download = new Download();
            download.taskId = task.getTaskId();
            download.threadId = thread.getId();
            download.threadIndex = thread.getIndex();
            download.downloadBytes = 0;
            download.filePath = task.getFilePath();
            download.url = task.getUrl();
            download.blockSize = thread.getLength();
            download.status = 0;
            download.key = task.getKey();
            PelvaraLog.log("download-database", "insert " + insert(download));
        }
        PelvaraLog.debug("download", "insert column %s %s %s ", task.getTaskId(), task.getUrl(), task.getFilePath());
    }

    @Override
    public Download fromCursor(Cursor cursor) {
        return Download.fromCursor(cursor);
    }

    /**
     * The match has no thread index, so every row of the task with this URL and path takes the
     * thread's downloaded count and the given status.
     */
    public void updateThreadStatus(DownloadThread thread, int status) {
        String[] whereArgs = {thread.getTaskId(), thread.getUrl(), thread.getFilePath()};
        ContentValues values = new ContentValues();
        values.put("_download_bytes", thread.getDownloaded());
        values.put("_status", status);
        update(values, "_task_id = ? AND _url = ? AND _file_path = ?", whereArgs);
        PelvaraLog.debug("download", "affected %s %s %s", thread.getTaskId(), thread.getUrl(), thread.getFilePath());
    }

    /**
     * Uses the same match as updateThreadStatus but changes only the downloaded count, leaving
     * status as it is.
     */
    public void updateDownloadBytes(DownloadThread thread) {
        String[] whereArgs = {thread.getTaskId(), thread.getUrl(), thread.getFilePath()};
        ContentValues values = new ContentValues();
        values.put("_download_bytes", thread.getDownloaded());
        update(values, "_task_id = ? AND _url = ? AND _file_path = ?", whereArgs);
        PelvaraLog.debug("download", "affected %s %s %s", thread.getTaskId(), thread.getUrl(), thread.getFilePath());
    }

    /**
     * Rows are found by file path, URL and thread index, where the index is the thread's position
     * in the list written as a string, for example "0". Each row gets the task's current id, the
     * thread's length and status 0. Downloaded bytes stay unchanged.
     */
    public void updateBlockRecords(DownloadTask task) {
        List<DownloadThread> list = task.getThreads();
        for (int i = 0; i < list.size(); i++) {
            DownloadThread thread = list.get(i);
            String where = "_file_path = ? AND _url= ? AND _thread_index= ? ";
            String[] args = {task.getFilePath(), task.getUrl(), i + ""};
            ContentValues values = new ContentValues();
            values.put("_task_id", task.getTaskId());
            values.put("_block_size", thread.getLength());
            values.put("_status", 0);
            update(values, where, args);
        }
    }

    @Override
    public void resetInstance() {
        // FileDatabaseHelper.release calls this for each manager, so the next getInstance builds a
        // fresh manager.
        instance = null;
    }

    /**
     * Deletes every row with this file path and URL and returns the result of delete.
     */
    public boolean existsTask(DownloadTask task) {
        return delete("_file_path= ? AND _url= ?",
                new String[]{task.getFilePath(), task.getUrl()});
    }

    /**
     * Deletes the rows matching the thread's file path, URL and key and returns delete's result.
     */
    public boolean existsThread(DownloadThread thread) {
        return delete("_file_path= ? AND _url= ? AND _key = ?",
                new String[]{thread.getFilePath(), thread.getUrl(), thread.getKey()});
    }

    @Override
    public ContentValues toContentValues(Download entity) {
        return Download.toContentValues(entity);
    }

    @Override
    public String getTableName() {
        return "download";
    }

    public List<Download> queryTaskThreads(DownloadTask task) {
        return query("_task_id = ? AND _url = ? AND _file_path = ?",
                new String[]{task.getTaskId(), task.getUrl(), task.getFilePath()});
    }
}
