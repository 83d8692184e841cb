/*
 * Requests statistics curve data for a set of contacts with a POST to the union curve endpoint.
 * getPostString sends the contacts' ids as a "scope" array along with the "year" value.
 * parseResponse returns a CrmMonthStatisticApi$CrmStatisticResponse holding the customer and
 * contact series.
 */
package com.pelvara.oa.net.CrmNet;

import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * crm统计的月份接口
 */
public class CrmMonthStatisticApi extends PelvaraServerAPI {
    private static final String RELATIVE_URL = "crm/search/union/curve";

    private List<ContactsModel> contactsModels;
    /**
     * Sent unchanged under the "year" key; nothing here converts or checks it.
     */
    private long time;

    public CrmMonthStatisticApi(List<ContactsModel> contactsModels, long time) {
        super(RELATIVE_URL);
        this.contactsModels = contactsModels;
        this.time = time;
    }

    @Override
    protected String getPostString() {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        // Ids are added in list order; an empty list sends an empty scope array.
        for (int i = 0; i < contactsModels.size(); i++) {
            jsonArray.put(contactsModels.get(i).getContactId());
        }
        try {
            jsonObject.put("scope", jsonArray);
            jsonObject.put("year", time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    protected BasicResponse parseResponse(JSONObject reponse) {
        // The declared type is BasicResponse, but this is always the statistics response, or null
        // when parsing throws JSONException.
        CrmMonthStatisticApi$CrmStatisticResponse res = null;
        try {
             res = new CrmMonthStatisticApi$CrmStatisticResponse(this, reponse);
        } catch (JSONException e) {
           e.printStackTrace();
        }
        return res;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }
}
