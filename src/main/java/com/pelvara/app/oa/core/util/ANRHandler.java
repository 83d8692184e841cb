/*
 * Turns main-thread stalls found by an ANRWatchDog into a local log file and a one-time feedback
 * report. The singleton constructor connects the watchdog's listener to handleAnr. handleAnr
 * writes the stack trace to the log directory when storage permission is granted, then calls
 * reportError. reportError builds a user and device summary, keys it by an MD5 digest kept in the
 * crash SharedPreferences, and posts it through sendFeedback only if that digest was not marked
 * before. Nothing is watched until start is called.
 */
package com.pelvara.app.oa.core.util;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.crm.utils.PermissionUtils;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.MD5;
import com.tencent.tinker.lib.tinker.TinkerApplicationHelper;
import com.lanritor.file.utils.SDCardUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 监测ANR，写入日志文件并上报反馈
 */

public class ANRHandler {
    private final static String TAG = ANRHandler.class.getSimpleName();
    private static ANRHandler instance;
    private Context context;
    private DateFormat dateFormat;
    private ANRWatchDog watchDog;
    private ANRHandler(Context context){
        // This timestamp pattern is used only in log file names. SimpleDateFormat is not
        // thread-safe, but its one user, writeAnrLog, runs inside the synchronized handleAnr.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        this.context = context;
        watchDog = new ANRWatchDog();
        // Only the main thread's stack is captured, and the listener runs on the watchdog thread,
        // not on the UI thread.
        watchDog.setReportMainThreadOnly();
        watchDog.setANRListener(new ANRWatchDog.ANRListener() {
            @Override
            public void onAppNotResponding(ANRError error) {
                PelvaraLog.warn("ANR-Watchdog","Detected Application Not Responding!");
                handleAnr(error);
            }
        });
    }

    /**
     * Creates the singleton lazily without locking. The context from the first call is kept, and
     * contexts passed in later calls are ignored.
     */
    public static ANRHandler getInstance(Context context) {
        if(instance == null)
            instance = new ANRHandler(context);
        return instance;
    }

    /**
     * Returns whether a report with this digest was already sent; a digest never stored reads as
     * false.
     */
    public synchronized static boolean hasCrashRecord(Context context, String filterStr) {
        SharedPreferences sp = context.getSharedPreferences("crash", Context.MODE_PRIVATE);
        return sp.getBoolean(filterStr, false);
    }

    private synchronized boolean handleAnr(ANRError t) {
        if (t == null) {
            return false;
        }

        // Writing the file needs external storage permission. Without it only the local file is
        // skipped; the reporting step below still runs.
        if (PermissionUtils.hasPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            writeAnrLog(t);
        } else {
            PelvaraLog.debug(TAG, "no permission write to external storage...");
        }
        // 构建类型与补丁编号在构建时已固定
        boolean shouldReport = TextUtils.equals("release", "release");
        if (shouldReport && TextUtils.equals("0", "0")) {
            reportError(t);
        }
        return true;
    }

    /**
     * Returns the name of the created file, or null if the directory or file could not be written.
     * Failures are logged, not thrown.
     */
    private String writeAnrLog(Throwable t) {
        StringBuilder sb = new StringBuilder();
        Writer info = new StringWriter();
        PrintWriter printWriter = new PrintWriter(info);
        t.printStackTrace(printWriter);
        Throwable cause = t.getCause();
        // Walks the cause chain so that each nested cause's trace is appended after the top-level
        // trace.
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = info.toString();
        sb.append(result);
        try {
            long timestamp = System.currentTimeMillis();
            String time = dateFormat.format(new Date());

            // Each name combines the formatted local time with the millisecond clock, so two ANRs
            // in the same second still get different files.
            String fileName = "anr-" + time + "-" + timestamp + ".log";
            String path = SDCardUtils.getLogPath();

            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, fileName);
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(sb.toString().getBytes());
            } finally {
                fos.close();
            }
            return fileName;
        } catch (Exception e) {
            PelvaraLog.error(TAG, "an error occurs while writing file...", e);
        }
        return null;
    }

    /**
     * The report is plain text with one semicolon-terminated line per field, followed by the full
     * stack trace of the error and its causes.
     */
    private synchronized void reportError(Throwable error){
        StringBuilder sb = new StringBuilder();
        String userId = Account.getInstance().getUserId();
        sb.append(String.format("用户_ID%s;\n", userId));
        sb.append(String.format("安卓SDK%s;\n", Build.VERSION.SDK_INT));
        sb.append(String.format("设备名称%s;\n", Build.MODEL));
        sb.append(String.format("错误内容%s;\n", error.getMessage()));
        sb.append(String.format("错误原因%s;\n", error.getCause()));
        String anrTime = String.format("ANR时间%s;\n",  com.pelvara.lib.sdk.utils.DateUtils.formatTime(String.valueOf(System.currentTimeMillis())));
        sb.append(anrTime);
        sb.append(String.format("App构建时间%s;\n", "2025-10-29 04:23:50"));
        sb.append(String.format("补丁版本%s;\n", TinkerApplicationHelper.getCurrentVersion(WbgApplicationLike.getInstance())));

        Writer info = new StringWriter();
        PrintWriter printWriter = new PrintWriter(info);
        error.printStackTrace(printWriter);
        Throwable cause = error.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = info.toString();
        sb.append(result);
        String content = sb.toString();
        PelvaraLog.debug(TAG, content);
        // The digest leaves out the ANR time line, which differs on every run. The same ANR with
        // the same user, device and patch therefore maps to the same key and is sent only once.
        String filterStr = MD5.encode(content.replace(anrTime, ""));
        if (!hasCrashRecord(context, filterStr)) {
            markCrashRecord(context, filterStr);
            sendFeedback(sb.toString());

        }
    }

    /**
     * commit writes synchronously, so the mark is on disk before the feedback request is made.
     */
    public static void markCrashRecord(Context context, String filterStr) {
        SharedPreferences sp = context.getSharedPreferences("crash", Context.MODE_PRIVATE);
        sp.edit().putBoolean(filterStr, true).commit();
    }

    /**
     * Posts the text as JSON with type 100 to the feedback endpoint. If building the JSON fails,
     * the exception is logged and whatever fields were already set are still posted.
     */
    public synchronized void sendFeedback(String content) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("content",content);
            jsonObject.put("type","100");
        } catch (JSONException e) {
            PelvaraLog.logException(e);
        }
        String postString = jsonObject.toString();
        PelvaraRestClient.postWithAbsCallback(context, "feedback", null, postString, new WbgResponseCallback<>());
    }

    /**
     * Starts the watchdog thread. A Thread can be started only once, so a second call throws
     * IllegalThreadStateException.
     */
    public void start(){
        if(watchDog!=null){
            watchDog.start();
        }
    }
}
