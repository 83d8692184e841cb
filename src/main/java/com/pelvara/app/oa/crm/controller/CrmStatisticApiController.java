/*
 * Builds JSON request bodies for CRM statistics endpoints, posts them through PelvaraRestClient,
 * and hands the parsed results to a CrmApiCallback, calling onError with the message or onResult
 * with the lists. Curve requests send a scope, a year and a period type and split the response
 * into named series. Rating requests share buildStatisticParams for the paging and order fields
 * and are all parsed by requestRankList into StatisticRankItem lists. toStatisticType and
 * toScopeType turn the caller's int codes into the strings placed in the bodies.
 * fetchExecutiveRank instead uses a tagged PostRequest with a typed response callback.
 */
package com.pelvara.app.oa.crm.controller;

import android.content.Context;
import android.text.TextUtils;

import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.ContractStatisticModel;
import com.pelvara.app.oa.crm.model.CrmStatisticsModel;
import com.pelvara.app.oa.crm.model.DashBoardExecutiveRankModel;
import com.pelvara.app.oa.crm.model.StatisticRankItem;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseBodyRequest;
import com.pelvara.lib.sdk.net.request.PostRequest;
import com.pelvara.lib.sdk.utils.JsonHelp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrmStatisticApiController {

    /**
     * Null or empty scope sends an empty array. The "customers" and "contacts" series are parsed
     * separately and passed to onResult in that order.
     */
    public static void fetchCustomerContactCurve(final Context context, final int year, int periodType, List<Long> scope, final CrmApiCallback callback) {
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        if (ArrayUtils.isNotEmpty(scope)) {
            for (Long id : scope) {
                array.put(id);
            }
        }
        // A JSONException is only logged, and the request is still posted with whatever fields
        // were set before it.
        try {
            object.put("scope", array);
            object.put("year", year);
            object.put("type", toStatisticType(periodType));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        PelvaraRestClient.postResult(context, "crm/customer/statistics/curve/union", null, String.valueOf(object), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject bizData, JSONArray bizArrayData, String errorCode) {
                // Failure is decided only by a non-empty error string; on success bizData is read
                // without a null check.
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                } else {
                    List<CrmStatisticsModel> customerStatistics = parseStatisticsList(bizData, "customers");
                    List<CrmStatisticsModel> contactStatistics = parseStatisticsList(bizData, "contacts");
                    callback.onResult(customerStatistics, contactStatistics);
                }
            }
        });
    }

    /**
     * Sends the common rating fields plus orderType, and parses the response like every other
     * rating request.
     */
    public static void fetchCommentRatingByType(final Context context, int year, int periodType, int periodIndex, List<Long> scope, String orderDirection, int pageNumber, int pageSize, String orderType, final CrmApiCallback callback) {
        JSONObject object = buildStatisticParams(year, periodType, periodIndex, scope, orderDirection, pageNumber, pageSize);
        JsonHelp.put(object, "orderType", orderType);

        requestRankList(context, "crm/comment/statistics/rating/type", null, String.valueOf(object), callback);
    }


    /**
     * Seven series are read from the response and passed to onResult in a fixed order; a key
     * missing from the response yields an empty list in its slot.
     */
    public static void fetchCommentCurve(final Context context, final int year, int periodType, List<Long> scope, final CrmApiCallback callback) {
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        if (ArrayUtils.isNotEmpty(scope)) {
            for (Long id : scope) {
                array.put(id);
            }
        }
        try {
            object.put("scope", array);
            object.put("year", year);
            object.put("type", toStatisticType(periodType));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        PelvaraRestClient.postResult(context, "crm/comment/statistics/curve", null, String.valueOf(object), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject bizData, JSONArray bizArrayData, String errorCode) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                } else {
                    List<CrmStatisticsModel> normal = parseStatisticsList(bizData, "normal");
                    List<CrmStatisticsModel> outdoor = parseStatisticsList(bizData, "outdoor");
                    List<CrmStatisticsModel> report = parseStatisticsList(bizData, "report");
                    List<CrmStatisticsModel> task = parseStatisticsList(bizData, "task");
                    List<CrmStatisticsModel> schedule = parseStatisticsList(bizData, "schedule");
                    List<CrmStatisticsModel> project = parseStatisticsList(bizData, "project");
                    List<CrmStatisticsModel> approval = parseStatisticsList(bizData, "approval");

                    callback.onResult(normal, outdoor, report, task, schedule, project, approval);
                }
            }
        });
    }

    public static void fetchContactRating(Context context, int year, int periodType, int periodIndex, List<Long> scope, String orderDirection, int pageNumber, int pageSize, CrmApiCallback callback) {
        JSONObject object = buildStatisticParams(year, periodType, periodIndex, scope, orderDirection, pageNumber, pageSize);

        requestRankList(context, "crm/contact/statistics/rating", null, String.valueOf(object), callback);
    }

    /**
     * contractType 2 is sent as CONTRACT_SIGNED and any other value as CUSTOMER_OWNER.
     */
    public static void fetchContractAmountRating(Context context, int year, int periodType, int periodIndex, List<Long> scope, String orderDirection, int pageNumber, int pageSize, int contractType, CrmApiCallback callback) {
        JSONObject object = buildStatisticParams(year, periodType, periodIndex, scope, orderDirection, pageNumber, pageSize);
        JsonHelp.put(object, "scopeType", toScopeType(contractType));
        requestRankList(context, "crm/contract/statistics/amount/rating", null, String.valueOf(object), callback);
    }

    /**
     * The scope is iterated without a null check. A null scope throws inside the try, is caught
     * and logged, and the empty object is posted.
     */
    public static void fetchContractAmountCurve(Context context, int year, int periodType, int contractType, List<Long> scope, final CrmApiCallback callback) {
        JSONObject object = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (Long id : scope) {
                array.put(id);
            }
            object.put("scope", array);
            object.put("year", year);
            object.put("type", toStatisticType(periodType));
            object.put("scopeType", toScopeType(contractType));
        } catch (Exception e) {
            e.printStackTrace();
        }

        PelvaraRestClient.postResult(context, "crm/contract/statistics/amount/curve", null, String.valueOf(object), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject bizData, JSONArray bizArrayData, String errorCode) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                } else {
                    // Each non-null item becomes one model, with paidAmount in count1 and
                    // totalAmount in count2. When "statistics" is absent, the model keeps its
                    // defaults. When only a key is absent, optDouble gives NaN. No index is read
                    // here.
                    List<ContractStatisticModel> list = new ArrayList<>();
                    JSONArray items = bizData.optJSONArray("items");
                    if (items != null) {
                        for (int i = 0, n = items.length(); i < n; ++i) {
                            JSONObject item = items.optJSONObject(i);
                            if (item != null) {
                                ContractStatisticModel statistic = new ContractStatisticModel();
                                JSONObject data = item.optJSONObject("statistics");
                                if (data != null) {
                                    statistic.count1 = data.optDouble("paidAmount");
                                    statistic.count2 = data.optDouble("totalAmount");
                                }
                                list.add(statistic);
                            }
                        }
                    }
                    callback.onResult(list);
                }
            }
        });

    }

    /**
     * Same request shape as the amount curve, but the response also sets index from each item and
     * takes count2 from "receivable".
     */
    public static void fetchContractPaidCurve(Context context, int year, int periodType, int contractType, List<Long> scope, final CrmApiCallback callback) {
        JSONObject object = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (Long id : scope) {
                array.put(id);
            }
            object.put("scope", array);
            object.put("year", year);
            object.put("type", toStatisticType(periodType));
            object.put("scopeType", toScopeType(contractType));
        } catch (Exception e) {
            e.printStackTrace();
        }

        PelvaraRestClient.postResult(context, "crm/contract/statistics/amount/paid/curve", null, String.valueOf(object), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject bizData, JSONArray bizArrayData, String errorCode) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                } else {
                    List<ContractStatisticModel> list = new ArrayList<>();
                    JSONArray items = bizData.optJSONArray("items");
                    if (items != null) {
                        for (int i = 0, n = items.length(); i < n; ++i) {
                            JSONObject item = items.optJSONObject(i);
                            if (item != null) {
                                ContractStatisticModel statistic = new ContractStatisticModel();
                                statistic.index = item.optInt("index");
                                JSONObject data = item.optJSONObject("statistics");
                                if (data != null) {
                                    statistic.count1 = data.optDouble("paidAmount");
                                    statistic.count2 = data.optDouble("receivable");
                                }
                                list.add(statistic);
                            }
                        }
                    }
                    callback.onResult(list);
                }
            }
        });

    }

    public static void fetchContractPaidRating(Context context, int year, int periodType, int periodIndex, List<Long> scope, String orderDirection, int pageNumber, int pageSize, int contractType, CrmApiCallback callback) {
        JSONObject object = buildStatisticParams(year, periodType, periodIndex, scope, orderDirection, pageNumber, pageSize);
        JsonHelp.put(object, "scopeType", toScopeType(contractType));
        requestRankList(context, "crm/contract/statistics/amount/paid/rating", null, String.valueOf(object), callback);
    }

    public static void fetchCustomerRating(Context context, int year, int periodType, int periodIndex, List<Long> scope, String orderDirection, int pageNumber, int pageSize, CrmApiCallback callback) {
        JSONObject object = buildStatisticParams(year, periodType, periodIndex, scope, orderDirection, pageNumber, pageSize);

        requestRankList(context, "crm/customer/statistics/rating", null, String.valueOf(object), callback);
    }

    /**
     * Asks for the top three rows ordered by TOTAL for one month. The caller's orderType is sent
     * as orderDirection, year and dateIndex are passed through as strings, and the type is the
     * literal "Month" rather than a value from toStatisticType.
     */
    public static void fetchExecutiveRank(Object tag, String year, String dateIndex, List<Long> scope, String orderType, final CrmApiCallback callback) {
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        if (ArrayUtils.isNotEmpty(scope)) {
            for (Long id : scope) {
                array.put(id);
            }
        }
        try {
            object.put("scope", array);
            object.put("orderType", "TOTAL");
            object.put("year", year);
            object.put("orderDirection", orderType);
            object.put("offset", 0);
            object.put("limit", 3);
            object.put("type", "Month");
            object.put("dateIndex", dateIndex);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        BaseBodyRequest request = PelvaraRestClient.post("crm/comment/statistics/rating");
        request.body(String.valueOf(object));
        request.tag(tag);
        ((PostRequest) request).execute(new WbgResponseCallback<WbgResponse<DashBoardExecutiveRankModel>>() {
            @Override
            public void onError(String errorCode, String error) {
                callback.onError(error);
            }

            @Override
            public void onSuccess(WbgResponse<DashBoardExecutiveRankModel> response) {
                // The response's data is passed to onResult without a null check.
                DashBoardExecutiveRankModel data = response.data;
                callback.onResult(data);
            }
        });
    }

    /**
     * scope must be non-null, because the loop runs outside the try. pageNumber is sent unchanged
     * as "offset": pageNumber 2 with pageSize 20 sends offset 2 and limit 20.
     */
    private static JSONObject buildStatisticParams(int year, int periodType, int periodIndex, List<Long> scope, String orderDirection, int pageNumber, int pageSize) {
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        for (Long id : scope) {
            array.put(id);
        }
        try {
            object.put("scope", array);
            object.put("year", year);
            object.put("type", toStatisticType(periodType));
            object.put("dateIndex", periodIndex);
            object.put("offset", pageNumber);
            object.put("limit", pageSize);
            object.put("orderDirection", orderDirection);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return object;
    }

    /**
     * Each item carries an index and a "rating" object. The rating is converted to a
     * StatisticRankItem, the item's index is copied onto it, and items whose conversion returns
     * null are dropped.
     */
    private static void requestRankList(final Context context, String reqUrl, Map<String, String> params, String body, final CrmApiCallback callback) {
        PelvaraRestClient.postResult(context, reqUrl, params, body, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject bizData, JSONArray bizArrayData, String errorCode) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                } else {
                    List<StatisticRankItem> list = new ArrayList<>();
                    JSONArray items = bizData.optJSONArray("items");
                    if (items != null) {
                        for (int i = 0, n = items.length(); i < n; ++i) {
                            JSONObject item = items.optJSONObject(i);
                            if (item != null) {
                                int index = item.optInt("index");
                                StatisticRankItem statisticRankItem = Convert.fromJson(String.valueOf(item.optJSONObject("rating")), StatisticRankItem.class);
                                if (statisticRankItem != null) {
                                    statisticRankItem.index = index;
                                    list.add(statisticRankItem);
                                }
                            }
                        }
                    }
                    callback.onResult(list);
                }
            }
        });
    }

    /**
     * A missing key gives an empty list. Conversion results are added without a null check, so the
     * list has one entry per array element.
     */
    private static List<CrmStatisticsModel> parseStatisticsList(JSONObject bizData, String key) {
        List<CrmStatisticsModel> list = new ArrayList<>();

        JSONArray jsonArray = bizData.optJSONArray(key);
        if (jsonArray != null) {
            for (int i = 0, n = jsonArray.length(); i < n; ++i) {
                CrmStatisticsModel statistics = Convert.fromJson(String.valueOf(jsonArray.optJSONObject(i)), CrmStatisticsModel.class);
                list.add(statistics);
            }
        }
        return list;
    }


    /**
     * 2 gives WEEK, 3 DAY, 4 QUARTER; every other value, such as 0 or 1, falls back to MONTH.
     */
    public static String toStatisticType(int periodType) {
        switch (periodType) {
            case 2:
                return "WEEK";
            case 3:
                return "DAY";
            case 4:
                return "QUARTER";
            default:
                return "MONTH";
        }
    }

    public static String toScopeType(int type) {
        switch (type) {
            case 2:
                return "CONTRACT_SIGNED";
            default:
                return "CUSTOMER_OWNER";
        }
    }

}
