/*
 * Submits user feedback by POSTing content and type to feedback. Both values are written twice, as
 * RequestParams entries and as a JSON body. The reply is wrapped in a BasicResponse subclass with
 * no extra fields, and which of the two forms reaches the server depends on PelvaraServerAPI.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/*意见反馈*/
public class FeedBackApi extends PelvaraServerAPI {

    private static final String RELATIVE_URL = "feedback";
    private String mContent;
    private String type;

    public FeedBackApi(String content, String type) {
        super(RELATIVE_URL);
        this.mContent = content;
        this.type = type;
    }

    @Override
    public RequestParams getRequestParams() {
        // Starts from the base parameters, so any values PelvaraServerAPI adds are kept alongside
        // content and type.
        RequestParams params = super.getRequestParams();
        params.put("content", mContent);
        params.put("type", type);
        return params;
    }

    @Override
    public String getPostString() {
        JSONObject postJson = new JSONObject();
        try {
            postJson.put("content", mContent);
            postJson.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postJson.toString();
    }

    @Override
    public FeedBackAPIResponse parseResponse(JSONObject jsonData) {
        // On a JSONException the stack trace is printed and null is returned.
        try {
            return new FeedBackAPIResponse(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }

    public class FeedBackAPIResponse extends BasicResponse {

        public FeedBackAPIResponse(JSONObject jsonData) throws JSONException {
            super(jsonData);
        }
    }
}
