/*
 * Fetches a paged list of one approval type's completed entries under the inbox path and turns the
 * reply into ApprovalMyRespCompleteItem objects. The map constructor puts the type into the path
 * and hands the map and the key names offset and limit to the superclass. Requests are GETs with
 * an empty JSON body and the OA URL type. parseResponse calls the inner response constructor,
 * which copies fields from each data.items entry in order; if that constructor throws a
 * JSONException, parseResponse returns null instead of a partial list.
 */
package com.pelvara.oa.net.AppovalNet;

import com.pelvara.oa.dao.ApprovalMyRespCompleteItem;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGeneralOutboxCompleteListApi extends PelvaraServerAPI {

    /**
     * The placeholder receives the map's type, for example "leave" becomes "leave/inbox/complete".
     */
    private static final String RELATIVE_URL = "%s/inbox/complete";

    public MyGeneralOutboxCompleteListApi() {
        super(RELATIVE_URL);
    }
    public MyGeneralOutboxCompleteListApi(Map<String, Object> data) {
        // When type is absent the path is "null/inbox/complete"; a non-String type throws
        // ClassCastException at the cast.
        super(String.format(RELATIVE_URL, (String) data.get("type")), data, new String[]{"offset", "limit"});
    }

    @Override
    public String getPostString() {
        JSONObject postJsonObject = new JSONObject();
        // Always "{}": the object gets no fields before serializing.
        return postJsonObject.toString();
    }

    @Override
    public MyGeneralOutboxCompleteListApiResponse parseResponse(JSONObject root) {
        // Null is returned if parsing throws, so callers must guard before reading mList.
        MyGeneralOutboxCompleteListApiResponse ret = null;
        try {
            ret = new MyGeneralOutboxCompleteListApiResponse(root);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /*
     * 响应结果
     */
    public class MyGeneralOutboxCompleteListApiResponse extends BasicResponse {
        /**
         * Holds one item per entry of data.items in the same order; empty when that array is
         * empty.
         */
        public final List<ApprovalMyRespCompleteItem> mList = new ArrayList<>();

        public MyGeneralOutboxCompleteListApiResponse(JSONObject root) throws JSONException {
            super(root);
            // A missing or mistyped data object or items array throws here and fails the whole
            // parse.
            JSONArray data = root.getJSONObject("data").getJSONArray("items");
            for(int i = 0; i < data.length(); i++) {
                ApprovalMyRespCompleteItem item = new ApprovalMyRespCompleteItem();
                JSONObject itemRoot = data.getJSONObject(i);
                // Each field is copied only when its key exists and is not JSON null; otherwise
                // the item keeps its default.
                if(!itemRoot.isNull("id")){
                    item.setApprovalId(itemRoot.getString("id"));
                }
                if(!itemRoot.isNull("type")){
                    item.setType(itemRoot.getString("type"));
                }
                if(!itemRoot.isNull("status")){
                    item.setStatus(itemRoot.getString("status"));
                }
                if(!itemRoot.isNull("number")){
                    item.setNumber(itemRoot.getString("number"));
                }
                if(!itemRoot.isNull("owner")){
                    item.setOwner(itemRoot.getString("owner"));
                }
                if(!itemRoot.isNull("approver")){
                    item.setApprover(itemRoot.getString("approver"));
                }
                if(!itemRoot.isNull("startTime")){
                    item.setStartTime(itemRoot.getString("startTime"));
                }
                if(!itemRoot.isNull("lastUpdateTime")){
                    item.setLastUpdateTime(itemRoot.getString("lastUpdateTime"));
                }
                if(!itemRoot.isNull("amount")){
                    item.setAmount(itemRoot.getString("amount"));
                }
                if(!itemRoot.isNull("meta")){
                    item.setMeta(itemRoot.getString("meta"));
                }
                if(!itemRoot.isNull("newAttachments")){
                    // The attachment array is stored as JSON text; a value that is not an array
                    // throws and aborts the parse.
                    item.setNewAttachments(itemRoot.getJSONArray("newAttachments").toString());
                }
                // Records the device time at parse in milliseconds, with a separate call for each
                // item, not a server value.
                item.setCreateTime(System.currentTimeMillis());
                mList.add(item);
            }
        }
    }
    @Override
    protected int getHttpUrlType() {
        // Selects the OA URL type for this request.
        return HTTP_URL_TYPE_OA;
    }
    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }
}
