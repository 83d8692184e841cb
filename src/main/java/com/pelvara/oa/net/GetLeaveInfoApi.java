/*
 * Loads one leave request by ID with a GET to the OA URL type. It then copies the fields of the
 * reply's "data" object one by one into a LeaveDetail. The response keeps the whole raw JSON in
 * mJsonObj as well as the parsed LeaveDetail. Callers can read fields that LeaveDetail does not
 * map from mJsonObj.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.model.LeaveDetail;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.pelvara.oa.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLeaveInfoApi extends PelvaraServerAPI {

    private final static String RELATIVE_URL = "leave/%s";

    public GetLeaveInfoApi(final String leaveID) {
        super(String.format(RELATIVE_URL, leaveID));
    }

    @Override
    public GetLeaveInfoApiResponse parseResponse(JSONObject jsonObject) {
        GetLeaveInfoApiResponse response = null;
        try {
            response = new GetLeaveInfoApiResponse(jsonObject);
        } catch (JSONException exp) {
            exp.printStackTrace();
        }

        return response;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }

    @Override
    protected int getHttpUrlType() {
        return HTTP_URL_TYPE_OA;
    }

    public class GetLeaveInfoApiResponse extends BasicResponse {

        public LeaveDetail leaveDetail;
        /**
         * This holds the complete reply, including the envelope around "data", so callers can
         * reach keys that are not copied below.
         */
        public JSONObject mJsonObj;

        public GetLeaveInfoApiResponse(JSONObject jsonObject) throws JSONException {
            super(jsonObject);

            this.mJsonObj = jsonObject;

            JSONObject jsonObj = null;
            // If "data" is missing, leaveDetail stays null. If "data" is not an object,
            // getJSONObject throws and parseResponse returns null.
            if (jsonObject != null && jsonObject.has("data")) {
                jsonObj = jsonObject.getJSONObject("data");
            }

            if (jsonObj != null) {
                // Each LeaveDetail field is filled with JsonUtils.getString under a key of the
                // same name. Numeric-looking values such as days and likeCount are stored as
                // strings. A new field needs both a LeaveDetail member and a line here.
                leaveDetail = new LeaveDetail();
                leaveDetail.id = JsonUtils.getString(jsonObj, "id");
                leaveDetail.createdById = JsonUtils.getString(jsonObj, "createdById");
                leaveDetail.createdAt = JsonUtils.getString(jsonObj, "createdAt");
                leaveDetail.title = JsonUtils.getString(jsonObj, "title");
                leaveDetail.content = JsonUtils.getString(jsonObj, "content");
                leaveDetail.type = JsonUtils.getString(jsonObj, "type");
                leaveDetail.days = JsonUtils.getString(jsonObj, "days");
                leaveDetail.status = JsonUtils.getString(jsonObj, "status");
                leaveDetail.currentStep = JsonUtils.getString(jsonObj, "currentStep");
                leaveDetail.commentCount = JsonUtils.getString(jsonObj, "commentCount");
                leaveDetail.likeCount = JsonUtils.getString(jsonObj, "likeCount");
                leaveDetail.startDate = JsonUtils.getString(jsonObj, "startDate");
                leaveDetail.startHalf = JsonUtils.getString(jsonObj, "startHalf");
                leaveDetail.endDate = JsonUtils.getString(jsonObj, "endDate");
                leaveDetail.endHalf = JsonUtils.getString(jsonObj, "endHalf");
                leaveDetail.reviews = JsonUtils.getString(jsonObj, "reviews");
                leaveDetail.createdBy = JsonUtils.getString(jsonObj, "createdBy");
                leaveDetail.notified = JsonUtils.getString(jsonObj, "notified");
            }
        }
    }
}
