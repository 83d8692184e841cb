/*
 * Builds a PUT with a JSON body to subject/chats/batch on the OA host, listing the ids of the
 * given notifications with a status value. The list reference is stored at construction and read
 * only when getPostString runs, so changes to it before then show up in the body.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.model.NotificationData;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationBatchMarkAllReadApi extends PelvaraServerAPI {
    private static final String RELATIVE_URL = "subject/chats/batch";
    private ArrayList<NotificationData> notificationDatas;

    public NotificationBatchMarkAllReadApi(ArrayList<NotificationData> notificationDatas) {
        super(RELATIVE_URL);
        this.notificationDatas = notificationDatas;

    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_PUT_JSON;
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
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", "4");
            JSONArray jsonArray = new JSONArray();
            // The list must not be null. Ids are added in list order, so two notifications give a
            // two-entry idList in that order; an empty list gives "idList":[].
            for (NotificationData notificationData : notificationDatas) {
                jsonArray.put(notificationData.id);
            }
            jsonObject.put("idList", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
