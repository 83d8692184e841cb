/*
 * POSTs a leave request to the OA server as one flat JSON object. The object holds the content,
 * type, start and end dates with their half-day markers, the day count and the approver ids. Every
 * value is kept as a string and passed through unchanged, and no date or day-count check happens
 * here. The response wrapper only applies the base parse, and a JSON error during parsing gives a
 * null response.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateLeaveApi extends PelvaraServerAPI {
    private static final String RELATIVE_URL = "leave";
    private String content;
    private String type;
    private String startDate;
    private String startHalf;
    private String endtDate;
    private String endHalf;
    private String days;
    private ArrayList<String> principalIds;
    /**
     * 新建请假
     * @param content 内容
     * @param type    类型
     * @param startDate 开始时间
     * @param startHalf 开始时间类型
     * @param endtDate  结束时间
     * @param endHalf   结束时间类型
     * @param days    天数
     * @param principalIds 审批人
     */
    public CreateLeaveApi(String content, String type,String startDate,String  startHalf,String  endtDate,String  endHalf,String  days, ArrayList<String> principalIds) {
        super(RELATIVE_URL);
        this.content = content;
        this.type = type;
        this.startDate = startDate;
        this.startHalf = startHalf;
        this.endtDate = endtDate;
        this.endHalf = endHalf;
        this.days = days;
        this.principalIds = principalIds;
    }

    @Override
    public RequestParams getRequestParams() {
        return super.getRequestParams();
    }

    @Override
    public String getPostString() {
        JSONObject jsonObject = new JSONObject();
        try {
            // A null value passed to put removes that key, so any null constructor argument is
            // simply missing from the body.
            jsonObject.put("content",content);
            jsonObject.put("type",type);
            jsonObject.put("startDate",startDate);
            jsonObject.put("startHalf",startHalf);
            // The endtDate field is sent under the key "endDate".
            jsonObject.put("endDate",endtDate);
            jsonObject.put("endHalf",endHalf);
            jsonObject.put("days",days);
            JSONArray array = new JSONArray();
            // With null principalIds the body goes out with no "principalIds" key at all, whereas
            // an empty list sends "principalIds": [].
            if (principalIds == null) {
                return jsonObject.toString();
            }
            for (String id : principalIds) {
                array.put(id);
            }
            jsonObject.put("principalIds",array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public CreateLeaveApiResponse parseResponse(JSONObject jsonObject) {
        CreateLeaveApiResponse response = null;
        try {
            response = new CreateLeaveApiResponse(this, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }

    @Override
    protected int getHttpUrlType() {
        return HTTP_URL_TYPE_OA;
    }

    public static class CreateLeaveApiResponse extends BasicResponse {

        final CreateLeaveApi parentApi;

        public CreateLeaveApiResponse(
                CreateLeaveApi parentApi, JSONObject jsonObject)
                throws JSONException {
            super(jsonObject);
            this.parentApi = parentApi;
        }

    }
}
