/*
 * Takes a photo with the device camera when the page asks, uploads a compressed copy and returns
 * the uploaded file's details to JavaScript. handle stores the callback with pushCallback, and
 * whichever path ends the request pops it: the permission result on denial, or the upload
 * callbacks started from onActivityResult. takePicture either opens the camera or first asks for
 * the camera permission, and onRequestPermissionsResult calls it again once the permission is
 * granted.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import bolts.Task;

import com.pelvara.app.oa.file.model.QiniuFile;
import com.pelvara.app.oa.file.upload.UploadMangerUtils;
import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.app.oa.hybrid.bridge.NativeResponse;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.file.utils.PhotoUtils;
import com.lanritor.hybrid.JsHandler;

import java.util.concurrent.Callable;

import org.json.JSONObject;

@JsHandler
public class CameraHandler extends BaseHandler<JSONObject> {

    public CameraHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    /**
     * Pops the waiting callback and answers it, reporting a null file as "upload failed!". If no
     * callback is waiting, the result is dropped.
     */
    private void buildResponse(QiniuFile qiniuFile) {
        JSCallback callback = popCallback();
        if (callback == null) {
            return;
        }
        if (qiniuFile == null) {
            callback.onResult(NativeResponse.withMessage("upload failed!"));
            return;
        }

        JSONObject object = new JSONObject();
        JsonHelp.put(object, "createAt", qiniuFile.createAt);
        JsonHelp.put(object, "url", qiniuFile.url);
        JsonHelp.put(object, "id", qiniuFile.id);
        JsonHelp.put(object, "key", qiniuFile.key);
        JsonHelp.put(object, "height", qiniuFile.height);
        JsonHelp.put(object, "width", qiniuFile.width);
        JsonHelp.put(object, "length", qiniuFile.length);
        JsonHelp.put(object, "type", qiniuFile.type);
        JsonHelp.put(object, "name", qiniuFile.name);
        callback.onResult(NativeResponse.withData(object));
    }

    private void takePicture() {
        if (Utils.hasPermission(mActivity, Manifest.permission.CAMERA)) {
            // Opens the camera from the fragment, so the photo result comes back through
            // onActivityResult.
            PhotoUtils.openCameraFromFragment(mFragment);
        } else {
            // The request stays pending, and onRequestPermissionsResult continues it.
            mFragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, RC_PERMISSION_CAMERA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This handler ignores results with request code 1.
        if (1 == requestCode) {
            return;
        }
        // Only RESULT_OK is handled; other result codes send nothing to the page.
        if (Activity.RESULT_OK == resultCode) {
            //获取到文件路径
            Uri uri;
            String photoPath;
            // The path comes from the result intent's data URI when there is one, and otherwise
            // from the pending photo that PhotoUtils keeps.
            if (data != null && (uri = data.getData()) != null) {
                photoPath = PhotoUtils.ensureLocalPath(mActivity, uri.toString());
            } else {
                photoPath = null;
            }
            if (TextUtils.isEmpty(photoPath)) {
                photoPath = PhotoUtils.copyPendingPhoto(mActivity);
            }
            // If no path is found, nothing is uploaded and no answer is sent.
            if (!TextUtils.isEmpty(photoPath)) {
                final String picPath = photoPath;
                // Compression and upload start on a background thread through Bolts, off the
                // thread that delivered the activity result.
                Task.callInBackground(new Callable<Void>() {
                    @Override
                    public Void call() {
                        UploadMangerUtils.uploadFile(PhotoUtils.compressImage(picPath), new UploadMangerUtils.CompleteCallback() {

                            @Override
                            public void onComplete(@Nullable QiniuFile qiniuFile) {
                                buildResponse(qiniuFile);
                            }

                            @Override
                            public void onError() {
                                popCallback().onResult(NativeResponse.withMessage("upload failed!"));
                            }
                        });
                        return null;
                    }
                });
            }
            // Cleared after each RESULT_OK, so a later capture does not reuse this photo.
            PhotoUtils.pendingPhotoPath = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == RC_PERMISSION_CAMERA) {
            // An empty grantResults array counts as denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePicture();
            } else {
                Toast.makeText(mActivity, "权限被禁止，无法拍照", Toast.LENGTH_SHORT).show();
                popCallback().onResult(NativeResponse.empty());
            }
        }
    }

    @Override
    public void handle(WBGWebView view, JSONObject data, JSCallback callback, String action) {
        // The callback is pushed before takePicture because the answer comes later, from the
        // permission result or the activity result.
        pushCallback(callback);
        takePicture();
    }
}
