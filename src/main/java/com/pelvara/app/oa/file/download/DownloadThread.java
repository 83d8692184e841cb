/*
 * Downloads one inclusive byte range of a URL into the shared name.tmp file at that range's own
 * offset, with run executing on an executor worker. run sends a ranged OkHttp request (no range
 * when end is 0, which marks the size probe), retries once without a range on 416, and writes from
 * offset 0 when the server does not answer 206. It then sends 258 (carrying the content length
 * when probing), and transferData streams 1 KB chunks, sending 262 for each chunk and 260 when the
 * range is done; failures send 256, 261 or 4097 instead, all to the task's handler. stopDownload
 * flips a volatile flag that the copy loop checks between reads, and each outcome is recorded
 * through DownloadManager.updateThreadStatus.
 */
package com.pelvara.app.oa.file.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pelvara.app.oa.file.db.DownloadManager;
import com.pelvara.lib.sdk.log.PelvaraLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 下载线程
 */

public class DownloadThread extends Thread {
    private static String TAG = DownloadThread.class.getSimpleName();
    /**
     * Inclusive end offset; 0 marks a probe without a Range header, and run then replaces it with
     * the content length.
     */
    private long end;
    private long start;
    private Handler handler;
    /**
     * Starts true and is cleared only in run; it is volatile because stopDownload is called from
     * the task's thread while the worker reads it.
     */
    private volatile boolean stopped = true;
    private int index;

    private String url;
    private String fileName;
    private String targetDir;
    /**
     * Bytes this object has written; compared with end - start to decide whether the range is
     * complete.
     */
    private long downloaded = 0;
    private String taskId;
    private String key;
    private Map<String, String> headers;

    public DownloadThread(String key, String taskId, int index, String url, String fileName, String targetDir, long start
            , long end, Handler handler, Map<String, String> headers) {
        this.key = key;
        this.taskId = taskId;
        this.index = index;
        this.url = url;
        this.fileName = fileName;
        this.targetDir = targetDir;
        this.start = start;
        this.end = end;
        this.handler = handler;
        this.headers = headers == null ? new HashMap<String, String>() : headers;
    }

    private void transferData(InputStream stream, RandomAccessFile file) {
        BufferedInputStream bis = new BufferedInputStream(stream);
        try {
            long startTime = System.currentTimeMillis();
            // Positions the shared temp file so that this range's bytes land at their absolute
            // offset.
            file.seek(start);
            PelvaraLog.info("download-thread-" + index, "read bytes " + start + "-" + end);
            byte[] buffer = new byte[1024];
            int hasRead = -1;
            DownloadManager.getInstance().updateThreadStatus(this, 1);
            // Stops on an interrupt, a stop request or the end of the stream; the flag is checked
            // before each read, so a stop takes effect after at most one more 1 KB chunk.
            while (!Thread.interrupted() && !stopped && (hasRead = bis.read(buffer, 0, 1024)) > 0) {
                downloaded += hasRead;
                file.write(buffer, 0, hasRead);
                long timeSpan = System.currentTimeMillis() - startTime;
                // Average rate since this transfer began, in bytes per second. Example: 50,000
                // bytes after 2,000 ms gives 25,000.
                int speed = timeSpan > 0 ? (int)(downloaded * 1000 / timeSpan) : 0;
                Message msg = handler.obtainMessage();
                msg.arg1 = hasRead;
                msg.arg2 = speed;
                msg.what = 262;
                handler.sendMessage(msg);
            }
            PelvaraLog.debug("download-thread-" + index, !Thread.interrupted() + " %d " + !stopped, hasRead);
            // Saved on both a normal exit and a stop, so a later resume knows where this range
            // left off; the IOException path skips it.
            DownloadManager.getInstance().updateDownloadBytes(this);
            // Example: for range 0–999, completion is declared once downloaded reaches 999.
            if (!stopped && downloaded >= end - start) {
                PelvaraLog.info("download-thread-" + index, "download finished with " + start + "-"
                        + end + " progress " + downloaded);
                DownloadManager.getInstance().updateThreadStatus(this, 4);
                Message msg = handler.obtainMessage();
                Bundle data = new Bundle();
                data.clear();
                data.putInt("thread_index", getIndex());
                msg.setData(data);
                msg.what = 260;
                handler.sendMessage(msg);
                file.close();
            } else {
                DownloadManager.getInstance().updateThreadStatus(this, 2);
                PelvaraLog.info("download-thread-" + index, "download paused! ");
            }
        } catch (IOException e) {
            PelvaraLog.error(TAG, "Fail with stream ", e);
            // Stream failure; on 261 the task pauses all threads.
            handler.sendEmptyMessage(261);
            DownloadManager.getInstance().updateThreadStatus(this, 5);
        } finally {
            try {
                bis.close();
                stream.close();
                file.close();
            } catch (IOException e) {
                PelvaraLog.error(TAG, "error close stream", e);
            }
        }
    }

    /**
     * One less than the number of bytes in the inclusive range.
     */
    public long getLength() {
        return end - start;
    }

    public String getKey() {
        return key;
    }

    public String getFilePath() {
        return new File(targetDir, fileName).getAbsolutePath();
    }

    public long getDownloaded() {
        return downloaded;
    }

    public String getTaskId() {
        return taskId;
    }

    public int getIndex() {
        return index;
    }


    public String getUrl() {
        return url;
    }

    public void stopDownload() {
        stopped = true;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    @Override
    public void run() {
        PelvaraLog.info(TAG + " " + index, "run start...");
        stopped = false;
        Request.Builder requestBuilder = DownloadManager.buildRequestBuilder(headers);
        requestBuilder.url(url);
        // end 0 means the size is unknown, so the whole resource is requested.
        if (end > 0) {
            requestBuilder.addHeader("range", "bytes=" + start + "-" + end);
        }
        Request request = requestBuilder.build();
        Call call = DownloadManager.getHttpClient().newCall(request);
        Response response = null;
        try {
            response = call.execute();
        } catch (IOException e) {
            call.cancel();
            PelvaraLog.error(TAG + index, "run() request Exception! ", e);
            handler.sendEmptyMessage(256);
            DownloadManager.getInstance().updateThreadStatus(this, 5);
            return;
        }
        PelvaraLog.info(TAG + " " + index, "code: " + response.code());
        // 416 means the requested range cannot be satisfied; the thread is passed to existsThread
        // and the whole resource is requested once more without a range.
        if (response.code() == 416) {
            DownloadManager.getInstance().existsThread(this);
            Request.Builder reBuilder = DownloadManager.buildRequestBuilder(headers);
            reBuilder.url(url);
            Request reRequest = reBuilder.build();
            Call reCall = DownloadManager.getHttpClient().newCall(reRequest);
            response.close();
            try {
                response = reCall.execute();
            } catch (IOException e) {
                reCall.cancel();
                PelvaraLog.error(TAG + index, "run() request Exception! ", e);
                handler.sendEmptyMessage(256);
                DownloadManager.getInstance().updateThreadStatus(this, 5);
                return;
            }
        }

        // Any remaining 4xx or 5xx code, including one from the retry, is reported as a request
        // failure (256).
        if (response.code() >= 400) {
            response.close();
            handler.sendEmptyMessage(256);
            DownloadManager.getInstance().updateThreadStatus(this, 5);
            return;
        }

        boolean support206 = response.code() == 206;
        // Without 206 the body is the whole file, so it is written from offset 0 instead of from
        // this range's start.
        if (!support206) {
            start = 0;
        }
        ResponseBody body = response.body();
        InputStream stream = body.byteStream();
        RandomAccessFile file;
        try {
            file = new RandomAccessFile(targetDir + "/" + fileName + ".tmp", "rw");
        } catch (IOException e) {
            PelvaraLog.error(TAG + index, "run() new File Exception! ", e);
            response.close();
            handler.sendEmptyMessage(4097);
            DownloadManager.getInstance().updateThreadStatus(this, 5);
            return;
        }

        Message msg = handler.obtainMessage();
        msg.what = 258;
        // Probe path: OkHttp's contentLength is -1 when the server sends no length, and the task
        // ignores sizes of 0 or less, so no split follows.
        if (end == 0) {
            long fileSize = body.contentLength();
            Bundle bundle = new Bundle();
            bundle.putLong("_file_size", fileSize);
            msg.setData(bundle);
            start = 0;
            end = fileSize;
        }
        handler.sendMessage(msg);
        transferData(stream, file);

        PelvaraLog.info(TAG + index, "---->run end");
    }
}
