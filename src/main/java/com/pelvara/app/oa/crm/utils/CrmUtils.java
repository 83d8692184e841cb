/*
 * Gathers CRM helpers: rendering a view to a bitmap, order-insensitive list comparisons, a
 * sync-flag lookup, input checks, window dimming, and downloading and installing an APK.
 * downloadCamCard and installApk work as a pair around the static downloading flag and the
 * download directory, which is read once at class load. A file already present is installed at
 * once. Otherwise a download runs with a progress notification and installs the file on success.
 * The flag blocks a second request until the listener clears it on success or failure.
 */
package com.pelvara.app.oa.crm.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.pelvara.app.oa.crm.db.SyncVersionManager;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.app.oa.file.download.DownloadNotification;
import com.pelvara.app.oa.file.download.DownloadService;
import com.pelvara.app.oa.file.download.IDownloadListener;
import com.pelvara.app.oa.file.model.DownloadFile;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.calrovel.wbg.ContextUtil;
import com.lanritor.file.utils.SDCardUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CrmUtils {

    private static final String downloadDir = SDCardUtils.getDownloadPath();

    /**
     * A view without layout params is first given wrap-content params, measured unbounded and laid
     * out at its measured size. A view that already has params is drawn at its current width and
     * height, which must be non-zero because Bitmap.createBitmap rejects a zero dimension.
     */
    public static Bitmap captureView(View view) {
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            view.measure(w, h);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap result = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(result);
        view.draw(c);
        return result;
    }

    /**
     * Compares ids while ignoring order, relying on DictItem.sortById to reorder the passed lists.
     * Sizes are checked first so the index loop cannot run past the end of second.
     */
    public static boolean sameDictItems(List<DictItem> first, List<DictItem> second) {
        if (ArrayUtils.sizeOf(first) != ArrayUtils.sizeOf(second)) {
            return false;
        }
        DictItem.sortById(first);
        DictItem.sortById(second);

        if (ArrayUtils.isNotEmpty(first)) {
            int size = first.size();
            for (int i = 0; i < size; i++) {
                if (first.get(i).getId() != second.get(i).getId()) {
                    return false;
                }
            }
        }

        return true;
    }


    /**
     * Shared between downloadCamCard and its listener; it is true from the start of a download
     * until success or failure.
     */
    private static boolean downloading = false;

    public static void downloadCamCard() {
        if (downloading) {
            App.showToast("正在下载名片全能王，请稍候");
            return;
        }
        final DownloadFile downloadFile = new DownloadFile("https://s.intsig.net/software/CamCard_zh.apk", "CamCard_zh.apk", downloadDir);
        final File toFile = new File(downloadDir, "CamCard_zh.apk");
        // An existing file with that name in the download directory is installed directly, without
        // downloading again.
        if (!toFile.exists()) {
            downloading = true;
            final DownloadNotification notification = new DownloadNotification(App.context);
            notification.setLargeIconId(ContextUtil.getDrawableId("icon_camcard"));
            notification.setTicker("开始下载");
            notification.setTitle("正在下载全能名片王");
            notification.enableNoClear();
            DownloadService.startDownload(App.context, downloadFile, new IDownloadListener() {
                @Override
                public void onDownloadProgressChange(double progress) {
                    notification.setProgress(progress);
                    notification.update();
                }

                @Override
                public void onDownloadSuccess(File targetFile) {
                    downloading = false;
                    PelvaraLog.info("download-crm", targetFile.getName() + "  " + targetFile.length());
                    installApk(targetFile);
                    notification.enableAutoCancel();
                    notification.cancelAll();
                }

                @Override
                public void onDownloadFailure() {
                    downloading = false;
                    notification.enableAutoCancel();
                    notification.cancelAll();
                    App.showToast("下载失败");
                }
            });
        } else {
            installApk(toFile);
        }
    }

    public static boolean hasUnknownState() {
        String version = SyncVersionManager.getInstance().getVersion("containsUnKnownState");
        // True only when the value stored under the containsUnKnownState key converts to 1.
        return StringUtils.toInt(version) == 1;
    }

    /**
     * Order-insensitive equality. Collections.sort reorders both lists in place, so callers see
     * them sorted afterwards. Elements are compared with equals because != on boxed Long compares
     * references. For example, [3, 1] and [1, 3] give true.
     */
    public static boolean sameIds(List<Long> ids1, List<Long> ids2) {
        if (ArrayUtils.sizeOf(ids1) != ArrayUtils.sizeOf(ids2)) {
            return false;
        }
        Collections.sort(ids1);
        Collections.sort(ids2);
        if (ArrayUtils.isNotEmpty(ids1)) {
            int size = ids1.size();
            for (int i = 0; i < size; i++) {
                if (!ids1.get(i).equals(ids2.get(i))) {
                    return false;
                }
            }
        }

        return true;
    }

    private static void installApk(File file) {
        // 调用系统安装器安装APK
        String fileName = file.getName();
        // Only names ending in .apk are handed to the installer; other files are just logged.
        if (fileName.endsWith(".apk")) {
            long length = file.length();
            if (file.exists()) {
                if (file.length() != length) {
                    return;
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // NEW_TASK is needed because the activity starts from the application context. The
                // read grant lets the installer open a content URI.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                Uri uri;
                // 支持7.0
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    String authority = App.context.getApplicationContext().getPackageName() + ".fileprovider";
                    uri = FileProvider.getUriForFile(App.context.getApplicationContext(), authority, file);
                } else {
                    uri = Uri.fromFile(file);
                }
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                App.context.startActivity(intent);
            }
        } else {
            PelvaraLog.error("crm-CamCard", "not a apk file...");
        }
    }

    /**
     * Accepts only digits, '+' and '-', in any position, so "+86-10" passes and a space fails. An
     * empty string returns true, and Character.isDigit also accepts non-ASCII digits.
     */
    public static boolean isPhoneNumber(String input) {
        int length = input.length();
        for (int index = 0; index < length; index++) {
            char c = input.charAt(index);
            if (!Character.isDigit(c)) {
                if (c == '+' || c == '-') {
                    continue;
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Returns a new modifiable list, which is empty for null or empty input. String.split drops
     * trailing empty pieces, so "a,,b," gives [a, "", b].
     */
    public static List<String> splitToList(String s) {
        List<String> results = new ArrayList<>();
        if (!TextUtils.isEmpty(s)) {
            results.addAll(Arrays.asList(s.split(",")));
        }
        return results;
    }

    /**
     * Clamps alpha into 0..1, so 1.5 becomes 1 and -0.2 becomes 0, then adds FLAG_DIM_BEHIND and
     * applies the changed window attributes.
     */
    public static void setWindowAlpha(Activity context, float alpha) {
        if (alpha < 0) {
            alpha = 0;
        } else if (alpha > 1) {
            alpha = 1;
        }
        Window window = context.getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.alpha = alpha;
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(windowParams);
    }
}
