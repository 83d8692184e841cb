/*
 * Polls a patch endpoint for the app's channel, downloads a newer patch file into app-private
 * storage and hands it to Tinker, keeping the installed version in shared preferences and posting
 * status reports. checkForPatch drives the flow: it compares the server version with
 * getPatchVersion, downloads when the server's is newer, and on success stores it with
 * savePatchVersion before installing. reportStatus is shared with WbgPatchListener and
 * WbgLoadReporter, which report the later stages, and each report carries the version stored at
 * the moment of the call.
 */
package com.pelvara.app.oa.hotfix;

import android.content.Context;
import android.os.Build;

import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.file.download.DownloadService;
import com.pelvara.app.oa.file.download.IDownloadListener;
import com.pelvara.app.oa.file.model.DownloadFile;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseBodyRequest;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.net.request.PostRequest;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.tencent.tinker.lib.tinker.TinkerInstaller;

import java.io.File;

public class HotFix {
    /**
     * Read by HotFixUtils.killProcessIfNeeded, which kills the process only while this and
     * HotFixUtils.needKillProcess are both true; starts false.
     */
    public static boolean             patchPending = false;

    public static void checkForPatch() {
        // The channel code from the app config becomes the last path segment of the request URL,
        // since File.separator is "/" on Android.
        String channelCode = (String) WbgApplicationLike.getInstance().getConfigParams().get("channelCode");
        BaseRequest request = PelvaraRestClient.get(
                "http://apps.oa-vendor.example/api/android/303"
                        + File.separator + channelCode);
        request.tag(WbgApplicationLike.getInstance());
        ((GetRequest) request).execute(
                new WbgResponseCallback<WbgResponse<PatchInfo>>() {
                    @Override
                    public void onSuccess(
                            final WbgResponse<PatchInfo> response) {
                        // Downloads only when the server sent a record whose version is strictly
                        // greater than the stored one; e.g. stored 3 and server 3 does nothing,
                        // while server 4 downloads. With nothing stored the stored version reads
                        // 0, so any positive server version triggers a download.
                        if (response.data != null
                                && getPatchVersion() < response.data.version) {

                            // The patch lands at filesDir/WBG/Patch/patch-303.apk every time, so
                            // each download reuses that path; the server uri is appended to the
                            // host as it stands, so it has to begin with a slash.
                            DownloadFile file = new DownloadFile(
                                    "http://apps.oa-vendor.example"
                                            + response.data.uri,
                                    "patch-303.apk",
                                    App.context.getFilesDir()
                                            .getAbsolutePath()
                                            .concat("/WBG/Patch/"));
                            DownloadService.startDownload(
                                    App.context, file,
                                    new IDownloadListener() {
                                        @Override
                                        public void onDownloadSuccess(
                                                File file) {
                                            // If the file is missing despite the success callback,
                                            // nothing is stored, installed or reported.
                                            if (file.exists()) {
                                                // The version is stored before installing, so the
                                                // next check will not download this version again
                                                // even if Tinker later rejects the patch; such
                                                // failures surface only through the listener and
                                                // load reporter.
                                                savePatchVersion(
                                                        response.data.version);
                                                // Rebuilds the download target path instead of using
                                                // the callback's file, so this path and the one
                                                // given to DownloadFile must stay identical.
                                                TinkerInstaller.onReceiveUpgradePatch(
                                                        App.context,
                                                        App.context.getFilesDir()
                                                                .getAbsolutePath()
                                                                .concat("/WBG/Patch/")
                                                                + "patch-303.apk");
                                                // Runs after savePatchVersion, so this report
                                                // already carries the new version.
                                                reportStatus(
                                                        HotFixStatistic.State.downloadSuccess,
                                                        "Download patch file success");
                                            }
                                        }


                                        @Override
                                        public void onDownloadProgressChange(double v) {
                                        }


                                        @Override
                                        public void onDownloadFailure() {
                                            // No version is saved on failure, so the next
                                            // checkForPatch tries the same version again.
                                            reportStatus(
                                                    HotFixStatistic.State.downloadFailure,
                                                    "Download patch file failed");
                                        }
                                    });
                        }
                    }
                });
    }


    /**
     * Returns 0 when no patch version has ever been saved.
     */
    public static int getPatchVersion() {
        return App.context.getSharedPreferences("patch", Context.MODE_PRIVATE)
                .getInt("hotfix_patch_version", 0);
    }


    public static void reportStatus(int status, String message) {
        // Any exception while gathering fields or sending is caught and logged, so the download
        // and patch callbacks that call this never see it.
        try {
            HotFixStatistic.Builder builder = HotFixStatistic.builder();
            builder.userId(StringUtils.toLong(Account.getInstance().getUserId()));
            builder.tenantId(StringUtils.toLong(Account.getInstance().getOrganizationId()));
            // Sends the version currently in preferences, not one passed in by the caller.
            builder.version(String.valueOf(getPatchVersion()));
            builder.platform("Android");
            builder.deviceName(Build.MODEL);
            builder.appVersion("5.4.3");
            builder.status(status);
            builder.message(message);
            HotFixStatistic statistic = builder.build();
            BaseBodyRequest request = PelvaraRestClient.post("statistics/hotfixpackage");
            // Serializes through Convert to JSON and posts it; the bare callback does nothing with
            // the reply.
            request.body(Convert.toJson(statistic));
            ((PostRequest) request).execute(new WbgResponseCallback<>());
        } catch (Exception e) {
            PelvaraLog.error(HotFix.class, "failed to get hotfix status...", e);
        }
    }


    public static void savePatchVersion(int version) {
        // commit writes synchronously, so the version is on disk before checkForPatch calls
        // TinkerInstaller.
        App.context.getSharedPreferences("patch", Context.MODE_PRIVATE)
                .edit().putInt("hotfix_patch_version", version).commit();
    }
}
