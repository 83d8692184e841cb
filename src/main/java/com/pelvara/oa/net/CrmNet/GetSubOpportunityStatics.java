/*
 * Posts filter criteria to opportunity/statics/subordinate and reads back six counts.
 * getPostString turns the SearchCustomerCondition's contacts, statuses, sources, categories and
 * levels into five id arrays. The inner response reads the counts keyed 1 to 6 into a
 * SparseIntArray. parseResponse returns null if a JSONException is thrown while parsing.
 */
package com.pelvara.oa.net.CrmNet;

import android.util.SparseIntArray;

import com.pelvara.oa.crm.SearchCustomerCondition;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.model.CrmModel.DictItem;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSubOpportunityStatics extends PelvaraServerAPI{
    private static final String RELATIVE_URL = "opportunity/statics/subordinate";

    private SearchCustomerCondition mCondition;

    public GetSubOpportunityStatics(SearchCustomerCondition condition) {
        super(RELATIVE_URL);
        mCondition = condition;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }


    @Override
    protected String getPostString() {
        // Every key is written: with a null condition all five arrays are empty, as in
        // {"scope":[],"status":[],"source":[],"category":[],"level":[]}. If a JSONException is
        // thrown, it is printed and whatever was built so far is returned.
        JSONObject postJSON = new JSONObject();
        try {
            JSONArray scopeJSON = new JSONArray();
            // The counter i is shared by all five loops, and each loop resets it to 0 before use.
            int i =0;
            if(mCondition !=null){
                List<ContactsModel> scopes = mCondition.getContacts();
                for(i=0; i< scopes.size(); i++){
                    ContactsModel scope = scopes.get(i);
                    // Only ids are sent: contacts contribute their getContactId values and
                    // dictionary items their getId values, in list order.
                    scopeJSON.put(scope.getContactId());
                }
            }
            postJSON.put("scope", scopeJSON);

            JSONArray statusJSON = new JSONArray();
            if(mCondition !=null){
                List<DictItem> status = mCondition.getStatuses();
                for(i=0; i< status.size(); i++){
                    DictItem statu = status.get(i);
                    statusJSON.put(statu.getId());
                }
            }
            postJSON.put("status", statusJSON);

            JSONArray sourceJSON = new JSONArray();
            if(mCondition != null){
                List<DictItem> sources = mCondition.getSources();
                for(i=0; i<sources.size(); i++){
                    DictItem source = sources.get(i);
                    sourceJSON.put(source.getId());
                }
            }
            postJSON.put("source", sourceJSON);

            JSONArray categoryJSON = new JSONArray();
            if(mCondition != null){
                List<DictItem> categories = mCondition.getCategories();
                for(i=0; i<categories.size(); i++){
                    DictItem category = categories.get(i);
                    categoryJSON.put(category.getId());
                }
            }
            postJSON.put("category", categoryJSON);

            JSONArray levelJSON = new JSONArray();
            if(mCondition != null){
                List<DictItem> levels = mCondition.getLevels();
                for(i=0; i<levels.size(); i++){
                    DictItem level = levels.get(i);
                    levelJSON.put(level.getId());
                }
            }
            postJSON.put("level", levelJSON);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postJSON.toString();
    }

    @Override
    protected GetOpportunityStaticsResponse parseResponse(JSONObject response) {
        GetOpportunityStaticsResponse staticsResponse = null;

        try {
            staticsResponse = new GetOpportunityStaticsResponse(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }



        return staticsResponse;
    }

    public class GetOpportunityStaticsResponse extends BasicResponse{

        public GetOpportunityStaticsResponse(JSONObject response) throws JSONException {
            super(response);

            if (response !=null && response.has("data")){
                JSONObject data = response.getJSONObject("data");
                // statics must be an object inside data; if it is missing, getJSONObject throws
                // and parseResponse returns null.
                JSONObject dataObj = data.getJSONObject("statics");

                // Each of the six keys falls back to 0, so {"1":3,"4":2} maps 1 to 3, 4 to 2, and
                // 2, 3, 5 and 6 to 0.
                map.put(1, dataObj.optInt("1", 0));
                map.put(2, dataObj.optInt("2", 0));
                map.put(3, dataObj.optInt("3", 0));
                map.put(4, dataObj.optInt("4", 0));
                map.put(5, dataObj.optInt("5", 0));
                map.put(6, dataObj.optInt("6", 0));
            }


        }

        /**
         * Stays empty when the response is null or has no data key; SparseIntArray.get then
         * returns 0 for any key.
         */
        public SparseIntArray map = new SparseIntArray();
    }
}
