/*
 * Builds a PUT with a JSON body to leave/id that approves or rejects a leave request at a given
 * step with a comment. The reply is wrapped in ApproveRejectApi$ApproveRejectApiResponse.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class ApproveRejectApi extends PelvaraServerAPI {
    /**
     * Values for the action argument: "0" approves and "1" rejects. They are sent unchanged as the
     * action field.
     */
    public static final String ACTION_TYPE_APPROVE = "0";
    public static final String ACTION_TYPE_REJECT = "1";
    private static final String RELATIVE_URL = "leave/%s";
    private String mAction;
    private String mStep;
    private String mContent;


    public ApproveRejectApi(String id, String action, String step, String content) {
        // id "15" gives the path "leave/15".
        super(String.format(RELATIVE_URL, id));
        this.mAction = action;
        this.mStep = step;
        this.mContent = content;
    }

    @Override
    public String getPostString() {
        JSONObject object = new JSONObject();
        try {
            // All three values go out as strings, so action "1", step "2" and content "late"
            // appear under those keys as text.
            object.put("action", mAction);
            object.put("step", mStep);
            object.put("content", mContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    public ApproveRejectApi$ApproveRejectApiResponse parseResponse(JSONObject jsonObject) {
        ApproveRejectApi$ApproveRejectApiResponse response = null;
        try {
            response = new ApproveRejectApi$ApproveRejectApiResponse(this, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_PUT_JSON;
    }
}
