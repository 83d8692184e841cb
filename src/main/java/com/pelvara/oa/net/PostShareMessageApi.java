/*
 * POST to groups on the OA URL type that creates a group from a name and a list of user ids. The
 * same two values go out as request parameters and as the JSON body {"fullname": ..., "userIds":
 * [...]}. The reply is parsed by PostShareMessageApiResponse, whose CreateGroupModel carries the
 * new group's id and name.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.log.AppLogger;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostShareMessageApi extends PelvaraServerAPI {

    private final static String RELATIVE_URL = "groups";
    private String content;
    /**
     * Must be non-null by the time getPostString runs, since that method iterates it.
     */
    private ArrayList<String> userIds;


    public PostShareMessageApi(String content, ArrayList<String> userIds) {
        super(RELATIVE_URL);
        this.content = content;
        this.userIds = userIds;
    }


    @Override
    public RequestParams getRequestParams() {

        RequestParams requestParams = super.getRequestParams();
        requestParams.put("fullname", content);
        requestParams.put("userIds", userIds);
        return requestParams;
    }

    @Override
    public String getPostString() {
        JSONObject object = new JSONObject();
        try {
            object.put("fullname", content);
            JSONArray array = new JSONArray();
            // Ids are copied in list order, and an empty list gives "userIds": [].
            for (String s : userIds) {
                array.put(s);
            }
            object.put("userIds", array);
            // Logs the whole body at debug level under the tag tester, before the object is
            // returned.
            AppLogger.d("tester", "sss=" + object.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    public PostShareMessageApiResponse parseResponse(JSONObject response) {
        PostShareMessageApiResponse apiResponse = null;
        try {
            // Stays null when the response constructor throws JSONException.
            apiResponse = new PostShareMessageApiResponse(this, response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return apiResponse;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }

    @Override
    protected int getHttpUrlType() {
        return HTTP_URL_TYPE_OA;
    }
}
