/*
 * POST to mail/addInfo whose body is a JSON string built by the caller. The reply becomes a
 * PostMailInfoAPIResponse, or null when its constructor throws JSONException.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交发送邮件内容至服务器
 */
public class PostMailInfoAPI extends PelvaraServerAPI {

    private final static String RELATIVE_URL = "mail/addInfo";
    private String mJsonStr;

    public PostMailInfoAPI(String jsonStr) {
        super(RELATIVE_URL);
        this.mJsonStr = jsonStr;
    }

    @Override
    public String getPostString() {
        // The caller's string is returned unchanged, null included, with no parsing or checking.
        return mJsonStr;
    }

    @Override
    public PostMailInfoAPIResponse parseResponse(JSONObject response) {
        PostMailInfoAPIResponse apiResponse = null;
        try {
            apiResponse = new PostMailInfoAPIResponse(this, response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return apiResponse;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }
}
