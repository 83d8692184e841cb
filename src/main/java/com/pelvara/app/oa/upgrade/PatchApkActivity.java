/*
 * Runs a patch with no UI that rebuilds a full APK from the installed package plus a downloaded
 * binary diff. onCreate checks that the installed APK and the patch file exist, then runs
 * PatchTask off the main thread. The task copies the installed APK to a backup, applies the patch
 * to produce the APK at the path ConfigController installs from, and reports the outcome. The
 * outcome is sent as a broadcast that carries a success or fallback flag. The activity finishes
 * after either broadcast.
 */
package com.pelvara.app.oa.upgrade;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.FileUtils;

import java.io.File;

import org.bspatch.BSPatchUtils;

/**
 * 使用不带UI的Activity来执行patch操作
 */
public class PatchApkActivity extends AppCompatActivity {
    private static final String tag = PatchApkActivity.class.getSimpleName();

    public static void launch(Context context) {
        Intent intent = new Intent(context, PatchApkActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Flag 4097 asks listeners to fall back to downloading the full APK. Both broadcast helpers
     * finish the activity, because it has no UI to keep.
     */
    private void broadcastPatchFallback() {
        Intent intent = new Intent("com_pelvara_oa_upgrade_action_patch_apk");
        intent.putExtra("com_pelvara_oa_upgrade_data_patch_flag", 4097);
        sendBroadcast(intent);
        finish();
    }

    /**
     * Flag 4096 tells listeners that the patched APK is ready at downloadDir/apkFileName.
     */
    private void broadcastPatchSuccess() {
        Intent intent = new Intent("com_pelvara_oa_upgrade_action_patch_apk");
        intent.putExtra("com_pelvara_oa_upgrade_data_patch_flag", 4096);
        sendBroadcast(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PelvaraLog.info("Upgrade" + tag, "PatchApkActivity onCreate");
        // sourceDir is the path of the currently installed APK, which is the base the diff was
        // made against.
        String apkPath = WbgApplicationLike.getApplicationContext().getApplicationInfo().sourceDir;
        if (TextUtils.isEmpty(apkPath) || !new File(apkPath).exists()) {
            Toast.makeText(this, "获取安装包失败", Toast.LENGTH_SHORT).show();
            broadcastPatchFallback();
            finish();
            return;
        }
        File patchFile = new File(ConfigController.downloadDir, ConfigController.patchFileName);
        if (patchFile.exists()) {
            new PatchTask().execute(apkPath, patchFile.getAbsolutePath());
        } else {
            Toast.makeText(this, "增量包不存在", Toast.LENGTH_SHORT).show();
            broadcastPatchFallback();
            finish();
        }
    }

    /**
     * Takes exactly two parameters: the installed APK path, then the patch file path. Any other
     * count fails and triggers the fallback.
     */
    class PatchTask extends AsyncTask<String, Object, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            PelvaraLog.info("Upgrade" + PatchApkActivity.tag, "patch start...");
            if (params.length != 2) {
                PelvaraLog.error(tag, "invalid parameter count");
                return false;
            }
            String oldApkPath = params[0];
            String patchFilePath = params[1];
            // The output goes to the same path that ConfigController.getApkFile and
            // createInstallIntent use, so a successful patch can be installed directly.
            String newApkPath = new File(ConfigController.downloadDir, ConfigController.apkFileName).getAbsolutePath();
            try {
                // 先备份当前安装包, 再基于备份合成新安装包
                File oldApkFile = new File(oldApkPath);
                // The installed APK is copied into the download directory first and the patch is
                // applied to that copy. The MD5 logged here is of whatever backup was there before
                // the copy.
                File backupApkFile = new File(ConfigController.downloadDir, "oa-backup.apk");
                PelvaraLog.debug("Upgrade" + PatchApkActivity.tag, "apk backup md5: %s", FileUtils.getFileMd5(backupApkFile));
                FileUtils.copyFile(oldApkFile, backupApkFile);
                // Argument order is old file, new file, patch file. Any exception from the copy or
                // the patch makes the task return false.
                BSPatchUtils.patch(backupApkFile.getAbsolutePath(), newApkPath, patchFilePath);
            } catch (Exception e) {
                PelvaraLog.error(tag, "ERROR while patch APK file", e);
                return false;
            }
            PelvaraLog.info("Upgrade" + PatchApkActivity.tag, "patch finished");
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (success) {
                broadcastPatchSuccess();
            } else {
                PelvaraLog.error(tag, "FAILED to patch apk file, try to download full apk");
                broadcastPatchFallback();
            }
        }
    }
}
