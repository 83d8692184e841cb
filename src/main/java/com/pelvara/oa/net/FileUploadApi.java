/*
 * Uploads one local file as a multipart POST to the files/uploader action on the OA server. The
 * base class drives the request: it asks this class for its request parameters, where the file
 * part is added, and for its request and URL types. It then hands the reply JSON to parseResponse,
 * and the reply's data field is mapped by Gson into a CodeStatePic that describes the stored file.
 */
package com.pelvara.oa.net;

import android.text.TextUtils;

import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUploadApi extends PelvaraServerAPI {

    public static final String FILE_UPLOAD_ACTION = "files/uploader";
    private String filePath;
    public int width;
    public int height;
    public long length;

    public FileUploadApi(String fPath) {
        // The action has no format specifiers, so String.format returns it unchanged.
        super(String.format(FILE_UPLOAD_ACTION));
        this.filePath = fPath;
    }

    @Override
    public RequestParams getRequestParams() {
        RequestParams params = super.getRequestParams();

        // An empty or null path sends only the base parameters with no file part. A path that
        // cannot be opened is caught below and gives the same result.
        if (!TextUtils.isEmpty(filePath)) {
            try {
                params.put("image", new File(filePath), "audio/mpeg3");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return params;
    }

    @Override
    public String getPostString() {
        JSONObject json = new JSONObject();
        return json.toString();
    }

    @Override
    public FileUploadAPIResponse parseResponse(JSONObject content) {
        // If building the response throws JSONException, the stack trace is printed and callers
        // get null, so they must check for it.
        FileUploadAPIResponse resp = null;
        try {
            resp = new FileUploadAPIResponse(content);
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

    public class FileUploadAPIResponse extends BasicResponse {

        public CodeStatePic codeStatePic;

        public FileUploadAPIResponse(JSONObject content) throws JSONException {
            super(content);
            String dataStr = "";
            // When data is absent or empty, codeStatePic stays null.
            if (content != null) {
                if (content.has("data")) {
                    dataStr = content.getString("data");
                }
            }
            if (!TextUtils.isEmpty(dataStr)) {
                // Uses the enclosing API's Gson instance, so this inner response needs the
                // FileUploadApi object it was created from.
                codeStatePic = FileUploadApi.this.mGson.fromJson(dataStr, CodeStatePic.class);
            }
        }

        public class CodeStatePic {

            public String fileType;
            public String id;
            public String fileDescription;
            public String url;
            public String length;
        }
    }
}
