package com.pelvara.oa.net;

import android.util.Log;

import com.pelvara.oa.model.ScheduleData;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists schedules in a time range. The bounds go out both as query parameters and in a JSON body,
 * in the same form.
 */
public class ScheduleListApi extends PelvaraServerAPI {

    private static final String RELATIVE_URL = "schedule";

    private String mStartTimeStr;
    private String mEndTimeStr;

    public ScheduleListApi(long startTime,
                           long endTime) {

        super(RELATIVE_URL);

        // A zero or negative bound becomes an empty string instead of being dropped, so the key is
        // still sent. For example, startTime 0 sends startAt="", and 1400000000000 sends
        // "1400000000000".
        if (startTime > 0)
            mStartTimeStr = String.valueOf(startTime);
        else
            mStartTimeStr = "";

        if (endTime > 0)
            mEndTimeStr = String.valueOf(endTime);
        else
            mEndTimeStr = "";

    }


    @Override
    public RequestParams getRequestParams() {

        RequestParams params = super.getRequestParams();

        params.add("startAt", mStartTimeStr);
        params.add("endAt", mEndTimeStr);

        return params;

    }

    @Override
    public String getPostString() {

        JSONObject input = new JSONObject();

        try {

            input.put("startAt", mStartTimeStr);
            input.put("endAt", mEndTimeStr);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return input.toString();

    }



    @Override
    public ScheduleListApiResponse parseResponse(JSONObject jsonObject) {

        ScheduleListApiResponse response = null;

        try {
            response = new ScheduleListApiResponse(this, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return response;

    }

    @Override
    protected int getHttpUrlType() {
        return HTTP_URL_TYPE_OA;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }


    public static class ScheduleListApiResponse extends BasicResponse {

        public List<ScheduleData> mSchedularDataList;

        /**
         * Throws, and parseResponse returns null, if data, items, total or updatedAt is missing.
         * total and updatedAt are read only for the log line.
         */
        public ScheduleListApiResponse(ScheduleListApi owner,
                                       JSONObject jsonObject) throws JSONException {
            super(jsonObject);

            mSchedularDataList = new ArrayList<ScheduleData>();

            this.owner = owner;

            JSONObject data = jsonObject.getJSONObject("data");

            JSONArray items = data.getJSONArray("items");
            Object mTotalCount = data.get("total");
            Object mLastUpdateTime = data.get("updatedAt");

            // Items keep the order the server sent. An empty items array gives an empty list,
            // never null.
            for (int index = 0; index < items.length(); index++) {
                JSONObject itemObject = items.getJSONObject(index);
                mSchedularDataList.add(ScheduleData.builder(itemObject, true));
            }
            Log.i("rsmith", mTotalCount + " : " + mLastUpdateTime + "===ScheduleListApiResponse====" + items.length());
        }

        final ScheduleListApi owner;

    }

}
