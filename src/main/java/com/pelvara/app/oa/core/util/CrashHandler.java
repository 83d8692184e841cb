/*
 * Process-wide uncaught-exception handler that records a crash, reports each distinct crash once,
 * and then kills the process. init must be called first: it keeps the previous default handler and
 * installs the singleton. On a crash, uncaughtException first runs two Tinker patch guards. One
 * counts crashes soon after start, and the other reacts to Xposed-related errors. handleException
 * then writes the trace to the log directory when storage permission is held, and sends a report.
 * Reports are deduplicated across runs by an MD5 of their text, stored as a flag in the crash
 * SharedPreferences.
 */
package com.pelvara.app.oa.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.crm.utils.PermissionUtils;
import com.pelvara.app.oa.hotfix.HotFix;
import com.pelvara.app.oa.hotfix.HotFixStatistic;
import com.pelvara.app.oa.hotfix.HotFixUtils;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.MD5;
import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.tinker.TinkerApplicationHelper;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;
import com.lanritor.file.utils.SDCardUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序,并记录发送错误报告.
 */

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Number of quick crashes for one patch version after which the patch is removed.
     */
    public static final int MAX_CRASH_COUNT = 3;
    public static final String TAG = "CrashHandler";
    /**
     * Window in milliseconds, 10 s, after application start during which a crash counts as quick.
     */
    private static final long QUICK_CRASH_ELAPSE = 10 * 1000;
    /**
     * Message text of the Dalvik IllegalAccessError that tinkerPreVerifiedCrashHandler treats as
     * caused by Xposed.
     */
    private static final String DALVIK_XPOSED_CRASH = "Class ref in pre-verified class resolved to unexpected implementation";
    // CrashHandler实例
    private static CrashHandler INSTANCE = new CrashHandler();
    /**
     * Used only for crash file names. SimpleDateFormat is not thread-safe, and it is reached only
     * through the synchronized handleException.
     */
    private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    /**
     * Set by init. Every preferences, file-permission and network call below uses it, so init must
     * run before the first crash.
     */
    private Context mContext;

    // 系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler mDefaultHandler;


    /**
     * 保证只有一个CrashHandler实例
     */
    private CrashHandler() {
    }

    /**
     * 获取CrashHandler实例 ,单例模式
     */
    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * get异常
     */
    public static synchronized boolean getPreExceptionMessage(Context context, String fileName) {
        // Flags live in the crash preferences file, keyed by the report hash; false means that
        // report has not been sent yet.
        final SharedPreferences sp = context.getSharedPreferences("crash", Context.MODE_PRIVATE);
        return sp.getBoolean(fileName, false);
    }

    public static void setPreExceptionMessage(Context context, String fileName) {
        final SharedPreferences sp = context.getSharedPreferences("crash", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the flag is on disk before the process is killed
        // shortly afterwards.
        sp.edit().putBoolean(fileName, true).commit();
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        mContext = context;
        // Keeps the previous default handler so that uncaughtException can delegate to it.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 自定义错误处理
     *
     * @return true代表处理该异常，不再向上抛异常，
     * false代表不处理该异常(可以将该log信息存储起来)然后交给上层(这里就到了系统的异常处理)去处理，
     */
    private synchronized boolean handleException(Throwable ex) {
        // A null throwable is the only case that returns false, which lets the previous handler
        // run.
        if (ex == null) {
            return false;
        }
        // 尝试写入SDCard
        if (PermissionUtils.hasPermissions(mContext, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            // Without the storage permission the file is skipped, but the report is still sent.
            saveCrashInfo2File(ex);
        } else {
            PelvaraLog.debug(TAG, "no permission write to external storage...");
        }
        // 正式环境，测试环境不回传到服务端
        if (TextUtils.equals("release", "release") && TextUtils.equals("0", "0")) {
            sendError(ex);
        }
        // Returning true tells uncaughtException to wait and kill the process instead of
        // delegating.
        return true;
    }

    /**
     * 保存错误信息到文件中
     *
     * @return 返回文件名
     */
    private String saveCrashInfo2File(Throwable ex) {
        final StringBuilder sb = new StringBuilder();
        final StringWriter writer = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(writer);
        // The full trace of ex comes first; the loop then appends the trace of each cause down the
        // chain.
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        sb.append(result);

        try {
            long timestamp = System.currentTimeMillis();
            String time = formatter.format(new Date());
            // The name joins the formatted local time and the epoch milliseconds, giving
            // crash-<time>-<millis>.log.
            String fileName = "crash-" + time + "-" + timestamp + ".log";
            String path = SDCardUtils.getLogPath();
            File dir = new File(path);
            // The log directory is created if missing; if it still cannot be opened,
            // FileOutputStream throws and the catch below logs the error.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(new File(dir, fileName));
            try {
                // getBytes() encodes with the platform default charset.
                fos.write(sb.toString().getBytes());
            } finally {
                fos.close();
            }
            return fileName;
        } catch (Exception e) {
            PelvaraLog.error(TAG, "an error occurs while writing file...", e);
        }
        // null means the file could not be written; handleException does not use the returned
        // name.
        return null;
    }

    /**
     * 发送错误报告
     */
    private synchronized void sendError(final Throwable throwable) {
        // The report header lists user id, SDK level, version name, device, message, cause, crash
        // time, build time and Tinker patch version, followed by the same trace layout as the
        // file.
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("用户_ID%s;\n", Account.getInstance().getUserId()));
        sb.append(String.format("安卓SDK%s;\n", Build.VERSION.SDK_INT));
        sb.append(String.format("版本名称%s;\n", "5.4.3"));
        sb.append(String.format("设备名称%s;\n", Build.DEVICE));
        sb.append(String.format("错误内容%s;\n", throwable.getMessage()));
        sb.append(String.format("错误原因%s;\n", throwable.getCause()));
        String currentTime = DateUtils.formatTime(String.valueOf(System.currentTimeMillis()));
        sb.append(String.format("Crash时间%s;\n", currentTime));
        sb.append(String.format("App构建时间%s;\n", "2025-10-29 04:23:50"));
        sb.append(String.format("补丁版本%s;\n", TinkerApplicationHelper.getCurrentVersion(WbgApplicationLike.getInstance())));
        final StringWriter writer = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        Throwable cause = throwable.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        sb.append(result);
        String str = sb.toString();
        PelvaraLog.debug(TAG, str);
        // The hash leaves out the crash-time line, so the same crash for the same user, device and
        // build hashes the same on every run and is posted only once. The flag is set before
        // posting, so a failed upload is not repeated.
        String md5code = MD5.encode(str.replace(String.format("Crash时间%s;\n", currentTime), ""));
        if (!getPreExceptionMessage(mContext, md5code)) {
            setPreExceptionMessage(mContext, md5code);
            profiledExec(sb.toString());
        }
    }

    /**
     * 回传异常至服务器
     */
    public synchronized void profiledExec(final String crash) {
        // Posted as a feedback entry of type 0. A JSON failure is logged and whatever was put is
        // still sent; the empty callback ignores the response.
        JSONObject json = new JSONObject();
        try {
            json.put("content", crash);
            json.put("type", "0");
        } catch (JSONException e) {
            PelvaraLog.logException(e);
        }
        PelvaraRestClient.post(mContext, "feedback", null, json.toString(), new WbgResponseCallback<>());
    }


    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The patch guards run before handling, so patch cleanup happens before the process is
        // killed; their return values are not used.
        tinkerFastCrashProtect();
        tinkerPreVerifiedCrashHandler(ex);
        // Delegates only when handleException returned false and a previous handler exists;
        // otherwise the process pauses and is killed.
        if (!handleException(ex) && mDefaultHandler != null) {
            //如果自定义的没有处理则让系统默认的异常处理器来处理
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                // The pause leaves time for the report request and the log writes to go out before
                // killProcess ends everything.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                PelvaraLog.error(TAG, "error : ", e);
            }
            //退出程序
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    /**
     * tinker 保护，防止启动的时候10秒内崩溃3次就把补丁删除
     */
    private boolean tinkerFastCrashProtect() {
        // Returns true only when the patch was cleaned. A crash later than QUICK_CRASH_ELAPSE
        // after start leaves the counter untouched.
        ApplicationLike tinkerApplicationLike = WbgApplicationLike.getInstance();
        if (tinkerApplicationLike == null || tinkerApplicationLike.getApplication() == null) {
            return false;
        }
        if (!TinkerApplicationHelper.isTinkerLoadSuccess(tinkerApplicationLike)) {
            return false;
        }

        long elapsedTime = SystemClock.elapsedRealtime() - tinkerApplicationLike.getApplicationStartElapsedTime();
        //维护一个字段,记录连续快速崩溃次数
        if (elapsedTime < QUICK_CRASH_ELAPSE) {
            String currentVersion = TinkerApplicationHelper.getCurrentVersion(tinkerApplicationLike);
            if (ShareTinkerInternals.isNullOrNil(currentVersion)) {
                return false;
            }

            // MODE_MULTI_PROCESS makes the shared count visible to the app's other processes,
            // which read the same file.
            SharedPreferences sp = tinkerApplicationLike.getApplication().getSharedPreferences(
                    "tinker_share_config", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);

            // The counter is kept per patch version. With MAX_CRASH_COUNT 3, quick crashes one to
            // three raise the stored count to 1, 2 and 3, and the fourth sees 3 and cleans the
            // patch. Nothing in this class resets the count.
            int fastCrashCount = sp.getInt(currentVersion, 0);
            if (fastCrashCount >= MAX_CRASH_COUNT) {
                TinkerApplicationHelper.cleanPatch(tinkerApplicationLike);
                String msg = "tinker has fast crash more than %d, we just clean patch!";
                TinkerLog.e(TAG, msg, fastCrashCount);
                // 记录fix失败信息
                HotFix.reportStatus(HotFixStatistic.State.other, msg);
                return true;
            } else {
                fastCrashCount++;

                sp.edit().putInt(currentVersion, fastCrashCount).commit();
                String msg = "tinker has fast crash %d times";
                TinkerLog.e(TAG, msg, fastCrashCount);
                return false;
            }
        }
        return false;
    }

    /**
     * Acts only on exceptions that HotFixUtils flags as Xposed-related, and only when a patch is
     * loaded.
     */
    private void tinkerPreVerifiedCrashHandler(final Throwable ex) {
        if (HotFixUtils.isXposedException(ex)) {
            ApplicationLike tinkerApplicationLike = WbgApplicationLike.getInstance();
            if (tinkerApplicationLike == null || tinkerApplicationLike.getApplication() == null) {
                return;
            }
            if (!TinkerApplicationHelper.isTinkerLoadSuccess(tinkerApplicationLike)) {
                return;
            }
            // On ART any flagged exception counts; on Dalvik only an IllegalAccessError carrying
            // DALVIK_XPOSED_CRASH does.
            boolean isBugByXposed = ShareTinkerInternals.isVmArt() ||
                    (ex instanceof IllegalAccessError && ex.getMessage().contains(DALVIK_XPOSED_CRASH));
            if (isBugByXposed) {
                TinkerLog.e(TAG, "have xposed: just clean tinker");
                // Other processes are killed before the patch is cleaned and Tinker is disabled
                // through preferences, so none of them keeps running patched code.
                ShareTinkerInternals.killAllOtherProcess(tinkerApplicationLike.getApplication());
                TinkerApplicationHelper.cleanPatch(tinkerApplicationLike);
                ShareTinkerInternals.setTinkerDisableWithSharedPreferences(tinkerApplicationLike.getApplication());
                Toast.makeText(tinkerApplicationLike.getApplication(), "please uninstall Xposed, illegal modify the app", Toast.LENGTH_LONG).show();
                String msg = "Xposed found, clean patch";
                // 记录fix失败信息
                HotFix.reportStatus(HotFixStatistic.State.other, msg);
            }
        }
    }
}
