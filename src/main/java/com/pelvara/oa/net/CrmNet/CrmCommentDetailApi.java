/*
 * Fetches one follow-up comment with a GET. The id is put into the URL template to form the path,
 * and the JSON answer goes to CrmCommentDetailApi$GetCommentDetailByObjectId for parsing.
 */
package com.pelvara.oa.net.CrmNet;

import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class CrmCommentDetailApi extends PelvaraServerAPI {
    private static final String RELATIVE_URL = "followup/%s";
    private String objectId;

    public CrmCommentDetailApi(String commentId) {
        // An id of "42" gives the path "followup/42"; a null id would format as "followup/null".
        super(String.format(RELATIVE_URL, commentId));
        this.objectId = commentId;
    }

    @Override
    protected String getPostString() {
        JSONObject jsonObject = new JSONObject();
        try {
            // String.valueOf turns a null id into the text "null", so the objectId key is always
            // written.
            jsonObject.put("objectId", String.valueOf(objectId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    protected CrmCommentDetailApi$GetCommentDetailByObjectId parseResponse(JSONObject response) {
        // Returns null when parsing throws JSONException.
        CrmCommentDetailApi$GetCommentDetailByObjectId res = null;
        try {
            res = new CrmCommentDetailApi$GetCommentDetailByObjectId(this, response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }



}
