package com.pelvara.oa.net;

import com.pelvara.oa.model.ScheduleData;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for fresh copies of the given schedules by posting their ids.
 */
public class ScheduleRefreshListApi extends PelvaraServerAPI {

    private static final String RELATIVE_URL = "schedule/list";

    private List<ScheduleData> mDatas;

    public ScheduleRefreshListApi(List<ScheduleData> data) {

        super(RELATIVE_URL);

        this.mDatas = data;
    }

    @Override
    protected String getPostString() {
        JSONObject object = new JSONObject();

        JSONArray array = new JSONArray();
        // A null list posts {"items":[]}, the same as an empty list.
        if (mDatas !=null) {
            for (ScheduleData data : mDatas) {
                // Uses getId(), while the edit request builds its path from getScheduleId().
                array.put(data.getId());
            }
        }

        try {
            object.put("items", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }



    @Override
    public ScheduleRefreshListResponse parseResponse(JSONObject jsonObject) {

        ScheduleRefreshListResponse response = null;

        try {
            response = new ScheduleRefreshListResponse(this, jsonObject);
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
        return HTTP_REQUEST_TYPE_POST;
    }


    public static class ScheduleRefreshListResponse extends BasicResponse {

        public List<ScheduleData> mScheduleRefreshDataList;


        /**
         * Throws, and parseResponse returns null, if data or items is missing. An empty items
         * array gives an empty list.
         */
        public ScheduleRefreshListResponse(ScheduleRefreshListApi owner,
                                           JSONObject jsonObject) throws JSONException {
            super(jsonObject);

            mScheduleRefreshDataList = new ArrayList<ScheduleData>();

            this.owner = owner;

            JSONObject data = jsonObject.getJSONObject("data");

            JSONArray items = data.getJSONArray("items");

            for (int index = 0; index < items.length(); ++index) {

                JSONObject itemObject = items.getJSONObject(index);

                // Passes true, as the list response does, while the edit response passes false.
                mScheduleRefreshDataList.add(ScheduleData.builder(itemObject, true));

            }

        }

        final ScheduleRefreshListApi owner;

    }

}
