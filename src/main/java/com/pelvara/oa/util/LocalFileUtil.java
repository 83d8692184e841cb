/*
 * Downloads attachments on one background thread per call and finds their local copies. Each file
 * is written to "<name>.part" and renamed to "<id>_<name>" only when complete, so the final name
 * never holds a partial file. mDownloads ties each url to its thread, and cancelDownload removes
 * that entry. A finishing thread reports on the main thread only if it can still remove its own
 * entry. The folder is set up by init, or lazily by getLocalFile and download.
 */
package com.pelvara.oa.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.model.BasicDetailModel$AttachmentNew;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads attachments into the app's attachment folder and finds them there. A file is stored
 * as "&lt;id&gt;_&lt;name&gt;", so one attachment has one local copy.
 */
public class LocalFileUtil {

    public interface SuccessCallback {
        void onSuccess(File file);
    }

    public interface FailureCallback {
        void onFailure(String message);
    }

    private static final String DIR_NAME = "attachments";

    private final Context mContext;
    /**
     * Bound to the main looper, so both callbacks run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** Downloads running, by url; a cancelled one is removed. */
    private final Map<String, Thread> mDownloads = new ConcurrentHashMap<String, Thread>();
    /**
     * Stays null until init runs; getLocalFile and download call init themselves when it is still
     * null.
     */
    private File mDir;

    public LocalFileUtil(Context context) {
        mContext = context;
    }

    /**
     * Creates the attachment folder.
     */
    public void init() {
        mDir = directory(mContext);
    }

    private static File directory(Context context) {
        // getExternalFilesDir returns null when external storage is unavailable, so the internal
        // files directory is used instead.
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, DIR_NAME);
        dir.mkdirs();
        return dir;
    }

    private static File fileOf(File dir, String id, String name) {
        // For example, id "17" and name "a.pdf" give "17_a.pdf". The same id and name always map
        // to the same file.
        return new File(dir, id + "_" + name);
    }

    /**
     * Whether the attachment with this id and name has been downloaded.
     */
    public static boolean isFileExists(String id, String name) {
        // Builds the folder from the application instance on each call, so it works without an
        // instance or init.
        return fileOf(directory(PelvaraOAApplication.getInstance()), id, name).isFile();
    }

    /**
     * The downloaded copy of the attachment, or null when there is none.
     */
    public File getLocalFile(BasicDetailModel$AttachmentNew attachment) {
        if (mDir == null) {
            init();
        }
        File file = fileOf(mDir, attachment.id, attachment.name);
        return file.isFile() ? file : null;
    }

    public File findLocalFile(BasicDetailModel$AttachmentNew attachment) {
        return getLocalFile(attachment);
    }

    public File getDownloadedFile(BasicDetailModel$AttachmentNew attachment) {
        return getLocalFile(attachment);
    }

    public boolean isDownloading(BasicDetailModel$AttachmentNew attachment) {
        // Keyed by url, not by attachment id; a null url always gives false.
        return attachment.url != null && mDownloads.containsKey(attachment.url);
    }

    /**
     * Stops the download of url; its callbacks are not called.
     */
    public void cancelDownload(String url) {
        if (url == null) {
            return;
        }
        // The entry is removed before the interrupt, so the worker finds it gone at the end and
        // posts no callback. The interrupt is only checked between reads, so a blocked read runs
        // until it returns.
        Thread thread = mDownloads.remove(url);
        if (thread != null) {
            thread.interrupt();
        }
    }

    /**
     * Downloads url as the attachment's local copy on a background thread; the callbacks run on
     * the main thread.
     */
    public void download(final BasicDetailModel$AttachmentNew attachment, final String url,
                         final SuccessCallback success, final FailureCallback failure) {
        if (mDir == null) {
            init();
        }
        // Worked out on the calling thread, before the worker starts.
        final File target = fileOf(mDir, attachment.id, attachment.name);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                File part = new File(target.getPath() + ".part");
                String error = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    InputStream in;
                    try {
                        in = connection.getInputStream();
                    } catch (IOException e) {
                        connection.disconnect();
                        throw e;
                    }
                    OutputStream out = new FileOutputStream(part);
                    try {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            // A cancel turns into an IOException, so it takes the same path as a
                            // failure and the partial file is deleted.
                            if (Thread.currentThread().isInterrupted()) {
                                throw new IOException("cancelled");
                            }
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        // All three are released in the finally block, even when reading or
                        // writing throws.
                        out.close();
                        in.close();
                        connection.disconnect();
                    }
                    // Only a complete .part file is renamed; if the rename fails, it counts as an
                    // error.
                    if (!part.renameTo(target)) {
                        error = "Cannot save " + target.getName();
                    }
                } catch (IOException e) {
                    error = e.getMessage();
                }
                if (error != null) {
                    // Any error removes the .part file, so no partial data is left behind.
                    part.delete();
                }
                // A missing entry means the download was cancelled, or that another download of
                // the same url already removed the entry, so nothing is reported.
                if (mDownloads.remove(url) == null) {
                    return;
                }
                final String message = error;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null message means success, and the target file is handed to the
                        // success callback.
                        if (message == null) {
                            if (success != null) {
                                success.onSuccess(target);
                            }
                        } else if (failure != null) {
                            failure.onFailure(message);
                        }
                    }
                });
            }
        });
        // Registered before start, so the worker's removal at the end always finds its entry
        // unless it was cancelled. A second download of the same url replaces the entry, and only
        // the first thread to finish reports.
        mDownloads.put(url, thread);
        thread.start();
    }
}
