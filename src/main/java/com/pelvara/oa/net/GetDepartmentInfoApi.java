/*
 * Fetches one organization unit by id with a GET to organizations/<id> on the OA server. When the
 * reply's data field is non-empty, it is parsed by JsonUtils and turned into a
 * GetDepartmentInfoData through that type's builder, which also receives the enclosing API's
 * context.
 */
package com.pelvara.oa.net;

import android.text.TextUtils;

import com.pelvara.oa.model.GetDepartmentInfoData;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.pelvara.oa.util.JsonUtils;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDepartmentInfoApi extends PelvaraServerAPI {
    private static final String RELATIVE_URL = "organizations/%s";

    public GetDepartmentInfoApi(String departmentId) {
        // The id fills %s, so id 8 gives organizations/8.
        super(String.format(RELATIVE_URL,departmentId));
    }

    @Override
    public RequestParams getRequestParams() {
        // Returns the base parameters unchanged; the id travels only in the path.
        return super.getRequestParams();
    }

    @Override
    public String getPostString() {
        JSONObject json = new JSONObject();
        return json.toString();
    }

    @Override
    public GetDepartmentInfoApiResponse parseResponse(JSONObject content) {
        GetDepartmentInfoApiResponse departmentInfoAPIResponse = null;
        try {
            departmentInfoAPIResponse = new GetDepartmentInfoApiResponse(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return departmentInfoAPIResponse;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }

    @Override
    protected int getHttpUrlType() {
        return HTTP_URL_TYPE_OA;
    }

    public class GetDepartmentInfoApiResponse extends BasicResponse {
        public GetDepartmentInfoData getDepartmentInfoData;

        public GetDepartmentInfoApiResponse(JSONObject content) throws JSONException {
            super(content);
            String dataStr = "";
            // Null content or absent data keeps dataStr empty, so getDepartmentInfoData stays null
            // and callers must check it.
            if (content != null && content.has("data")) {
                dataStr = content.getString("data");
            }

            if (!TextUtils.isEmpty(dataStr)) {
                // Reads mContext from the outer API, so this response is always built from a
                // GetDepartmentInfoApi instance.
                getDepartmentInfoData = GetDepartmentInfoData.builder(GetDepartmentInfoApi.this.mContext, JsonUtils.parse(dataStr));
            }
        }
    }
}
