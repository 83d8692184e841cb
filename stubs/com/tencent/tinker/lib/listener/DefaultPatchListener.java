// Stand-in for Tinker (hot-fix framework, not served by any registry): checks a received patch file, then
// runs the patch applier and hands the result to the result service; a failed check goes to the
// load reporter.
package com.tencent.tinker.lib.listener;

import android.content.Context;
import android.os.SystemClock;

import com.tencent.tinker.lib.service.AbstractResultService;
import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.lib.tinker.Tinker;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Patches on the calling thread and returns only when done, whereas Tinker's listener hands the
 * patch to its patch service in a separate process and returns at once; patchCheck tests only
 * installation and a nonempty file with a digest, not Tinker's further checks, and returns -1 or
 * -2.
 */
public class DefaultPatchListener implements PatchListener {
    protected final Context context;

    public DefaultPatchListener(Context context) {
        this.context = context;
    }

    @Override
    public int onPatchReceived(String path) {
        File patchFile = new File(path);
        int code = patchCheck(path, md5(patchFile));
        Tinker tinker = Tinker.with(context);
        if (code != 0) {
            if (tinker.getLoadReporter() != null) {
                tinker.getLoadReporter().onLoadPatchListenerReceiveFail(patchFile, code);
            }
            return code;
        }
        long begin = SystemClock.elapsedRealtime();
        PatchResult result = new PatchResult();
        result.rawPatchFilePath = path;
        result.patchVersion = md5(patchFile);
        try {
            result.isSuccess = tinker.getUpgradePatch() != null
                    && tinker.getUpgradePatch().tryPatch(context, path, result);
        } catch (Throwable e) {
            result.isSuccess = false;
            result.e = e;
        }
        result.costTime = SystemClock.elapsedRealtime() - begin;
        if (tinker.getPatchReporter() != null) {
            tinker.getPatchReporter().onPatchResult(patchFile, result.isSuccess, result.costTime);
        }
        if (tinker.getResultServiceClass() != null) {
            AbstractResultService.runResultService(context, result, tinker.getResultServiceClass());
        }
        return code;
    }

    protected int patchCheck(String path, String patchMd5) {
        if (!Tinker.isTinkerInstalled()) {
            return -1;
        }
        File file = new File(path);
        if (!file.isFile() || file.length() == 0 || patchMd5 == null) {
            return -2;
        }
        return 0;
    }

    private static String md5(File file) {
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                digest.update(buf, 0, n);
            }
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (Exception e) {
            return null;
        }
    }
}
