/*
 * Downloads an app upgrade package in an Android service, either as a full APK or as a patch that
 * a separate activity combines into an APK. onStartCommand reads the upgrade info from the intent
 * and requests write-storage permission. When permission is granted, a single-thread executor runs
 * UpdateThread, which picks the patch or full URL, streams the body into a ".tmp" file and renames
 * it. The worker thread never updates the notification or callback itself: it posts progress,
 * ready and error messages to UIHandler on the main looper, which calls updateProgress,
 * onDownloadComplete or handleDownloadFailure. Patch outcomes return as a broadcast to
 * PatchResultReceiver, which accepts the combined APK after an MD5 check or restarts the service
 * asking for the full APK.
 */
package com.pelvara.app.oa.upgrade;

import android.Manifest;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.file.db.DownloadManager;
import com.pelvara.app.oa.file.download.DownloadNotification;
import com.pelvara.app.oa.runtimepermission.FuckPermissionRequest;
import com.pelvara.app.oa.runtimepermission.OnPermissionDeniedListener;
import com.pelvara.app.oa.runtimepermission.OnPermissionGrantedListener;
import com.pelvara.app.oa.upgrade.callback.IUpdateCallback;
import com.pelvara.app.oa.upgrade.model.UpgradeInfo;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.FileUtils;
import com.pelvara.lib.sdk.utils.NetworkUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import okhttp3.Request;
import okhttp3.Response;

public class UpgradeService extends Service implements OnPermissionDeniedListener, OnPermissionGrantedListener {

    /**
     * Static flag, readable without binding. It is set once an HTTP response arrives and cleared
     * on completion or failure.
     */
    public static boolean downloadInProgress;
    private final String tag = getClass().getSimpleName();
    private ThreadPoolExecutor executor;
    /**
     * Checked by onStartCommand so a second start while a body is being copied does not queue
     * another download. Set in handleResponse, cleared on completion or failure, and forced false
     * when the full APK is requested.
     */
    private boolean downloading = false;
    private DownloadNotification notification;
    private UpgradeInfo upgradeInfo;
    private UIHandler handler;
    private IUpdateCallback callback;
    private PatchResultReceiver patchReceiver;
    /**
     * Chosen in UpdateThread.run before the request. It decides the temp file name, whether the
     * finished file goes to the patch activity, and the 98% cap in updateProgress.
     */
    private boolean usePatch;
    /**
     * Taken from the extra sent by startFullApkDownload; when true, run() skips the patch URL even
     * if the installed APK matches.
     */
    private boolean forceFullApk = false;

    /**
     * Maps codes passed to handler.sendError to user text: 1 connection or HTTP status >= 400, 2
     * temp file open or seek, 3 interrupt, length or MD5 mismatch, 4 read, 5 stream close, 6 file
     * close, 7 patch, 8 permission denied. Any other code, such as the receiver's -1, gets the
     * unknown message.
     */
    private String getErrorMessage(int error) {
        switch (error) {
            case 1:
                return getString(R.string.upgrade_error_connection_failed);
            case 2:
                return getString(R.string.upgrade_error_file_open_failed);
            case 3:
                return getString(R.string.upgrade_error_interrupted_or_bad_length);
            case 4:
                return getString(R.string.upgrade_error_read_io_failed);
            case 5:
                return getString(R.string.upgrade_error_close_io_failed);
            case 6:
                return getString(R.string.upgrade_error_close_file_failed);
            case 7:
                return getString(R.string.upgrade_error_patch_file_failed);
            case 8:
                return getString(R.string.upgrade_error_no_permission_write_external_storage);
        }
        return getString(R.string.upgrade_error_unknown);
    }

    private boolean isDownloading() {
        return downloading;
    }

    private void launchPatchActivity() {
        PatchApkActivity.launch(this);
    }

    /**
     * Runs on the main thread. It clears both download flags, tells the callback, and makes the
     * notification a dismissible failure entry before stopping the service.
     */
    private void handleDownloadFailure(int errorCode, Exception e) {
        downloadInProgress = false;
        String errorMessage = getErrorMessage(errorCode);
        if (callback != null) {
            callback.onDownloadFailed(errorMessage, e);
        }
        notification.setTitle(getString(R.string.download_failed) + ", " + errorMessage);
        notification.enableAutoCancel();
        notification.setLargeIconId(R.drawable.icon);
        notification.setProgress(0);
        refreshNotification();
        downloading = false;
        stopSelf();
    }

    /**
     * Converts byte counts into a 0..100 percent for the callback and a 0..1 fraction for the
     * notification. Example: max 2,000,000 and progress 500,000 give 25 and 0.25. max is the
     * response Content-Length, so it is -1 when the server sends none; max 0 reports 0 to the
     * callback.
     */
    private void updateProgress(long max, long progress) {
        if (callback != null) {
            if (max == 0) {
                callback.onProgressChange(100, 0);
            } else {
                // In patch mode the last 2% is held back for the patch step, so the callback stays
                // at 98 until onDownloadComplete reports success.
                if (usePatch && progress / ((double) max) > 0.98) {
                    callback.onProgressChange(100, 98);
                } else {
                    callback.onProgressChange(100, (int) (progress * 100 / max));
                }
            }
        }
        notification.setTitle(getString(R.string.upgrade_downloading));
        notification.setLargeIconId(R.drawable.icon);
        // Past 98% of a patch, each progress message moves the bar up by 0.001, capped at 0.999.
        // The bar keeps moving but does not reach 100% before patching ends.
        if (usePatch && progress / ((double) max) > 0.98) {
            notification.setTitle(getString(R.string.upgrade_patching));
            notification.setProgress(notification.getProgress() + 0.001 > 0.999 ? 0.999 : notification.getProgress() + 0.001);
        } else {
            notification.setProgress(progress / ((double) max));
        }
        refreshNotification();
    }

    /**
     * Stores the finished APK's version code, MD5 and size in UpgradePref, then turns the
     * notification into a tappable install entry. The patch file is deleted here on both paths,
     * since the APK now exists.
     */
    private void onDownloadComplete(File file) {
        downloadInProgress = false;
        UpgradePref.setVersionCode(upgradeInfo.version.getVersionCode());
        UpgradePref.setApkMd5(FileUtils.getFileMd5(file));
        UpgradePref.setApkSize(file.length());
        if (callback != null) {
            callback.onDownloadSuccess(file);
        }
        notification.setTitle(getString(R.string.download_completed) + ", " + getString(R.string.click_install));
        notification.enableAutoCancel();
        notification.setContentIntent(PendingIntent.getActivity(this, 0, ConfigController.createInstallIntent(this), PendingIntent.FLAG_IMMUTABLE));
        notification.setLargeIconId(R.drawable.icon);
        notification.setProgress(1);
        refreshNotification();
        downloading = false;
        FileUtils.deleteFile(new File(ConfigController.downloadDir, ConfigController.patchFileName).getAbsolutePath());
        stopSelf();
    }

    /**
     * Every notification change passes through here. If upgradeInfo is null or showNotification is
     * false, the object changes in memory but is never posted.
     */
    private void refreshNotification() {
        if (upgradeInfo != null && upgradeInfo.showNotification) {
            notification.update();
        }
    }

    /**
     * Public entry point. The UpgradeInfo travels as a Serializable extra and is read back in
     * onStartCommand.
     */
    public static void startUpgrade(Context context, UpgradeInfo upgradeInfo) {
        Intent intent = new Intent(context, UpgradeService.class);
        intent.putExtra("com_pelvara_oa_upgrade_data_upgrade_info", upgradeInfo);
        context.startService(intent);
    }

    /**
     * Used by PatchResultReceiver to restart the running service with the force flag, so
     * onStartCommand resets downloading and requests the full APK.
     */
    private static void startFullApkDownload(Context context, UpgradeInfo upgradeInfo) {
        Intent intent = new Intent(context, UpgradeService.class);
        intent.putExtra("com_pelvara_oa_upgrade_data_upgrade_info", upgradeInfo);
        intent.putExtra("com_pelvara_oa_upgrade_force_download_full_apk", true);
        context.startService(intent);
    }

    /**
     * Queues one UpdateThread on the single-thread executor and shows a 0% notification; the first
     * progress message replaces the title.
     */
    @Override
    public void onGranted(int requestCode, int resultCode, Bundle args) {
        executor.execute(new UpdateThread());
        notification.setTitle(getString(R.string.downloading));
        notification.setLargeIconId(R.drawable.icon);
        notification.setProgress(0.0);
        refreshNotification();
    }

    @Override
    public void onDenied(int requestCode, int resultCode, Bundle args) {
        handler.sendError(8, new RuntimeException("No permission to write external storage"));
    }

    /**
     * Returned from onBind; UpgradeServiceConnection casts to it to reach the service and set the
     * callback.
     */
    public class UpdateServiceBinder extends Binder {
        public UpgradeService getService() {
            return UpgradeService.this;
        }
    }

    /**
     * Registered in onCreate for the patch action. Flag 4096 leads to the MD5 check of the
     * combined APK, 4097 to the full-APK fallback, and anything else to failure.
     */
    private class PatchResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals("com_pelvara_oa_upgrade_action_patch_apk")
                    && intent.hasExtra("com_pelvara_oa_upgrade_data_patch_flag")) {
                int flag = intent.getIntExtra("com_pelvara_oa_upgrade_data_patch_flag", 0);
                if (flag == 4096) {
                    PelvaraLog.debug(tag, "patch successfully");
                    File apkFile = new File(ConfigController.downloadDir, ConfigController.apkFileName);
                    PelvaraLog.debug(tag, " version md5: %s", upgradeInfo.version.apkMD5);
                    PelvaraLog.debug(tag, "apk file md5: %s", FileUtils.getFileMd5(apkFile));
                    // The combined APK is accepted only when the server gave an MD5 and it matches
                    // the file. Otherwise the full APK is fetched if the network is up, and code 7
                    // is reported if it is not.
                    if (!TextUtils.isEmpty(upgradeInfo.version.apkMD5)
                            && TextUtils.equals(upgradeInfo.version.apkMD5, FileUtils.getFileMd5(apkFile))) {
                        onDownloadComplete(apkFile);
                    } else {
                        if (NetworkUtils.isNetworkAvailable(UpgradeService.this)) {
                            startFullApkDownload(context, upgradeInfo);
                        } else {
                            handleDownloadFailure(7, new Exception("Failed to patch file"));
                        }
                    }

                } else if (flag == 4097) {
                    PelvaraLog.debug(tag, "patch failed");
                    if (NetworkUtils.isNetworkAvailable(UpgradeService.this)) {
                        startFullApkDownload(context, upgradeInfo);
                    } else {
                        handleDownloadFailure(7, new Exception("Failed to patch file"));
                    }
                } else {
                    // Any other flag is reported with code -1, which getErrorMessage turns into
                    // the unknown-error text, plus a toast.
                    handleDownloadFailure(-1, new Exception("Failed to patch file"));
                    App.showToast("合成安装包错误：未知的参数类型");
                }
            }
        }
    }

    /**
     * Does the network and file work off the main thread, and posts every notification and
     * callback update through handler.
     */
    private class UpdateThread extends Thread {
        /**
         * Reset for each response in handleResponse. totalLength is the body's content length, or
         * -1 when unknown.
         */
        private long downloadedLength;
        private long totalLength;

        /**
         * Writing always starts at offset 0 of the temp file; an earlier partial download is never
         * resumed.
         */
        private void copyStream(InputStream in) {
            PelvaraLog.debug(tag, "copy Stream");
            BufferedInputStream bis = new BufferedInputStream(in);
            RandomAccessFile raf = null;
            try {
                File dir = new File(ConfigController.downloadDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                if (usePatch) {
                    // The patch and the full APK use separate temp names, so a partly written
                    // patch never gets the APK's name.
                    raf = new RandomAccessFile(ConfigController.downloadDir + ConfigController.patchFileName + ".tmp", "rw");
                } else {
                    raf = new RandomAccessFile(ConfigController.downloadDir + ConfigController.apkFileName + ".tmp", "rw");
                }
                raf.seek(0);

            } catch (FileNotFoundException ex) {
                handler.sendError(2, ex);
                PelvaraLog.error(tag, "the file cannot be opened or created", ex);
                FileUtils.closeQuietly(bis);
                return;

            } catch (IOException ex) {
                handler.sendError(2, ex);
                PelvaraLog.error(tag, "the file cannot be seek", ex);
                FileUtils.closeQuietly(bis);
                FileUtils.closeQuietly(raf);
                return;
            }

            byte[] buffer = new byte[1024];
            int len = 0;
            int i = 0;
            try {
                PelvaraLog.debug(tag, "read data");
                // Reads 1 KB chunks until end of stream or interrupt. A progress message goes out
                // on chunks 1, 11, 21 and so on, about every 10 KB, so the main queue is not
                // flooded.
                while (!Thread.interrupted() && (len = bis.read(buffer, 0, buffer.length)) > 0) {
                    downloadedLength += len;
                    raf.write(buffer, 0, len);
                    if (i++ % 10 == 0) {
                        handler.sendProgress(totalLength, downloadedLength);
                    }
                }
                // With a known length, any byte count other than totalLength is error 3. With
                // length -1, only an interrupt fails.
                if (Thread.interrupted() || (totalLength >= 0 && downloadedLength != totalLength)) {
                    handler.sendError(3, new Exception("thread interrupted or io error"));
                    PelvaraLog.error(tag, "thread is interrupted or IO length error");
                } else {
                    // A final progress message brings the bar to the full count even when the last
                    // chunk was not a tenth one.
                    handler.sendProgress(totalLength, downloadedLength);
                    PelvaraLog.debug(tag, "progress %d/%d", downloadedLength, totalLength);
                    if (usePatch) {
                        File tempFile = new File(ConfigController.downloadDir + ConfigController.patchFileName + ".tmp");
                        File patchFile = new File(ConfigController.downloadDir, ConfigController.patchFileName);
                        boolean result = tempFile.renameTo(patchFile);
                        PelvaraLog.debug(tag, "rename to " + patchFile.getName() + " " + result);
                        // PatchApkActivity takes over. The result comes back later as the
                        // broadcast handled by PatchResultReceiver, not through this thread.
                        launchPatchActivity();
                    } else {
                        File tempFile = new File(ConfigController.downloadDir + ConfigController.apkFileName + ".tmp");
                        File apkFile = new File(ConfigController.downloadDir, ConfigController.apkFileName);
                        String expectedMd5 = upgradeInfo.version.apkMD5;
                        // An empty expected MD5 skips the check. A mismatch deletes the temp file
                        // and reports code 3, so a corrupt APK never gets the final name.
                        if (!TextUtils.isEmpty(expectedMd5)
                                && !TextUtils.equals(expectedMd5, FileUtils.getFileMd5(tempFile))) {
                            FileUtils.deleteFile(tempFile.getAbsolutePath());
                            handler.sendError(3, new Exception("apk md5 mismatch"));
                            PelvaraLog.error(tag, "downloaded apk md5 does not match version md5");
                        } else {
                            boolean result = tempFile.renameTo(apkFile);
                            PelvaraLog.debug(tag, "rename to " + ConfigController.downloadDir + ConfigController.apkFileName + " " + result);
                            handler.sendFileReady(apkFile.getPath());
                        }
                    }
                }
            } catch (IOException ex) {
                handler.sendError(4, ex);
                PelvaraLog.error(tag, "could not read from InputStream", ex);
            } finally {
                // close input stream, then close file
                try {
                    bis.close();
                    in.close();
                } catch (IOException ex) {
                    handler.sendError(5, ex);
                    PelvaraLog.error(tag, "could not close InputStream while failed to read from InputStream", ex);
                }

                // The file is closed in its own try so that a failed stream close still lets it be
                // closed. A close error can follow a read error, so the main thread may get two
                // error messages.
                try {
                    raf.close();
                } catch (IOException ex) {
                    handler.sendError(6, ex);
                    PelvaraLog.error(tag, "could not close RandomAccessFile while failed to read from InputStream", ex);
                }
            }
        }

        /**
         * Any status below 400 counts as success and its body is streamed to disk. 400 and above
         * report code 1 and close the response.
         */
        private void handleResponse(Response response) {
            if (response.code() < HttpURLConnection.HTTP_BAD_REQUEST) {
                totalLength = response.body()
                        .contentLength();
                downloadedLength = 0;
                handler.sendProgress(totalLength, downloadedLength);
                // Set only after the response is accepted; onStartCommand reads it to ignore
                // repeated starts.
                downloading = true;
                copyStream(response.body()
                        .byteStream());

            } else {
                handler.sendError(1, new Exception("bad response code " + response.code()));
                PelvaraLog.error(tag, "code: %d, connection failed", response.code());
                response.close();

            }
        }

        @Override
        public void run() {
            Request.Builder builder;
            PelvaraLog.debug(tag, "run() start download task...");
            // MD5 of the installed APK. The patch URL is used only when it equals the server's
            // compatVersion, the server also supplies apkMD5 to verify the combined file, and the
            // full APK was not forced. Example: a non-matching installed MD5 falls back to the
            // full URL.
            String apkMD5 = FileUtils.getFileMd5(new File(WbgApplicationLike.getApplicationContext().getApplicationInfo().sourceDir));
            PelvaraLog.debug(tag, "APK MD5 " + apkMD5);
            if (!TextUtils.isEmpty(upgradeInfo.version.getUpgradeUrl())) {
                Request request;
                String url;
                if (!TextUtils.isEmpty(upgradeInfo.version.patchUrl) && !TextUtils.isEmpty(upgradeInfo.version.apkMD5)
                        && TextUtils.equals(upgradeInfo.version.compatVersion, apkMD5) && !forceFullApk) {
                    url = upgradeInfo.version.patchUrl;
                    usePatch = true;
                } else {
                    url = upgradeInfo.version.getUpgradeUrl();
                    usePatch = false;
                }
                builder = DownloadManager.newRequestBuilder();
                builder.url(url);
                request = builder.build();
                try {
                    Response response = DownloadManager.getHttpClient().newCall(request).execute();
                    PelvaraLog.debug(tag, "run() response");
                    // Set once execute returns, before the status is checked; a 4xx status clears
                    // it again through the error message.
                    downloadInProgress = true;
                    handleResponse(response);
                    response.header("Content-Type");

                } catch (IOException ex) {
                    handler.sendError(1, ex);
                    PelvaraLog.error(tag, "connection failed");
                }
            } else {
                // With no upgrade URL, a toast is shown and the service stops. No error message is
                // posted, so the callback hears no failure.
                App.showToast("服务器数据异常，无法下载安装包文件");
                PelvaraLog.error(tag, "This is never gonna happen unless the server returns the wrong data ");
                stopSelf();
            }
        }
    }

    /**
     * Carries values in a Bundle from the worker thread to the main looper, then calls back into
     * the service. It holds the service through a WeakReference, so queued messages do not keep it
     * reachable.
     */
    private static class UIHandler extends Handler {
        private static final int WHAT_DOWNLOAD_PROGRESS = 0;
        private static final int WHAT_FILE_READY = 1;
        private static final int WHAT_ERROR = 2;

        private WeakReference<UpgradeService> serviceRef;

        UIHandler(Looper looper, UpgradeService service) {
            super(looper);
            serviceRef = new WeakReference<>(service);
        }

        /*package*/ void sendError(int code, Exception exception) {
            Message msg = this.obtainMessage();
            Bundle data = new Bundle();
            data.putInt("code", code);
            // Stored as Serializable and cast back to Exception in handleMessage.
            data.putSerializable("exception", exception);
            msg.setData(data);
            msg.what = WHAT_ERROR;
            this.sendMessage(msg);
        }

        /*package*/ void sendProgress(long max, long progress) {
            Message msg = this.obtainMessage();
            Bundle data = new Bundle();
            data.putLong("max", max);
            data.putLong("progress", progress);
            msg.setData(data);
            msg.what = WHAT_DOWNLOAD_PROGRESS;
            this.sendMessage(msg);
        }

        /*package*/ void sendFileReady(String path) {
            Message msg = this.obtainMessage();
            Bundle data = new Bundle();
            data.putString("file", path);
            msg.setData(data);
            msg.what = WHAT_FILE_READY;
            this.sendMessage(msg);
        }

        /**
         * Runs on the main looper, so updateProgress, onDownloadComplete and handleDownloadFailure
         * never run at the same time.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_DOWNLOAD_PROGRESS:
                    serviceRef.get().updateProgress(msg.getData()
                            .getLong("max"), msg.getData()
                            .getLong("progress"));
                    break;

                case WHAT_FILE_READY:
                    serviceRef.get().onDownloadComplete(new File(msg.getData()
                            .getString("file", "")));
                    break;

                case WHAT_ERROR:
                    UpgradeService service = serviceRef.get();
                    int code = msg.getData()
                            .getInt("code");
                    Exception exception = (Exception) msg.getData()
                            .getSerializable("exception");
                    service.handleDownloadFailure(code, exception);
                    break;


                default:
                    break;
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        PelvaraLog.debug(tag, "onBind");
        return new UpdateServiceBinder();
    }

    /**
     * The one-thread pool keeps downloads in sequence. The notification cannot be cleared while
     * active, and the receiver listens for patch results for the service's whole life.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        PelvaraLog.debug(tag, "onCreate ");
        if (executor == null) {
            executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
        }
        handler = new UIHandler(Looper.getMainLooper(), this);
        notification = new DownloadNotification(this);
        notification.enableNoClear();
        patchReceiver = new PatchResultReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com_pelvara_oa_upgrade_action_patch_apk");
        registerReceiver(patchReceiver, filter);
    }

    /**
     * shutdown lets a running download finish but accepts no new tasks; the receiver is
     * unregistered so it gets no broadcasts after destruction.
     */
    @Override
    public void onDestroy() {
        PelvaraLog.debug(tag, "onDestroy ");
        if (executor != null) {
            executor.shutdown();
        }
        if (patchReceiver != null) {
            try {
                unregisterReceiver(patchReceiver);
            } catch (Exception e) {
                PelvaraLog.error(tag, "Error while unregister PatchResultBroadcastReceiver", e);
            }
        }
        super.onDestroy();
    }

    /**
     * If the info extra is missing or null, only a toast is shown. START_NOT_STICKY means the
     * system does not restart the service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PelvaraLog.debug(tag, "onStartCommand ");
        if (intent == null || !intent.hasExtra("com_pelvara_oa_upgrade_data_upgrade_info")
                || intent.getSerializableExtra("com_pelvara_oa_upgrade_data_upgrade_info") == null) {
            Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT)
                    .show();
        } else {
            upgradeInfo = (UpgradeInfo) intent.getSerializableExtra("com_pelvara_oa_upgrade_data_upgrade_info");
            forceFullApk = intent.getBooleanExtra("com_pelvara_oa_upgrade_force_download_full_apk", false);
            // A forced restart from the patch receiver may arrive while downloading is still true.
            // Clearing it lets the permission request and new download go ahead.
            if (forceFullApk) {
                downloading = false;
            }
            if (isDownloading()) {
                PelvaraLog.debug(tag, "file is downloading ");
            } else {
                FuckPermissionRequest apply = FuckPermissionRequest.create(this);
                apply.setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                apply.setGrantedListener(this);
                apply.setDeniedListener(this);
                apply.request();
            }
        }

        return START_NOT_STICKY;
    }

    /**
     * Drops the callback so later progress or results are not sent to a client that has unbound.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        PelvaraLog.debug(tag, "onUnbind");
        callback = null;
        return super.onUnbind(intent);
    }

    /*package*/ void setCallback(IUpdateCallback callback) {
        this.callback = callback;
    }
}
