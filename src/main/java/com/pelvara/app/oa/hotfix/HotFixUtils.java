/*
 * Helpers around patch installation: a pre-install environment check that returns the same
 * negative codes WbgPatchListener uses, a free-space probe on the data partition, a conditional
 * self-kill, a stack-trace scan for a given class name, and message text for patch check error
 * codes. needKillProcess and patchResultAction are shared with WbgPatchListener, which sets the
 * first and registers its receiver for the second.
 */
package com.pelvara.app.oa.hotfix;

import android.os.Environment;
import android.os.Process;
import android.os.StatFs;

public class HotFixUtils {

    public static  boolean needKillProcess = false;
    public static           String patchResultAction = "patch_install_result";

    /**
     * Memory class is checked first, so a device failing both checks gets -7; e.g. memoryClass 32
     * returns -7 without touching the disk.
     */
    public static int checkEnvironment(long limit, int memoryClass) {
        // -7: memory class too low, -6: not enough free ROM, 0: ok
        if (memoryClass < 45) {
            return -7;
        } else if (!hasEnoughSpace(limit)) {
            return -6;
        }
        return 0;
    }


    public static boolean hasEnoughSpace(long less) {
        long totalSpace = 0L;
        long availableSpace = 0L;
        try {
            // Measures the partition holding the app's data directory; each count is cast to long
            // before multiplying by block size, so large partitions do not overflow int.
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            availableSpace = (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
            totalSpace = (long) statFs.getBlockCount() * statFs.getBlockSize();
        } catch (Exception e) {
        }

        // A failed StatFs leaves both values at 0, which is treated as not enough space.
        if (totalSpace == 0) {
            return false;
        }
        // Strictly greater: 15360 free blocks of 4096 bytes give exactly 62914560 bytes, which
        // fails the 60 MiB limit passed by WbgPatchListener.
        return availableSpace > less;
    }


    public static void killProcessIfNeeded() {
        // Process.killProcess on its own pid ends this app process immediately; it happens only
        // when both flags are true.
        if (HotFix.patchPending && needKillProcess) {
            Process.killProcess(Process.myPid());
        }
    }


    /**
     * Returns true at the first frame whose class name contains the given string; only the
     * throwable's own frames are scanned, not those of its causes.
     */
    public static boolean isXposedException(Throwable e) {
        boolean foundHook = false;
        StackTraceElement[] traces = e.getStackTrace();
        for (StackTraceElement element : traces) {
            String className = element.getClassName();
            if (className != null && className.contains("de.robv.android.xposed.XposedBridge")) {
                foundHook = true;
                break;
            }
        }
        return foundHook;
    }


    /**
     * -3 has no case, and WbgLoadReporter retries that code instead of passing it here; any code
     * without a case falls back to the undefined-error text.
     */
    static String getErrorMessage(int code) {
        switch (code) {
            case -1:
                return "check patch file error ERROR: patch disable";
            case -8:
                return "check patch file error: patch already applied, stop patching";
            case -2:
                return "check patch file error: patch not exist";
            case -6:
                return "check patch file error: insufficient ROM space";
            case -7:
                return "check patch file error: memory limited";
            case -9:
                return "check patch file error: fast crash count > 3, stop patching";
            case -4:
                return "check patch file error: patch in service, patch service can not send request";
        }
        return "check patch file error: undefined error";
    }

}
