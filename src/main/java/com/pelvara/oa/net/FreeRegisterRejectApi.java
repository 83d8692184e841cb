/*
 * Posts a rejection of one pending application to user/reject, with the application id and the
 * approver id in a JSON body. The base class sends getPostString as the POST body and passes the
 * reply to parseResponse, which keeps the raw reply JSON for the caller.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.log.AppLogger;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 拒绝
 */

public class FreeRegisterRejectApi extends PelvaraServerAPI {
    private static final String RELATIVE_URL = "user/reject";
    private String mApplyId;
    private String mApproveId;

    public FreeRegisterRejectApi(String applyId,String approveId) {
        super(String.format(RELATIVE_URL));
        mApplyId = applyId;
        mApproveId = approveId;
    }

    @Override
    public String getPostString() {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put removes a key when given null, so a null id leaves that field out of
            // the body.
            json.put("id", mApplyId);
            json.put("approverId",mApproveId);
            AppLogger.d("jdoe","sss=" + json.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public FreeRegisterRejectAPIResponse parseResponse(JSONObject content) {
        // If building the response throws JSONException, the trace is printed and null is
        // returned.
        FreeRegisterRejectAPIResponse resp = null;
        try {
            resp = new FreeRegisterRejectAPIResponse(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resp;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }

    /**
     * @desc 返回
     */

    public class FreeRegisterRejectAPIResponse extends BasicResponse {

        public JSONObject mJsonObj;

        public FreeRegisterRejectAPIResponse(JSONObject content) throws JSONException {
            super(content);
            this.mJsonObj = content;
        }
    }
}
