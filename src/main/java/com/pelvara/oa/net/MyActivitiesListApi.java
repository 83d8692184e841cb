/*
 * Builds a GET request for the myDynamics endpoint on the OA URL type, optionally with
 * caller-supplied query parameters, and wraps the reply in a response that exposes a list of
 * MyActivities. The POST body is always an empty JSON object.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.dao.MyActivities;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyActivitiesListApi extends PelvaraServerAPI {
    private static final String RELATIVE_URL = "myDynamics";
    public MyActivitiesListApi() {
        super(RELATIVE_URL);
    }
    /**
     * Passes null as the third base-constructor argument, where the report list APIs pass a key
     * array.
     */
    public MyActivitiesListApi(Map<String, Object> params) {
        super(RELATIVE_URL, params, null);
    }

    @Override
    public RequestParams getRequestParams() {
        return super.getRequestParams();
    }

    @Override
    public String getPostString() {
        JSONObject json = new JSONObject();
        return json.toString();
    }

    @Override
    public MyDynamicListApiResponse parseResponse(JSONObject json) {
        // Stays null if the base response throws JSONException.
        MyDynamicListApiResponse response = null;
        try {
            response = new MyDynamicListApiResponse(this, json);
        } catch (JSONException e) {
            e.printStackTrace();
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

    public static class MyDynamicListApiResponse extends BasicResponse {
        private final MyActivitiesListApi api;

        /**
         * Created with the response object, so mList is never null.
         */
        public final List<MyActivities> mList = new ArrayList<MyActivities>();

        public MyDynamicListApiResponse(MyActivitiesListApi api, JSONObject json) throws JSONException {
            super(json);
            this.api = api;

        }
    }

}
