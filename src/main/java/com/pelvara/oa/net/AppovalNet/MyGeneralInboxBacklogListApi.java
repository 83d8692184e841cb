/*
 * Requests a paged list of one approval type's uncompleted entries under the outbox path and
 * converts the reply into ApprovalMyCreatedBacklogItem objects. The map constructor puts the type
 * into the path and hands the map and the key names offset and limit to the superclass. The
 * request goes out as a GET to the OA URL type with an empty JSON body. parseResponse creates the
 * inner response, which reads data.items entry by entry; any JSON error there yields null rather
 * than a partial list.
 */
package com.pelvara.oa.net.AppovalNet;

import com.pelvara.oa.dao.ApprovalMyCreatedBacklogItem;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGeneralInboxBacklogListApi extends PelvaraServerAPI {

    /**
     * The placeholder takes the map's type, so "leave" produces "leave/outbox/uncomplete".
     */
    private static final String RELATIVE_URL = "%s/outbox/uncomplete";

    public MyGeneralInboxBacklogListApi() {
        super(RELATIVE_URL);
    }
    public MyGeneralInboxBacklogListApi(Map<String, Object> data) {
        // An absent type key gives "null/outbox/uncomplete"; a non-String type throws
        // ClassCastException at the cast.
        super(String.format(RELATIVE_URL, (String) data.get("type")), data, new String[]{"offset", "limit"});
    }

    @Override
    public String getPostString() {
        JSONObject postJsonObject = new JSONObject();
        // Always returns "{}" because the object stays empty.
        return postJsonObject.toString();
    }

    @Override
    public MyGeneralInboxBacklogListApiResponse parseResponse(JSONObject root) {
        // Null is returned when the response constructor throws, so callers must check before
        // using mList.
        MyGeneralInboxBacklogListApiResponse ret = null;
        try {
            ret = new MyGeneralInboxBacklogListApiResponse(root);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /*
     * 响应结果
     */
    public class MyGeneralInboxBacklogListApiResponse extends BasicResponse {
        /**
         * Built once in the constructor, one item per items entry in array order; empty when items
         * is empty.
         */
        public final List<ApprovalMyCreatedBacklogItem> mList = new ArrayList<>();

        public MyGeneralInboxBacklogListApiResponse(JSONObject root) throws JSONException {
            super(root);
            // Throws JSONException if data or items is missing or not of the expected type, which
            // fails the whole parse.
            JSONArray data = root.getJSONObject("data").getJSONArray("items");
            for(int i = 0; i < data.length(); i++) {
                ApprovalMyCreatedBacklogItem item = new ApprovalMyCreatedBacklogItem();
                JSONObject itemRoot = data.getJSONObject(i);
                // isNull covers both an absent key and an explicit JSON null, leaving that item
                // field unset.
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
                    // Keeps the attachment array as serialized JSON text; a non-array value throws
                    // and fails the parse.
                    item.setNewAttachments(itemRoot.getJSONArray("newAttachments").toString());
                }
                // Records local parse time in milliseconds, taken separately for each item rather
                // than read from the reply.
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
