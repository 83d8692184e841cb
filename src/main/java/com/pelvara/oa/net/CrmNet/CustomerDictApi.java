/*
 * Loads the option lists for customer drop-downs: source, category, level and status. The request
 * URL carries the version stored in ConfigStore under customer_dict. The reply's data object
 * supplies each list plus a version and a default status, and the API's Gson turns every list item
 * into a DictItem.
 */
package com.pelvara.oa.net.CrmNet;

import com.pelvara.oa.chat.ConfigStore;
import com.pelvara.oa.model.CrmModel.DictItem;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取客户的下拉框数据
 */
public class CustomerDictApi extends PelvaraServerAPI {

    private static final String RELATIVE_URL = "customer/dict?version=";

    /**
     * The version is read from ConfigStore only once, when the object is built, so a later change
     * to the stored value needs a new instance.
     */
    public CustomerDictApi(){
        super(RELATIVE_URL + ConfigStore.getInstance().get("customer_dict"));
    }

    /**
     * Returns null when data is present but is not an object, since getJSONObject then throws a
     * JSONException.
     */
    @Override
    protected GetAllDictResponse parseResponse(JSONObject response) {
        GetAllDictResponse parseResponse = null;
        try {
            parseResponse = new GetAllDictResponse(this, response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return parseResponse;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }


    public class GetAllDictResponse extends BasicResponse {
        public GetAllDictResponse(CustomerDictApi owner, JSONObject response) throws JSONException {
            super(response);
            this.owner = owner;
            // The four lists are created before any parsing, so they are empty rather than null
            // when data or one of its keys is missing.
            sourceList = new ArrayList<>();
            categoryList = new ArrayList<>();
            levelList = new ArrayList<>();
            statusList = new ArrayList<>();
            JSONObject rspJsonObj = null;
            if (response != null && response.has("data")) {
                 rspJsonObj = response.getJSONObject("data");
            }
            JSONArray sourceArray = null;
            JSONArray categoryArray = null;
            JSONArray levelArray = null;
            JSONArray statusArray = null;
            if (rspJsonObj != null){
                sourceArray = rspJsonObj.optJSONArray("source");
                categoryArray = rspJsonObj.optJSONArray("category");
                levelArray = rspJsonObj.optJSONArray("level");
                statusArray = rspJsonObj.optJSONArray("status");
                // optInt yields 0 when a key is absent, so version and statusDefault are 0 in that
                // case and also when data is missing.
                version = rspJsonObj.optInt("version");
                statusDefault = rspJsonObj.optInt("statusDefault");
            }

            // The four loops differ only in their source array and target list; an element that is
            // not a JSON object makes getJSONObject throw, and the whole response is lost.
            if (sourceArray!= null){
                for (int i = 0; i < sourceArray.length(); i++){
                    JSONObject item = sourceArray.getJSONObject(i);
                    DictItem dictItem = owner.mGson.fromJson(item.toString(), DictItem.class);
                    sourceList.add(dictItem);
                }
            }
            if (categoryArray!= null){
                for (int i = 0; i < categoryArray.length(); i++){
                    JSONObject item = categoryArray.getJSONObject(i);
                    DictItem dictItem = owner.mGson.fromJson(item.toString(), DictItem.class);
                    categoryList.add(dictItem);
                }
            }
            if (levelArray!= null){
                for (int i = 0; i < levelArray.length(); i++){
                    JSONObject item = levelArray.getJSONObject(i);
                    DictItem dictItem = owner.mGson.fromJson(item.toString(), DictItem.class);
                    levelList.add(dictItem);
                }
            }
            if (statusArray!= null){
                for (int i = 0; i < statusArray.length(); i++){
                    JSONObject item = statusArray.getJSONObject(i);
                    DictItem dictItem = owner.mGson.fromJson(item.toString(), DictItem.class);
                    statusList.add(dictItem);
                }
            }
        }

        final CustomerDictApi owner;
        public List<DictItem> sourceList;
        public List<DictItem> categoryList;
        public List<DictItem> levelList;
        public List<DictItem> statusList;
        /**
         * Dictionary version reported by the server in the data object.
         */
        public int version;

        public int statusDefault;
    }
}
