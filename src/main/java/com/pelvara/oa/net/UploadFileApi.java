/*
 * Uploads an image read from a file path to "files/uploader" with the image POST type on the OA
 * URL type, optionally with watermark details. getRequestParams decodes the path, re-saves the
 * pixels as a JPEG, records width, height and the saved file's byte length on the instance, and
 * attaches the file. parseResponse then builds UploadFileAPIResponse, which copies those three
 * values onto the parsed CodeStatePic, so getRequestParams must run first or the copied values
 * stay 0.
 */
package com.pelvara.oa.net;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.pelvara.oa.util.BitmapFileUtils;
import com.pelvara.oa.util.CameraPhotoUtils;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传文件/图片
 */
public class UploadFileApi extends PelvaraServerAPI {
    private String filePath;
    public long length;
    public int width;
    public int height;

    public UploadFileApi(String filePath) {
        super(String.format(FILE_UPLOAD_ACTION));
        this.filePath = filePath;
    }

    // 用于图片水印
    private boolean watermark;
    private String locationShot;

    /**
     * Only this constructor enables watermarking; with the one-argument constructor watermark
     * stays false and locationShot null.
     */
    public UploadFileApi(String filePath, boolean watermark, String locationShot) {
        super(String.format(FILE_UPLOAD_ACTION));
        this.filePath = filePath;
        this.watermark = watermark;
        this.locationShot = locationShot;
    }

    /**
     * 上传文件url
     */
    public static final String FILE_UPLOAD_ACTION = "files/uploader";

    /**
     * 复写getRequestParams
     */
    @Override
    public RequestParams getRequestParams() {

        RequestParams params = super.getRequestParams();
        // An empty or null path, or a file that decodeBitmap returns null for, leaves params
        // without an image and width, height and length at 0.
        if (!TextUtils.isEmpty(filePath)) {
            try {
                Bitmap bitmap = CameraPhotoUtils.decodeBitmap(filePath);
                if (bitmap != null) {
                    width = bitmap.getWidth();
                    height = bitmap.getHeight();
                    File file = BitmapFileUtils.saveToFile(bitmap);
                    // length is the byte size of the re-encoded JPEG, not of the file at filePath.
                    length = file.length();
                    // recycle
                    if (!bitmap.isRecycled()) {
                        // The bitmap is recycled only after saveToFile has written it, since its
                        // pixels are no longer needed; recycling earlier would leave nothing to
                        // save.
                        bitmap.recycle();
                    }
                    params.put("image", file, "image/jpeg");
                    if (watermark) {
                        // Watermark fields describe the original file: its name, the current
                        // user's full name, and its last-modified time in milliseconds as text.
                        // File.lastModified gives 0 for a missing file, so shotTime would then be
                        // "0".
                        File sourceFile = new File(filePath);
                        params.put("filename", sourceFile.getName());
                        params.put("userName", YXUser.currentUser(PelvaraOAApplication.getInstance()).getFullname());
                        params.put("shotTime", "" + sourceFile.lastModified());
                        params.put("locationShot", locationShot);
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return params;
    }

    @Override
    public String getPostString() {
        JSONObject jo = new JSONObject();
        return jo.toString();
    }

    @Override
    public UploadFileAPIResponse parseResponse(JSONObject jo) {
        UploadFileAPIResponse resp = null;
        try {
            resp = new UploadFileAPIResponse(this, jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resp;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST_IMAGE;
    }

    @Override
    protected int getHttpUrlType() {
        return HTTP_URL_TYPE_OA;
    }

    public static class UploadFileAPIResponse extends BasicResponse {
        final UploadFileApi outerApi;

        public UploadFileAPIResponse(UploadFileApi api, JSONObject jo) throws JSONException {
            super(jo);
            outerApi = api;
            String data = "";
            if (jo != null && jo.has("data")) {
                data = jo.getString("data");
            }

            // A missing or empty "data" leaves codeStatePic null. Otherwise the size values
            // recorded by getRequestParams replace those in the parsed object.
            if (!TextUtils.isEmpty(data)) {
                codeStatePic = outerApi.mGson.fromJson(data, CodeStatePic.class);
                codeStatePic.width = api.width;
                codeStatePic.height = api.height;
                codeStatePic.length = api.length;
            }
        }

        public CodeStatePic codeStatePic;

        public static class CodeStatePic {
            final UploadFileAPIResponse response;

            public CodeStatePic(UploadFileAPIResponse response) {
                this.response = response;
            }

            public String id;
            public String fileType;
            public String imageUrl;
            public String fileDescription;
            public int width;//自己计算
            public int height;//自己计算
            public long length;// 图片大小 bytes
        }

    }

}
