/*
 * Fetches a paged list of one approval type's completed entries under the outbox path and builds
 * ApprovalMyCreatedCompleteItem objects from the reply. The map constructor inserts the type into
 * the path and passes the map with the key names offset and limit to the superclass. Requests are
 * GETs to the OA URL type with an empty JSON body. parseResponse wraps the inner response
 * constructor, which walks data.items in order; if that throws a JSONException, the caller
 * receives null.
 */
package com.pelvara.oa.net.AppovalNet;

import com.pelvara.oa.dao.ApprovalMyCreatedCompleteItem;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGeneralInboxCompleteListApi extends PelvaraServerAPI {

    /**
     * The map's type fills the placeholder, for example "leave" gives "leave/outbox/complete".
     */
    private static final String RELATIVE_URL = "%s/outbox/complete";

    public MyGeneralInboxCompleteListApi() {
        super(RELATIVE_URL);
    }
    public MyGeneralInboxCompleteListApi(Map<String, Object> data) {
        // If type is missing, the path becomes "null/outbox/complete"; a non-String value throws
        // ClassCastException at the cast.
        super(String.format(RELATIVE_URL, (String) data.get("type")), data, new String[]{"offset", "limit"});
    }

    @Override
    public String getPostString() {
        JSONObject postJsonObject = new JSONObject();
        // Always "{}", since nothing is added before serializing.
        return postJsonObject.toString();
    }

    @Override
    public MyGeneralInboxListApiResponse parseResponse(JSONObject root) {
        // Left null when parsing throws, so callers must guard against a null response.
        MyGeneralInboxListApiResponse ret = null;
        try {
            ret = new MyGeneralInboxListApiResponse(root);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /*
     * 响应结果
     */
    public class MyGeneralInboxListApiResponse extends BasicResponse {
        /**
         * Receives one item per entry of data.items, preserving order; empty for an empty array.
         */
        public final List<ApprovalMyCreatedCompleteItem> mList = new ArrayList<>();

        public MyGeneralInboxListApiResponse(JSONObject root) throws JSONException {
            super(root);
            // A missing or mistyped data object or items array throws and ends the whole parse.
            JSONArray data = root.getJSONObject("data").getJSONArray("items");
            for(int i = 0; i < data.length(); i++) {
                ApprovalMyCreatedCompleteItem item = new ApprovalMyCreatedCompleteItem();
                JSONObject itemRoot = data.getJSONObject(i);
                // Fields that are absent or JSON null are skipped, so the item keeps its default
                // for them.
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
                if(!itemRoot.isNull("meta")) {
                    item.setMeta(itemRoot.getString("meta"));
                }
                if(!itemRoot.isNull("newAttachments")){
                    // Saved as the array's JSON text; if the value is not an array, this throws
                    // and the whole parse fails.
                    item.setNewAttachments(itemRoot.getJSONArray("newAttachments").toString());
                }
                // Uses the local clock in milliseconds at parse time; nothing from the reply feeds
                // this value.
                item.setCreateTime(System.currentTimeMillis());
                mList.add(item);
            }
        }
    }
    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }
    @Override
    protected int getHttpUrlType() {
        // Selects the OA URL type for this request.
        return HTTP_URL_TYPE_OA;
    }
}
