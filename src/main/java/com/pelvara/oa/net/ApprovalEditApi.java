/*
 * Builds a PUT with a JSON body that resubmits edited items to suffix/parentId, optionally with a
 * list of ids to notify. The reply is wrapped in ApprovalEditApi$ReimburseSumbitApiResponse. The
 * path comes entirely from the caller's suffix and parentId.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApprovalEditApi extends PelvaraServerAPI {

    private static final String RELATIVE_URL = "reimburse";

    JSONArray process;
    JSONArray items;
    String status;
    List<String> mNotifyPersionId;

    public ApprovalEditApi(String parentId, JSONArray items,String suffix){
        // suffix "reimburse" and parentId "9" give the path "reimburse/9".
        super(suffix + "/" + parentId);
        this.items = items;
    }

    public ApprovalEditApi(String parentId, JSONArray items, List<String> notifyPersionId,String suffix) {
        super(suffix + "/" + parentId);
        this.items = items;
        // This overload also carries the ids that are sent as scopeList.
        mNotifyPersionId = notifyPersionId;
    }

    @Override
    public String getPostString() {
        JSONObject object = new JSONObject();
        try {
            object.put("items", items);
            object.put("status", status);
            // The three-argument constructor leaves the id list null, so scopeList is left out of
            // the body; an empty list sends an empty array.
            if (mNotifyPersionId != null) {
                JSONArray jsonArray = new JSONArray();
                for (String id : mNotifyPersionId) {
                    // Ids are copied one by one into a JSONArray in list order, so ids a and b
                    // give ["a","b"].
                    jsonArray.put(id);
                }
                object.put("scopeList", jsonArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    public ApprovalEditApi$ReimburseSumbitApiResponse parseResponse(JSONObject jsonObject) {
        ApprovalEditApi$ReimburseSumbitApiResponse response = null;
        try {
            response = new ApprovalEditApi$ReimburseSumbitApiResponse(this, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected int getHttpRequestType(){
        return HTTP_REQUEST_TYPE_PUT_JSON;
    }

}
