/*
 * Requests a paged ranking with a POST. The constructor picks one of three search endpoints, and
 * the body sends a scope of contact ids plus month, sort direction, paging and an optional type
 * filter. The answer is parsed by CrmRankApi$CCRankResponse into StatisticRankItem entries.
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
 * CRM获取排行
 */

public class CrmRankApi extends PelvaraServerAPI {
    private static final String CUSTOMER_RELATVIE_URL = "crm/search/customer/rating";
    private static final String CONTACT_RELATVIE_URL = "crm/search/contact/rating";
    private static final String COMMENT_RELATVIE_URL = "crm/search/comment/type/rating";


    private List<ContactsModel> list;
    private long month;
    private int offset;
    private int limit;
    /**
     * A negative value means no type filter; see getPostString.
     */
    private int type;
    private int orderDirection;

    public CrmRankApi(List<ContactsModel> list, long month, int rankType, CrmRankApi$CCRankType rankItemType, int orderDirection, int offset, int limit, int type) {
        // rankType 1 uses rankItemType: CUSTOMER_RANK selects customer rating, and any other
        // value, null included, selects contact rating. Any other rankType ignores rankItemType.
        // For example, rankType 2 with CUSTOMER_RANK posts to the comment type rating endpoint.
        super(rankType == 1 ? ( rankItemType == CrmRankApi$CCRankType.CUSTOMER_RANK ? CUSTOMER_RELATVIE_URL : CONTACT_RELATVIE_URL) : COMMENT_RELATVIE_URL);
        this.list = list;
        this.month = month;
        this.orderDirection = orderDirection;
        this.offset = offset;
        this.limit = limit;
        this.type = type;
    }

    @Override
    protected String getPostString() {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            jsonArray.put(list.get(i).getContactId());
        }
        try {
            jsonObject.put("scope", jsonArray);
            jsonObject.put("month", month);
            jsonObject.put("orderDirection", orderDirection);
            jsonObject.put("offset", offset);
            jsonObject.put("limit", limit);
            // Zero counts as a real filter value and is sent.
            if(type >= 0){
                jsonObject.put("type", type);
            }else {
                // In Android's org.json, putting null removes the key, so a negative type sends no
                // "type" field at all.
                jsonObject.put("type", null);
            }
        } catch (JSONException e) {
           e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    protected BasicResponse parseResponse(JSONObject reponse) {
        // Returns null when the response constructor throws JSONException.
        CrmRankApi$CCRankResponse res = null;
        try {
            res = new CrmRankApi$CCRankResponse(this, reponse);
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
