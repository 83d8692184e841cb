/*
 * Parses a ranking answer into StatisticRankItem objects. Each element of data.ratingItemList is
 * mapped in array order through the issuing api's Gson instance.
 */
package com.pelvara.oa.net.CrmNet;

import com.pelvara.oa.model.CrmModel.StatisticRankItem;
import com.pelvara.oa.sdk.net.http.BasicResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrmRankApi$CCRankResponse extends BasicResponse {
    final CrmRankApi api;

    public List<StatisticRankItem> rankItems = new ArrayList<>();

    public CrmRankApi$CCRankResponse(CrmRankApi api, JSONObject json) throws JSONException {
        super(json);
        this.api = api;
        // A null response, or one without "data", leaves rankItems empty.
        if (json != null && json.has("data")) {
            JSONObject data = json.getJSONObject("data");
            // A missing ratingItemList also yields an empty list rather than an error.
            if (data.has("ratingItemList")) {
                JSONArray ratingItemList = data.getJSONArray("ratingItemList");
                for (int i = 0; i < ratingItemList.length(); i++) {
                    JSONObject jsonObject = ratingItemList.getJSONObject(i);
                    // An element that is not an object throws and aborts the parse.
                    StatisticRankItem rankItem = api.mGson.fromJson(jsonObject.toString(), StatisticRankItem.class);
                    rankItems.add(rankItem);
                }
            }
        }
    }
}
