/*
 * Helpers for the network disk that start file downloads, report download and preview events to
 * the server, classify images, and compose a line describing where a file came from. downloadFile
 * is the main entry. It checks the target file and may ask the user whether to rename or
 * overwrite. It then records the download through recordDownload, starts the background task
 * through startDownloadTask, and opens the transfer list. The other methods are independent static
 * helpers that share no state.
 */
package com.pelvara.app.oa.networkdisk.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.db.LocalFileManager;
import com.pelvara.app.oa.file.download.DownloadNotificationService;
import com.pelvara.app.oa.file.download.IDownloadListener;
import com.pelvara.app.oa.file.model.DownloadFile;
import com.pelvara.app.oa.networkdisk.client.ui.disk.tranmission.TransmissionListActivity;
import com.pelvara.app.oa.networkdisk.model.PutDownloadUserParam;
import com.pelvara.app.oa.networkdisk.model.RecentFileModel;
import com.pelvara.app.oa.networkdisk.model.ScopeItem;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.FileUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.file.model.CommonFileModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class NetDiskFileUtils {
    /**
     * Maps a type code to its Chinese label: 0 message, 101 report, 103 task, 104 announcement,
     * 105 share, 106 field work, 107 schedule. An empty, null or other code gives the unknown-type
     * label.
     */
    private static String getTypeLabel(String type) {
        if (!TextUtils.isEmpty(type)) {
            switch (type) {
                case "0":
                    return "消息";
                case "101":
                    return "汇报";
                case "103":
                    return "任务";
                case "104":
                    return "公告";
                case "105":
                    return "分享";
                case "106":
                    return "外勤";
                case "107":
                    return "日程";
            }
        }
        return "未知类型";
    }

    /**
     * Joins at most two display names with "、" and appends "等" when there are three or more. Three
     * entries give "A、B等", two give "A、B", one gives "A", and a null or empty list gives the empty
     * string.
     */
    private static String joinScopeNames(List<ScopeItem> items) {
        StringBuilder builder = new StringBuilder();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                // An empty or null id or type falls back to "-1", which never matches the type "1"
                // check below.
                String scopeId = "-1";
                if (items.get(i).scopeId != null && !TextUtils.isEmpty(items.get(i).scopeId)) {
                    scopeId = items.get(i).scopeId;
                }
                String scopeType = "-1";
                if (items.get(i).scopeType != null && !TextUtils.isEmpty(items.get(i).scopeType)) {
                    scopeType = items.get(i).scopeType;
                }

                // This runs before the third name is appended, so the third and later entries
                // contribute only the "等" marker.
                if (i == 2 && items.size() >= 3) {
                    builder.append("等");
                    break;
                }

                String fullName = null;
                // For type "1", an invalid contact falls back to the item's own scopeName, with
                // null becoming empty. Other types take the name from Contact.fromId without that
                // check.
                if ("1".equals(scopeType)) {
                    Contact contact = Contact.fromId(scopeId);
                    if (Contact.isValidContact(contact)) {
                        fullName = contact.getFullName();
                    } else {
                        fullName = StringUtils.nullToEmpty(items.get(i).scopeName);
                    }
                } else {
                    Contact contact = Contact.fromId(scopeId);
                    fullName = contact.getFullName();
                }
                builder.append(fullName);
                // The separator goes only after the first name and only when another entry
                // follows.
                if (i != items.size() - 1 && i < 1) {
                    builder.append("、");
                }
            }
        }
        return builder.toString();
    }

    /**
     * The target is the download's directory plus its name. If that file exists, a dialog offers a
     * numbered new name (positive button) or overwriting (negative button), and only those two
     * callbacks continue the download. Each path that goes ahead records the download, starts the
     * task, and opens the transfer list with "key_netdisk" and 1.
     */
    public static void downloadFile(final Context context, final DownloadFile downloadFile, final CommonFileModel model) {
        String fileName = downloadFile.getName();
        String dir = downloadFile.getTargetDir();
        final File file = new File(dir, fileName);
        if (file.exists()) {
            // The new name is fixed before the dialog opens, so the name shown in the text is the
            // one used after Rename.
            final String newFileName = uniqueFileName(downloadFile);
            MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
            builder.content(String.format(context.getString(R.string.download_redundant_name_hint), downloadFile.getTargetDir(), newFileName));
            builder.positiveText(context.getString(R.string.download_rename));
            builder.negativeText(context.getString(R.string.download_cover));
            builder.negativeColor(context.getResources().getColor(R.color.design_blue));
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    recordDownload(Account.getInstance().getUserId(), model);
                    // Renaming changes the shared DownloadFile, so the task and its toasts use the
                    // numbered name.
                    downloadFile.setName(newFileName);
                    startDownloadTask(context, downloadFile);
                    TransmissionListActivity.startActivity(context, "key_netdisk", 1);
                }
            });
            builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    recordDownload(Account.getInstance().getUserId(), model);
                    // The existing file is removed before the task starts, so the download writes
                    // to the original path.
                    file.delete();
                    startDownloadTask(context, downloadFile);
                    LocalFileManager.getInstance().existsFile(downloadFile.getPath(), downloadFile.getUrl(), downloadFile.getKey());
                    TransmissionListActivity.startActivity(context, "key_netdisk", 1);
                }
            });
            builder.build().show();
        } else {
            recordDownload(Account.getInstance().getUserId(), model);
            startDownloadTask(context, downloadFile);
            TransmissionListActivity.startActivity(context, "key_netdisk", 1);
        }
    }

    /**
     * Keeps list order. A RecentFileModel contributes its fileMetaDataDTO, a CommonFileModel is
     * added as is, and any other element is dropped; the list must not be null.
     */
    public static List<CommonFileModel> extractFileModels(List file) {
        List<CommonFileModel> res = new ArrayList<>();
        for (Object object : file) {
            if (object instanceof RecentFileModel) {
                res.add(((RecentFileModel) object).fileMetaDataDTO);
            } else if (object instanceof CommonFileModel) {
                res.add((CommonFileModel) object);
            }
        }
        return res;
    }

    /**
     * Builds a Chinese source line. With a full name, type "0" uses the 发给 form and other types
     * use the 来自 form, e.g. name F, scopes S and label L give "来自F回复S的L". Without a name, msgtype
     * 802 gives "来自" plus the scope names. Otherwise the result is "发给S的L" for type "0" and
     * "来自S的L" for any other type.
     */
    public static String buildSourceDescription(String fullName, String type, List<ScopeItem> items, String typeName, int msgtype) {
        String formatter = "";
        String what = "";
        if (!TextUtils.isEmpty(fullName)) {
            if (TextUtils.equals(type, "0")) {
                formatter = "%s回复%s%s的%s";
                what = "发给";
            } else {
                formatter = "%s%s回复%s的%s";
                what = "来自";
            }
            if (!TextUtils.isEmpty(formatter) && !TextUtils.isEmpty(what)) {
                return String.format(formatter, what, fullName, joinScopeNames(items), getTypeLabel(typeName));
            }
        } else {
            if (msgtype == 802) {
                return String.format("%s%s", "来自", joinScopeNames(items));
            } else {
                if (!TextUtils.isEmpty(type) && TextUtils.equals(type, "0")) {
                    formatter = "%s%s的%s";
                    what = "发给";
                } else {
                    formatter = "%s%s的%s";
                    what = "来自";
                }

                if (!TextUtils.isEmpty(formatter) && !TextUtils.isEmpty(what)) {
                    return String.format(formatter, what, joinScopeNames(items), getTypeLabel(typeName));
                }
            }
        }
        return "";
    }

    /**
     * Collects, in order, the url of each CommonFileModel that passes the same test as
     * isImageFile. Other element types are skipped.
     */
    public static List<String> getImageUrls(List models) {
        List<String> urls = new ArrayList<>();
        for (Object object : models) {
            if (object instanceof CommonFileModel) {
                CommonFileModel item = (CommonFileModel) object;
                String type = item.type;
                String fileName = item.name;
                if (TextUtils.isEmpty(type) && NetDiskFileUtils.isImageName(fileName)
                        || !TextUtils.isEmpty(type) && type.startsWith("image/")
                        || NetDiskFileUtils.isImageName(fileName)) {
                    urls.add(item.url);
                }
            }
        }
        return urls;
    }

    /**
     * Drops everything from the last dot on: "a.tar.gz" gives "a.tar", ".hidden" gives the empty
     * string, and a name with no dot is returned unchanged.
     */
    public static String stripExtension(String fileName) {
        String shortName = fileName;
        if (fileName.contains(".")) {
            shortName = fileName.substring(0, fileName.lastIndexOf("."));
        }
        return shortName;
    }

    /**
     * Sends a PUT to onlinedisk/putDownloadUser with the user id both as a request parameter and
     * in the JSON body, alongside the model's id and editable flag. An empty userId sends nothing.
     * A null model leaves id and editable at their defaults.
     */
    public static void recordDownload(final String userId, final CommonFileModel model) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        HashMap<String, String> params = new HashMap<>(2);
        PutDownloadUserParam putParam = new PutDownloadUserParam();
        if (model != null) {
            putParam.id = model.id;
            putParam.editable = model.editable;
        }
        if (!TextUtils.isEmpty(userId)) {
            putParam.userId = userId;
            params.put("userId", userId);
        }

        // The outcome is only logged in the callback; the caller gets nothing back and the user
        // sees no message.
        PelvaraRestClient.put("onlinedisk/putDownloadUser").params(params).body(Convert.toJson(putParam)).execute(new WbgResponseCallback<WbgResponse<Void>>() {
            @Override
            public void onError(String errorCode, String errorMessage) {
                PelvaraLog.error("NetDisk", "error count download times, status %s, error %s", errorCode, errorMessage);
            }

            @Override
            public void onSuccess(WbgResponse<Void> fileMetaDataDTOResponse) {
                PelvaraLog.info("NetDisk", "count download times success");
            }
        });
    }

    /**
     * True when the name has an image extension or the type starts with "image/". For example,
     * photo.PNG with type application/octet-stream counts as an image.
     */
    public static boolean isImageFile(CommonFileModel commonFileModel) {
        String type = commonFileModel.type;
        String fileName = commonFileModel.name;
        return (TextUtils.isEmpty(type) && NetDiskFileUtils.isImageName(fileName)
                || !TextUtils.isEmpty(type) && type.startsWith("image/")
                || NetDiskFileUtils.isImageName(fileName));
    }

    public static boolean isImageName(@Nullable String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }

        String suffix = null;
        // The suffix keeps its dot and is lowercased with the root locale. The list matches the
        // photo list in FileTools.getFileIcon.
        if (StringUtils.contains(fileName, ".")) {
            suffix = fileName.substring(fileName.lastIndexOf("."));
        }
        boolean isImage = false;
        if (!TextUtils.isEmpty(suffix)) {
            suffix = suffix.toLowerCase(Locale.ROOT);
            if (".jpg".equals(suffix) || ".png".equals(suffix) || ".gif".equals(suffix) ||
                    ".jpeg".equals(suffix) || ".tiff".equals(suffix) || ".swf".equals(suffix) ||
                    ".svg".equals(suffix)) {
                isImage = true;
            }
        }
        return isImage;
    }

    /*
     * 寻找一个新文件名
     */
    private static String uniqueFileName(DownloadFile downloadFile) {
        String fileName = downloadFile.getName();
        String dir = downloadFile.getTargetDir();
        fileName = stripExtension(fileName);
        String extension = FileUtils.getExtension(downloadFile.getName());
        // Tries (1), (2) and so on after the stripped name, ending each with
        // FileUtils.getExtension's result. It returns the first bare file name that does not exist
        // in the target directory.
        int i = 1;
        while (true) {
            File file = new File(dir, fileName + "(" + i + ")" + extension);
            if (!file.exists()) {
                fileName = file.getName();
                break;
            }
            i++;
        }
        return fileName;
    }

    private static void startDownloadTask(final Context context, final DownloadFile downloadFile) {
        // The empty action is sent before the download starts. The listener toasts the download's
        // current name on failure and on success, and ignores progress.
        DownloadNotificationService.sendEmptyAction(context);
        DownloadNotificationService.startDownload(context, downloadFile,
                new IDownloadListener() {
                    @Override
                    public void onDownloadFailure() {
                        App.showToast(
                                downloadFile.getName() + context.getString(R.string.download_failed));
                    }

                    @Override
                    public void onDownloadSuccess(File file) {
                        App.showToast(downloadFile.getName() + context.getString(
                                R.string.download_completed));
                    }

                    @Override
                    public void onDownloadProgressChange(double percentage) {

                    }
                });
    }

    /**
     * Sends a PUT to onlinedisk/putPreviewUser. Unlike recordDownload, it sets only the file id in
     * the body, and the user id goes only into the request parameters, left out when empty. An
     * empty fileId sends nothing, and the result is only logged.
     */
    public static void recordPreview(final String userId, final String fileId) {
        if (TextUtils.isEmpty(fileId)) {
            return;
        }

        HashMap<String, String> params = new HashMap<>(2);
        PutDownloadUserParam putParam = new PutDownloadUserParam();
        putParam.id = fileId;
        if (!TextUtils.isEmpty(userId)) {
            params.put("userId", userId);
        }

        PelvaraRestClient.put("onlinedisk/putPreviewUser").params(params).body(Convert.toJson(putParam))
                .execute(new WbgResponseCallback<WbgResponse<Void>>() {
                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        PelvaraLog.error("NetDisk", "error count look times, status %s, error %s", errorCode, errorMessage);
                    }

                    @Override
                    public void onSuccess(WbgResponse<Void> aVoid) {
                        PelvaraLog.info("NetDisk", "count look times success");
                    }
                });
    }
}
