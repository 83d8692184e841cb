/*
 * Uploads an in-memory Bitmap as a JPEG file to "files/uploader" with the image POST type on the
 * OA URL type. getRequestParams records the bitmap's size, writes it to a file and attaches that
 * file. parseResponse then builds UploadFileAPIResponse, which copies the recorded size into the
 * parsed result, so getRequestParams must run first or width and height stay 0.
 */
package com.pelvara.oa.net;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.pelvara.oa.util.BitmapFileUtils;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadBitmapApi extends PelvaraServerAPI {
    public int width;
    public int height;
    private Bitmap bitmap;

    public UploadBitmapApi(Bitmap bitmap) {
        // FILE_UPLOAD_ACTION has no format specifiers, so String.format returns it unchanged.
        super(String.format(FILE_UPLOAD_ACTION));
        this.bitmap = bitmap;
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

        try {
            // Size is taken before the bitmap reference is cleared. Because the instance then
            // holds no bitmap, it can build its parameters only once, and a second call
            // dereferences null.
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            File file = BitmapFileUtils.saveToFile(bitmap);
            bitmap = null;
            // If saveToFile throws FileNotFoundException, the parameters come back without an
            // "image" part while width and height are already set.
            params.put("image", file,"image/jpeg");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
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
        final UploadBitmapApi outerApi;

        public UploadFileAPIResponse(UploadBitmapApi api, JSONObject jo) throws JSONException {
            super(jo);
            outerApi = api;
            String data = "";
            if (jo != null && jo.has("data")) {
                data = jo.getString("data");
            }

            // A reply without "data", or with an empty value, leaves codeStatePic null. Otherwise
            // mGson maps the data text, and the request's size replaces any width or height it
            // held; a 640x480 bitmap yields 640 and 480.
            if (!TextUtils.isEmpty(data)) {
                codeStatePic = outerApi.mGson.fromJson(data, CodeStatePic.class);
                codeStatePic.width = api.width;
                codeStatePic.height = api.height;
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
        }

    }

}
