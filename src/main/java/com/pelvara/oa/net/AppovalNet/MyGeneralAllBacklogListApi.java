/*
 * Requests a paged list of one approval type's uncompleted entries and turns the reply into item
 * objects. The map constructor fills the type into the relative path and passes the map and the
 * key names offset and limit to the superclass; the request is a GET with an empty JSON body. When
 * a reply arrives, parseResponse builds the inner response, which reads data.items and copies each
 * entry's fields into an ApprovalMyAllBacklogItem in array order. Any JSON shape error during that
 * build makes parseResponse return null instead of a partial list.
 */
package com.pelvara.oa.net.AppovalNet;

import com.pelvara.oa.dao.ApprovalMyAllBacklogItem;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGeneralAllBacklogListApi extends PelvaraServerAPI {

    /**
     * The placeholder receives the value of the map's type key, so a type of "leave" gives the
     * path "leave/uncomplete".
     */
    private static final String RELATIVE_URL = "%s/uncomplete";

    public MyGeneralAllBacklogListApi() {
        super(RELATIVE_URL);
    }
    public MyGeneralAllBacklogListApi(Map<String, Object> data) {
        // The cast throws ClassCastException if type holds a non-String; if the key is absent,
        // String.format writes "null", giving "null/uncomplete".
        super(String.format(RELATIVE_URL, (String) data.get("type")), data, new String[]{"offset", "limit"});
    }

    @Override
    public String getPostString() {
        JSONObject postJsonObject = new JSONObject();
        // Always yields "{}", since nothing is put into the object.
        return postJsonObject.toString();
    }

    @Override
    public MyGeneralAllBacklogListApiResponse parseResponse(JSONObject root) {
        // Stays null when the response constructor throws, so callers must check for null before
        // reading mList.
        MyGeneralAllBacklogListApiResponse ret = null;
        try {
            ret = new MyGeneralAllBacklogListApiResponse(root);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /*
     * 响应结果
     */
    public class MyGeneralAllBacklogListApiResponse extends BasicResponse {

        /**
         * Filled once by the constructor; it is empty when items is an empty array.
         */
        public final List<ApprovalMyAllBacklogItem> mList = new ArrayList<>();

        public MyGeneralAllBacklogListApiResponse(JSONObject root) throws JSONException {
            super(root);
            // Throws JSONException, failing the whole parse, when data or items is absent or of
            // the wrong type.
            JSONArray data = root.getJSONObject("data").getJSONArray("items");
            for(int i = 0; i < data.length(); i++) {
                ApprovalMyAllBacklogItem item = new ApprovalMyAllBacklogItem();
                JSONObject itemRoot = data.getJSONObject(i);
                // isNull is true both for a missing key and for a JSON null, so such fields stay
                // at the item's unset value.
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
                    // The attachment array is kept as its serialized JSON text; a non-array value
                    // throws and fails the whole parse.
                    item.setNewAttachments(itemRoot.getJSONArray("newAttachments").toString());
                }
                // Stamps the local parse time in milliseconds, not a value from the reply; each
                // item gets its own call.
                item.setCreateTime(System.currentTimeMillis());
                mList.add(item);
            }
        }
    }
    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }
}
