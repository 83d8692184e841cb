/*
 * Describes a DELETE call on the OA server that removes one department, addressed as
 * organizations/<departmentId>. The reply is wrapped in a BasicResponse subclass with no extra
 * fields.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteDepartmentApi extends PelvaraServerAPI {

    private static final String RELATIVE_URL = "organizations/%s" ;


    public DeleteDepartmentApi(String departmentId) {
        // String.format replaces %s with departmentId; a null id yields the path
        // organizations/null.
        super(String.format(RELATIVE_URL, departmentId));
    }
    @Override
    protected int getHttpUrlType() {
        return HTTP_URL_TYPE_OA;
    }

    @Override
    public RequestParams getRequestParams() {
        return super.getRequestParams();
    }

    @Override
    public String getPostString() {
        // The body is always an empty JSON object, serialized as {}.
        JSONObject postJson = new JSONObject();
        return postJson.toString();
    }

    @Override
    public DeleteDepartmentResponse parseResponse(JSONObject jsonData) {
        // A JSONException from the response constructor is printed and null is returned, so
        // callers must handle a null result.
        try {
            return new DeleteDepartmentResponse(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_DELETE;
    }

    public class DeleteDepartmentResponse extends BasicResponse {

        public DeleteDepartmentResponse(JSONObject jsonData) throws JSONException {
            super(jsonData);
        }
    }
}
