/*
 * Requests a paged list of one approval type's uncompleted entries under the inbox path and maps
 * the reply into ApprovalMyRespBacklogItem objects. The map constructor formats the type into the
 * path and passes the map and the key names offset and limit to the superclass. The request is a
 * GET with an empty JSON body against the OA URL type. parseResponse builds the inner response,
 * which copies each data.items entry in order; a JSONException anywhere in that build makes the
 * result null.
 */
package com.pelvara.oa.net.AppovalNet;

import com.pelvara.oa.dao.ApprovalMyRespBacklogItem;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGeneralOutboxBacklogListApi extends PelvaraServerAPI {

    /**
     * The type value replaces the placeholder, so "leave" produces "leave/inbox/uncomplete".
     */
    private static final String RELATIVE_URL = "%s/inbox/uncomplete";

    public MyGeneralOutboxBacklogListApi() {
        super(RELATIVE_URL);
    }
    public MyGeneralOutboxBacklogListApi(Map<String, Object> data) {
        // A missing type key gives "null/inbox/uncomplete"; a type that is not a String throws
        // ClassCastException at the cast.
        super(String.format(RELATIVE_URL, (String) data.get("type")), data, new String[]{"offset", "limit"});
    }

    @Override
    public String getPostString() {
        JSONObject postJsonObject = new JSONObject();
        // Always produces "{}", because the object is left empty.
        return postJsonObject.toString();
    }

    @Override
    public MyGeneralOutboxBacklogListApiResponse parseResponse(JSONObject root) {
        // Stays null when the response constructor throws, so callers must check for null first.
        MyGeneralOutboxBacklogListApiResponse ret = null;
        try {
            ret = new MyGeneralOutboxBacklogListApiResponse(root);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /*
     * 响应结果
     */
    public class MyGeneralOutboxBacklogListApiResponse extends BasicResponse {
        /**
         * Filled once by the constructor with one item per items entry, in array order; empty when
         * items is empty.
         */
        public final List<ApprovalMyRespBacklogItem> mList = new ArrayList<>();

        public MyGeneralOutboxBacklogListApiResponse(JSONObject root) throws JSONException {
            super(root);
            // Throws JSONException, failing the whole parse, if data or items is absent or has the
            // wrong type.
            JSONArray data = root.getJSONObject("data").getJSONArray("items");
            for(int i = 0; i < data.length(); i++) {
                ApprovalMyRespBacklogItem item = new ApprovalMyRespBacklogItem();
                JSONObject itemRoot = data.getJSONObject(i);
                // isNull returns true for a missing key as well as for JSON null, so those fields
                // are left unset on the item.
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
                if(!itemRoot.isNull("newAttachments")) {
                    // Kept as the array's serialized JSON text; a non-array value throws and
                    // aborts the parse.
                    item.setNewAttachments(itemRoot.getJSONArray("newAttachments").toString());
                }
                // Stamps the local time of parsing in milliseconds, taken per item and not from
                // the reply.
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
