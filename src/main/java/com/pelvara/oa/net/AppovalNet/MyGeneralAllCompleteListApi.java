/*
 * Fetches a paged list of one approval type's completed entries and maps each reply entry to an
 * ApprovalMyAllCompleteItem. The map constructor formats the type into the path and passes the map
 * plus the key names offset and limit to the superclass. The request is a GET with an empty JSON
 * body and the OA URL type. parseResponse delegates to the inner response class, whose constructor
 * walks data.items in order; a JSONException there turns the whole result into null.
 */
package com.pelvara.oa.net.AppovalNet;

import com.pelvara.oa.dao.ApprovalMyAllCompleteItem;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGeneralAllCompleteListApi extends PelvaraServerAPI {

    /**
     * The type value replaces the placeholder, for example "leave" becomes "leave/complete".
     */
    private static final String RELATIVE_URL = "%s/complete";

    public MyGeneralAllCompleteListApi() {
        super(RELATIVE_URL);
    }
    public MyGeneralAllCompleteListApi(Map<String, Object> data) {
        // A missing type key makes String.format write "null", and a non-String value throws
        // ClassCastException at the cast.
        super(String.format(RELATIVE_URL, (String) data.get("type")), data, new String[]{"offset", "limit"});
    }

    @Override
    public String getPostString() {
        JSONObject postJsonObject = new JSONObject();
        // Always "{}": no fields are added to the body.
        return postJsonObject.toString();
    }

    @Override
    public MyGeneralAllListApiResponse parseResponse(JSONObject root) {
        // Remains null if parsing throws, so callers must handle a null result.
        MyGeneralAllListApiResponse ret = null;
        try {
            ret = new MyGeneralAllListApiResponse(root);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /*
     * 响应结果
     */
    public class MyGeneralAllListApiResponse extends BasicResponse {
        /**
         * Holds one item per entry of data.items, in the same order; empty if the array is empty.
         */
        public final List<ApprovalMyAllCompleteItem> mList = new ArrayList<>();

        public MyGeneralAllListApiResponse(JSONObject root) throws JSONException {
            super(root);
            // A missing or wrongly typed data object or items array throws here and aborts the
            // whole parse.
            JSONArray data = root.getJSONObject("data").getJSONArray("items");
            for(int i = 0; i < data.length(); i++) {
                ApprovalMyAllCompleteItem item = new ApprovalMyAllCompleteItem();
                JSONObject itemRoot = data.getJSONObject(i);
                // Each field is copied only when present and not JSON null; otherwise the item
                // keeps its default for that field.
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
                    // Stored as the array's JSON text; a value that is not an array throws and
                    // aborts the parse.
                    item.setNewAttachments(itemRoot.getJSONArray("newAttachments").toString());
                }
                // Uses the device clock at parse time, in milliseconds, not anything sent by the
                // server.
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
