/*
 * Fetches items with a GET and turns each into an Activities record. The endpoint is either posts
 * or the uri entry of a parameter map, and that same uri picks the objectType stamped on every
 * parsed item. Each record also keeps the whole item JSON as its object, beside the id, creator
 * and creation time copied out of it.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.dao.Activities;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.pelvara.oa.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitiesListApi extends PelvaraServerAPI {
    private static final String RELATIVE_URL = "posts";

    String uri;
    /**
     * Sets uri to the posts endpoint, so every parsed item gets objectType 105.
     */
    public ActivitiesListApi() {
        super(RELATIVE_URL);
        uri = RELATIVE_URL;
    }

    /**
     * The uri entry of params serves both as the relative URL and as the value later compared with
     * posts. The params and the names offset and limit are handed to the superclass.
     */
    public ActivitiesListApi(Map<String, Object> params) {
        super((String)params.get("uri"), params, new String[]{"offset", "limit"});
        uri = (String)params.get("uri");
    }

    @Override
    public String getPostString() {
        // The request type is GET, and this returns just the empty object {}.
        JSONObject obj = new JSONObject();
        return obj.toString();
    }

    @Override
    public ActivitiesListApiResponse parseResponse(JSONObject obj) {
        try {
            return new ActivitiesListApiResponse(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }

    public class ActivitiesListApiResponse extends BasicResponse {
        public final List<Activities> mList = new ArrayList<Activities>();
        public ActivitiesListApiResponse(JSONObject obj) throws JSONException {
            super(obj);
            // getJSONObject and getJSONArray throw when data or items is missing, which makes
            // parseResponse return null instead of a list.
            JSONObject data = obj.getJSONObject("data");
            JSONArray items = data.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                Activities act = new Activities();
                act.setActivityId(JsonUtils.optValue(item, "id") + "");
                act.setCreatedById(JsonUtils.optValue(item, "createdById") + "");
                act.setCreatedAt(JsonUtils.optValue(item, "createdAt") + "");
                // "105" for posts, "104" otherwise
                act.setObjectType("posts".equals(uri) ? "105" : "104");
                act.setObject(item.toString());
                // This is the local time of parsing, not the server's createdAt, so all items of
                // one response get nearly the same value.
                act.setCreateTime(System.currentTimeMillis());
                mList.add(act);
            }
        }
    }
}
