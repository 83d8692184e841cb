/*
 * Parses the statistics answer into two lists of StatisticsItem, taken from
 * customerCreateStaticsMap and contactCreateStaticsMap inside "data". Each array element is turned
 * back into text and mapped by the issuing api's Gson instance. Field mapping therefore follows
 * StatisticsItem's Gson rules. Both lists start empty and stay empty when "data" is absent.
 */
package com.pelvara.oa.net.CrmNet;

import com.pelvara.oa.model.CrmModel.StatisticsItem;
import com.pelvara.oa.sdk.net.http.BasicResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CRM月份统计数据响应
 */
public class CrmMonthStatisticApi$CrmStatisticResponse extends BasicResponse {
    final CrmMonthStatisticApi api;

    public List<StatisticsItem> customerStatistics = new ArrayList<>();
    public List<StatisticsItem> contactStatistics = new ArrayList<>();

    public CrmMonthStatisticApi$CrmStatisticResponse(CrmMonthStatisticApi api, JSONObject json) throws JSONException {
        super(json);
        this.api = api;

        // Once "data" exists, both arrays are required: getJSONArray throws if either key is
        // missing, and that aborts the whole parse.
        if (json.has("data")) {
            JSONObject data = json.getJSONObject("data");
            JSONArray customerCreateStaticsMap = data.getJSONArray("customerCreateStaticsMap");
            for (int i = 0; i < customerCreateStaticsMap.length(); i++) {
                JSONObject jsonObject = customerCreateStaticsMap.getJSONObject(i);
                // Each element goes through toString because Gson is fed text here. Items are
                // appended in array order.
                StatisticsItem customerStatistic = api.mGson.fromJson(jsonObject.toString(),StatisticsItem.class);
                customerStatistics.add(customerStatistic);
            }

            JSONArray contactCreateStaticsMap = data.getJSONArray("contactCreateStaticsMap");
            for (int i = 0; i < contactCreateStaticsMap.length(); i++) {
                JSONObject jsonObject = contactCreateStaticsMap.getJSONObject(i);
                StatisticsItem contactStatistic = api.mGson.fromJson(jsonObject.toString(), StatisticsItem.class);
                contactStatistics.add(contactStatistic);
            }

        }
    }
}
