/*
 * Asks the OA server, by POST to schedule/sug, when a set of related users and groups are busy
 * between two dates, and rebuilds the reply into nested maps. getPostString reads the date range
 * and the reference lists from the request model. ScheduleSuggestTimeResponse walks
 * data.busyQuarterMap and stores the result in a SuggestScheduleTimeModel.
 */
package com.pelvara.oa.net;

import android.text.TextUtils;

import com.pelvara.oa.model.ScheduleSuggestRequestModel;
import com.pelvara.oa.model.SuggestScheduleTimeModel;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关联人日程
 */
public class SuggestScheduleTimeApi extends PelvaraServerAPI {

    private final static String RELATIVE_URL = "schedule/sug";

    private ScheduleSuggestRequestModel mData;
    public SuggestScheduleTimeApi(ScheduleSuggestRequestModel data) {
        super(RELATIVE_URL);
        this.mData = data;
    }
    @Override
    protected String getPostString() {
        JSONObject object = new JSONObject();
        try {
            // Both dates pass through Long.valueOf so the JSON carries numbers; the user and group
            // lists are copied in order and must be non-null, because their size is read directly.
            object.put("startDate", Long.valueOf(mData.getStartDate()));
            object.put("endDate", Long.valueOf(mData.getEndDate()));
            JSONArray array_users = new JSONArray();
            for(int i=0;i<mData.getRefUsers().size();i++){
                array_users.put(mData.getRefUsers().get(i));
            }
            JSONArray array_groups = new JSONArray();
            for(int i=0;i<mData.getRefGroups().size();i++){
                array_groups.put(mData.getRefGroups().get(i));
            }
            object.put("refUsers", array_users);
            object.put("refGroups",array_groups);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    protected ScheduleSuggestTimeResponse parseResponse(JSONObject response) {
        ScheduleSuggestTimeResponse resp = null;
        try {
            resp = new ScheduleSuggestTimeResponse(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resp;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }

    @Override
    protected int getHttpUrlType() {
        return HTTP_URL_TYPE_OA;
    }

    public class ScheduleSuggestTimeResponse extends BasicResponse {
        public SuggestScheduleTimeModel mData = new SuggestScheduleTimeModel();

        public ScheduleSuggestTimeResponse(JSONObject response) throws JSONException {
            super(response);
            // A response without a data object throws JSONException here, and parseResponse then
            // returns null.
            JSONObject data = response.getJSONObject("data");
            HashMap<Long, HashMap<Integer,List<Integer>>> busyQuarterMap = new HashMap<Long, HashMap<Integer,List<Integer>>>();
            // If busyQuarterMap is absent, the loop is skipped and setData receives an empty map.
            JSONObject busyQuarterObject = data.has("busyQuarterMap") ? data.getJSONObject("busyQuarterMap") : null;
            if(busyQuarterObject !=null){
                // The reply nests three levels: time key, then user id, then an array of busy
                // quarter numbers. For example {"100":{"7":[2,3]}} becomes {100L:{7:[2,3]}}.
                Iterator<?> this_quarter = busyQuarterObject.keys();
                while(this_quarter.hasNext()){
                    String this_quarter_time = (String) this_quarter.next();
                    HashMap<Integer,List<Integer>> userSuggestSchedule = new HashMap<Integer,List<Integer>>();
                    // Empty keys are skipped; a non-numeric key makes Long.valueOf or
                    // Integer.valueOf throw NumberFormatException, which the JSONException catch
                    // in parseResponse does not handle.
                    if(this_quarter_time !=null && !TextUtils.isEmpty(this_quarter_time)){
                        if(busyQuarterObject.has(this_quarter_time)){
                            JSONObject userSegments = busyQuarterObject.getJSONObject(this_quarter_time);

                            Iterator<?> this_user = userSegments.keys();
                            while(this_user.hasNext()){
                                String this_user_id = (String) this_user.next();
                                if(this_user_id !=null && !TextUtils.isEmpty(this_user_id)){
                                    // getJSONArray throws JSONException if a user's value is not
                                    // an array, which aborts the whole parse.
                                    JSONArray thisUserBusyQuarters = userSegments.has(this_user_id) ? userSegments.getJSONArray(this_user_id): null;
                                    if(thisUserBusyQuarters !=null){
                                        List<Integer> busyQuarters = new ArrayList<Integer>();
                                        for(int j=0;j<thisUserBusyQuarters.length();j++){
                                            busyQuarters.add(thisUserBusyQuarters.getInt(j));
                                        }
                                        userSuggestSchedule.put(Integer.valueOf(this_user_id), busyQuarters);
                                    }
                                }
                            }
                        }
                        // The time key is stored even when none of its users produced an entry, so
                        // it then maps to an empty inner map.
                        busyQuarterMap.put(Long.valueOf(this_quarter_time), userSuggestSchedule);
                    }
                }
            }
            mData.setData(busyQuarterMap);
        }
    }
}
