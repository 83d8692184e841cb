/*
 * Lets a page pick photos from the device album, uploads them, and returns descriptions of the
 * uploaded files. handle stores the callback and opens the album, first requesting storage
 * permission if it is missing. The permission and activity results arrive later through the bridge
 * and continue the flow. Picked paths are compressed and uploaded through a queue behind a
 * progress dialog, and the successful uploads return under an images array.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import com.pelvara.app.oa.file.model.QiniuFile;
import com.pelvara.app.oa.file.upload.UploadMangerUtils;
import com.pelvara.app.oa.hybrid.HybridUtils;
import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.app.oa.hybrid.bridge.NativeResponse;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.LocalFileWrapper;
import com.lanritor.file.utils.PhotoUtils;
import com.lanritor.hybrid.JsHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@JsHandler
public class AlbumHandler extends BaseHandler<AlbumHandler.Params> {

    class Params {
        int count;
    }

    private static final String UPLOAD_IMAGES_TAG = "_upload_attachments_tag_";
    /**
     * Remaining picture allowance for the current request; handle sets it, and pickPicture reads
     * it again when it reruns after permission is granted.
     */
    private int count = 0;

    public AlbumHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    /**
     * Every successful item is cast to QiniuFile, so the upload queue must produce that type; the
     * failed list is not reported to the page.
     */
    private void buildResponse(List<CommonFileModel> successed) {
        JSCallback callback = popCallback();
        if (callback == null) return;
        JSONArray jsonArray = new JSONArray();
        for (CommonFileModel commonFileModel : successed) {
            QiniuFile qiniuFile = (QiniuFile) commonFileModel;
            JSONObject jsonObject = new JSONObject();
            JsonHelp.put(jsonObject, "createAt", qiniuFile.createAt);
            JsonHelp.put(jsonObject, "url", qiniuFile.url);
            JsonHelp.put(jsonObject, "id", qiniuFile.id);
            JsonHelp.put(jsonObject, "key", qiniuFile.key);
            JsonHelp.put(jsonObject, "height", qiniuFile.height);
            JsonHelp.put(jsonObject, "width", qiniuFile.width);
            JsonHelp.put(jsonObject, "length", qiniuFile.length);
            JsonHelp.put(jsonObject, "type", qiniuFile.type);
            JsonHelp.put(jsonObject, "name", qiniuFile.name);
            JsonHelp.append(jsonArray, jsonObject);
        }
        JSONObject result = new JSONObject();
        JsonHelp.put(result, "images", jsonArray);
        callback.invoke(NativeResponse.withData(result));

    }

    private void pickPicture() {
        if (Utils.hasPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            PhotoUtils.openAlbumFromFragment(mFragment, count);
        } else {
            // The grant arrives through onRequestPermissionsResult, which the bridge forwards only
            // while this handler still holds the pushed callback.
            mFragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, RC_PERMISSION_READ_STORAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 3: request code of the photo picker
        if (Activity.RESULT_OK == resultCode && 3 == requestCode) {
            // On success the picked paths come from the pathList extra. Any other result code or
            // request code forwarded by the bridge answers the waiting callback with an empty
            // response.
            ArrayList<String> paths = data.getStringArrayListExtra("pathList");
            doSomething(paths);
        } else {
            popCallback().invoke(NativeResponse.empty());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A denied or empty grant shows a toast and answers with an empty response, so the page is
        // not left waiting.
        if (requestCode == RC_PERMISSION_READ_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickPicture();
            } else {
                App.showToast("权限被禁止，无法拍照");
                popCallback().invoke(NativeResponse.empty());
            }
        }
    }

    @Override
    public void handle(WBGWebView webView, Params params, JSCallback callback, String tag) {
        // at most 8 pictures can be picked in total
        count = 8 - params.count;
        // The allowance is 8 minus the pictures the page already has, and out-of-range values
        // become 0: params.count 3 gives 5, 0 gives 8 and so becomes 0, and 10 gives -2 and so
        // becomes 0.
        count = (count < 0 || count >= 8) ? 0 : count;

        // The callback must be stored before pickPicture, because the result methods pop it and
        // the bridge skips handlers with nothing pending.
        pushCallback(callback);
        pickPicture();
    }

    private void doSomething(List<String> paths) {
        if (null == paths || paths.isEmpty()) {
            popCallback().invoke(NativeResponse.empty());
            return;
        }
        List<CommonFileModel> list = new ArrayList<>();
        for (String path : paths) {
            list.add(new LocalFileWrapper(path));

        }
        // The queue wraps each picked path as a local file under a fixed tag; the map, complete
        // and progress actions are attached before start() runs at the end.
        final UploadMangerUtils.IUploadQueue imagesQueue = UploadMangerUtils.UploadQueue.create(UPLOAD_IMAGES_TAG, list);
        final ProgressDialog dialog = HybridUtils.createProgressDialog(mActivity);
        dialog.setMessage("上传图片中...");
        dialog.setProgress(0);
        dialog.show();

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                imagesQueue.stop();
            }
        });

        imagesQueue.setMapAction(new UploadMangerUtils.MapAction<String, File>() {
            @Override
            public File map(String item) {
                return PhotoUtils.compressToFile(item);
            }

        });
        imagesQueue.setCompleteAction(new UploadMangerUtils.CompleteAction() {

            @Override
            public void onComplete(@NonNull List<CommonFileModel> successed, @NonNull List<CommonFileModel> failed) {
                dialog.dismiss();
                buildResponse(successed);
            }
        });

        imagesQueue.setProgressAction(new UploadMangerUtils.ProgressAction() {

            @Override
            public void onPercent(File item, int index, int max, double percent) {
                // index is zero-based, so index 1, max 4 and percent 0.5 show [2/4] with progress
                // 50.
                dialog.setMessage(String.format("上传图片中...\n[%d/%d]", index + 1, max));
                dialog.setProgress((int) (percent * 100));
            }

        });
        imagesQueue.start();
    }

}
