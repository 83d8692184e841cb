/*
 * Helpers that decide how a file is shown: they check extensions and preview rights, build an
 * online document viewer URL, launch another app with a view intent and route preview requests.
 * previewFile is the main path. Editable files go to the net disk editor, images go to the image
 * viewer along with every image URL in the request, and other files go to either the file preview
 * screen or the attachment preview screen, picked by the request's mode or else the saved default.
 * openAttachmentPreview works out whether the file is already on the device before opening its
 * screen, and showUnsupportedPreviewDialog calls it when the user confirms.
 */
package com.pelvara.app.oa.file.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.activity.AttachmentPreviewActivity;
import com.pelvara.app.oa.file.activity.FilePreviewActivity;
import com.pelvara.app.oa.file.activity.ScanImagesActivity;
import com.pelvara.app.oa.file.db.LocalFileManager;
import com.pelvara.app.oa.networkdisk.NetDiskModule;
import com.pelvara.app.oa.networkdisk.model.Access;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;
import com.pelvara.app.oa.networkdisk.utils.NetDiskFileUtils;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.FileUtils;
import com.lanritor.file.model.CommonFileModel;
import com.pelvara.app.oa.file.model.FileSource;
import com.lanritor.file.model.PreviewParam;
import com.lanritor.file.utils.SDCardUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Description: 打开文件的通用方法
 */
public class OpenFiles {

    private static final String LOG_TAG = "OpenFiles";

    /**
     * The URL is lowercased with the default locale before matching, so suffixes must be
     * lowercase: "A.PDF" matches ".pdf" but not ".PDF". A null url gives false.
     */
    public static boolean hasAnySuffix(String url, String[] suffixes) {
        if (null == url) return false;

        url = url.toLowerCase(Locale.getDefault());
        for (String suffix : suffixes) {
            if (url.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only net disk files are checked, for the PREVIEW access right; any other source returns
     * true. A net disk source whose model is not a NetDiskFileModel shows an error toast, logs the
     * class name and returns false instead of throwing.
     */
    public static boolean canPreview(Context context, FileSource fileSource, CommonFileModel commonFileModel) {
        if (fileSource == FileSource.NET_DISK) {
            try {
                NetDiskFileModel netDiskModel = (NetDiskFileModel) commonFileModel;
                if (!netDiskModel.hasAccess(Access.PREVIEW)) {
                    Toast.makeText(context, R.string.no_preview_authority, Toast.LENGTH_SHORT).show();
                    return false;
                }
            } catch (ClassCastException e) { // 数据源为网盘但模型装载错误会引起此问题
                Toast.makeText(context, R.string.preview_exception, Toast.LENGTH_SHORT).show();
                PelvaraLog.error("FilePreviewActivity", commonFileModel.getClass().getSimpleName() + "cannot be cast to NetDiskModel", e);
                return false;
            }
        }
        return true;
    }

    public static String buildDocViewUrl(String url, String filename, String utf8) {
        StringBuilder iDocViewUrl = new StringBuilder(Account.getInstance().getDocViewHost());
        try {
            String urlParams = String.format("?url=%s", URLEncoder.encode(url, utf8));
            String nameParams = String.format("&attname=%s&name=%s",
                    URLEncoder.encode(filename, utf8), URLEncoder.encode(filename, utf8));
            iDocViewUrl.append(urlParams);
            iDocViewUrl.append(nameParams);
        } catch (UnsupportedEncodingException e) {
            PelvaraLog.error(LOG_TAG, "error convert url: " + url, e);
        }
        PelvaraLog.info(LOG_TAG, "source url: %s filename: %s\niDocViewUrl: %s", url, filename, iDocViewUrl);
        return iDocViewUrl.toString();
    }

    public static Intent createOpenFileIntent(File file) {
        Intent intent = new Intent();
        // NEW_TASK lets the intent start from a non-Activity context such as the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        String type = getMimeType(file);
        // Lets the receiving app read the content URI built below.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(App.context.getApplicationContext(),
                    App.context.getApplicationContext().getPackageName() + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, type);
        return intent;
    }

    /**
     * Takes the text after the last dot, lowercases it and looks it up in the platform MIME table,
     * so "Report.PDF" gives "application/pdf". A name with no dot, a name ending in a dot, or an
     * extension the table does not know all return null.
     */
    public static String getMimeType(File file) {
        String type = null;
        String name = file.getName();
        int dotIndex = name.lastIndexOf(".");
        if (dotIndex < 0) return type;
        String end = name.substring(dotIndex + 1, name.length()).toLowerCase(Locale.ROOT);
        if (end.equals("")) return type;
        type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(end);
        return type;
    }

    public static boolean isFrescoSupportedFile(Context context, String fileUri) {
        // An empty extension is looked up as "noext", so the resource array can list files without
        // one; matching uses the lowercased extension.
        List<String> imageList = Arrays.asList(context.getResources().getStringArray(R.array.FrescoSupportedFile));
        String fileName = FileUtils.getExtension(fileUri);
        if (TextUtils.isEmpty(fileName)) {
            fileName = "noext";
        }
        fileName = fileName.toLowerCase(Locale.ROOT);
        return imageList.contains(fileName);
    }

    public static boolean isIDocViewSupportedFile(Context context, String fileUrl) {
        // Same lookup as isFrescoSupportedFile, but against the iDocViewSupportedFile array; a
        // null context returns false.
        if (context == null) return false;
        List<String> imageList = Arrays.asList(context.getResources().getStringArray(R.array.iDocViewSupportedFile));
        String fileName = FileUtils.getExtension(fileUrl);
        if (TextUtils.isEmpty(fileName)) {
            fileName = "noext";
        }
        fileName = fileName.toLowerCase(Locale.ROOT);
        return imageList.contains(fileName);
    }

    public static boolean isImageFile(CommonFileModel file) {
        // True when the MIME type starts with "image/" or when NetDiskFileUtils.isImageName
        // accepts the name, whatever the type says.
        return (TextUtils.isEmpty(file.type) && NetDiskFileUtils.isImageName(file.name))
                || (!TextUtils.isEmpty(file.type) && file.type.startsWith("image/"))
                || (NetDiskFileUtils.isImageName(file.name));
    }

    public static void openFile(Context context, File file) {
        // A file that no longer exists gets a toast, and nothing is launched.
        if (file != null && !file.exists()) {
            App.showToast("文件已被被删除");
            return;
        }
        // Each failure is logged and shown as a toast. ActivityNotFoundException is itself a
        // RuntimeException, so it must be caught first to get its own message.
        try {
            Intent intent = createOpenFileIntent(file);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            PelvaraLog.error("OpenFiles", "ActivityNotFoundException", e);
            App.showToast("您的手机上没有能打开该文件的应用");
        } catch (RuntimeException r) {
            PelvaraLog.logException(r);
            App.showToast("打开文件出错，请退出页面重试");
        } catch (Exception exception) {
            PelvaraLog.logException(exception);
            App.showToast("未知异常，打开文件出错，请退出应用后重试");
        }
    }

    public static void previewFile(Context context, @NonNull PreviewParam param) {
        if (context == null) {
            App.showToast("预览状态异常，请退出页面后重试～");
            return;
        }

        // An empty file list is a caller error and throws, while a null context only shows a
        // toast. param.getIndex() must be a valid position in the list.
        if (CollectionUtils.isEmpty(param.getFiles())) {
            throw new IllegalArgumentException("at least one file must be past as parameter");
        }

        final CommonFileModel file = param.getFiles().get(param.getIndex());
        // Editable files skip every preview path and open in the net disk editor.
        if (file.editable) {
            NetDiskModule.getInstance().openEditableFile(context, file);
            return;
        }
        if (isImageFile(file)) { // 预览图片
            List<String> imageUrls = NetDiskFileUtils.getImageUrls(param.getFiles());
            // The image viewer gets the image URLs of all files in the request, so the start
            // position is the current file's URL looked up in that list; List.indexOf gives -1 if
            // the URL is not there.
            int currentIndex = imageUrls.indexOf(param.getFiles().get(param.getIndex()).url);
            ScanImagesActivity.ActionStart(context, imageUrls, null,
                    currentIndex, param.getScanImageParam().scale, param.getScanImageParam().text,
                    param.getSource(), param.getScanImageParam().showThumbnail, param.getScanImageParam().saveEnabled, false, param.flag);
            NetDiskFileUtils.recordPreview(Account.getInstance().getUserId(), param.title);
        } else {// 打开其他文件
            // Mode 1 forces the file preview screen and mode 2 the attachment preview. Any other
            // value, such as 0, falls back to the saved default, where 2 means attachment preview
            // and anything else the file preview screen.
            if (param.getPreviewMode() == 1) {
                FilePreviewActivity.runActivity(context, param.getFiles().get(param.getIndex()), param.source, param.getFiles());
            } else if (param.getPreviewMode() == 2) {
                openAttachmentPreview(context, param);
            } else {
                if (FilePreferences.getDefaultPreviewMode() == 2) {
                    openAttachmentPreview(context, param);
                } else {
                    FilePreviewActivity.runActivity(context, param.getFiles().get(param.getIndex()), param.source, param.getFiles());
                }
            }
        }
    }

    private static void openAttachmentPreview(Context context, @NonNull PreviewParam param) {
        final CommonFileModel file = param.getFiles().get(param.getIndex());
        // file:// 地址视为已在本地
        boolean downloaded;
        // downloaded tells the attachment screen whether to treat the file as local. Net disk
        // files are looked for under the download path and files from other sources under the
        // attachment path, with the file name appended directly to that path. The file id and name
        // are passed to LocalFileManager as well.
        if (!TextUtils.isEmpty(file.url) && file.url.startsWith("file://")) {
            downloaded = true;
        } else if (param.getSource() == FileSource.NET_DISK) {
            downloaded = LocalFileManager.getInstance().checkFileExists(file.id, file.name,
                    SDCardUtils.getDownloadPath() + file.name);
        } else {
            downloaded = LocalFileManager.getInstance().checkFileExists(file.id, file.name,
                    SDCardUtils.getAttachmentPath() + file.name);
        }
        AttachmentPreviewActivity.navAttachmentPreviewActivity(
                context,
                file,
                downloaded,
                param.getSource());
    }

    // 显示文件不支持在线预览对话框
    public static void showUnsupportedPreviewDialog(final Context context, final CommonFileModel model,
                                                    final FileSource source) {
        // A name without an extension appears as "noext" in the message.
        String fileType = FileUtils.getExtension(model.name);
        CharSequence formatFileType = TextUtils.isEmpty(fileType) ? "noext" : fileType;

        final MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        // Net disk files without the DOWNLOAD right get a dialog with only OK, which closes it.
        // With that right, or for any other source, OK builds a one-file PreviewParam and opens
        // the attachment preview, and cancel just closes the dialog.
        if (source == FileSource.NET_DISK) {
            try {
                NetDiskFileModel netDiskModel = (NetDiskFileModel) model;
                if (!netDiskModel.hasAccess(Access.DOWNLOAD)) {
                    builder.content(String.format(context.getResources().getString(R.string.unsupported_online_preview_without_download), formatFileType));
                    builder.positiveText(R.string.okay_action);
                    builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                } else {
                    builder.content(String.format(context.getResources().getString(R.string.unsupported_online_preview), formatFileType));
                    builder.negativeText(R.string.cancel);
                    builder.positiveText(R.string.okay_action);
                    builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            PreviewParam param = PreviewParam.create();
                            param.addFile(model);
                            param.setSource(source);
                            openAttachmentPreview(context, param);
                        }
                    });
                    builder.show();
                }
            } catch (ClassCastException e) { // 数据源为网盘但模型装载错误会引起此问题
                Toast.makeText(context, R.string.preview_exception, Toast.LENGTH_SHORT).show();
                PelvaraLog.error("FilePreviewActivity", model.getClass().getSimpleName() + "cannot be cast to NetDiskModel", e);
            }
        } else {
            builder.content(String.format(context.getResources().getString(R.string.unsupported_online_preview), formatFileType));
            builder.negativeText(R.string.cancel);
            builder.positiveText(R.string.okay_action);
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                    PreviewParam param = PreviewParam.create();
                    param.addFile(model);
                    param.setSource(source);
                    openAttachmentPreview(context, param);
                }
            });
            builder.show();
        }
    }
}
