/*
 * Deletes one receivable record by POST to a path that holds its id, for example
 * "contract/record/15/delete". The answer is read as a plain BasicResponse, or null when it cannot
 * be read.
 */
package com.pelvara.oa.crm.api;

import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deletes a receivable record, e.g. "contract/record/15/delete"; the id is only in the path.
 */
public class DeleteReceivableRecordApi extends PelvaraServerAPI {
    private static final String RELATIVE_URL = "contract/record/%s/delete";

    public DeleteReceivableRecordApi(long id) {
        super(String.format(RELATIVE_URL, id));
    }

    @Override
    protected String getPostString() {
        // The body is empty because the path already names the record.
        return "";
    }

    @Override
    protected BasicResponse parseResponse(JSONObject json) {
        try {
            return new BasicResponse(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }
}
