/*
 * Wraps the CRM backend's sales-clue, customer-scoring, like and weather endpoints as static
 * methods with no fields, so calls share no state. Each method builds a query map or a JSON body,
 * passes it to PelvaraRestClient with an anonymous IHttpResult, and turns the reply into plain
 * values or model lists for a CrmApiCallback. Beyond their arguments, the methods read only the
 * current user and organization ids from the Account singleton and owner contacts from ContactDoc.
 * Most list methods take a named array out of the response object and convert it with Gson
 * TypeTokens into a list created before parsing. getRecommendedCompanies and getTopKCustomers read
 * the top-level array argument instead.
 */
package com.pelvara.app.oa.crm.controller;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.SalesLeadContactModel;
import com.pelvara.app.oa.crm.model.SalesLeadIndustryModel;
import com.pelvara.app.oa.crm.model.ClueModel;
import com.pelvara.app.oa.crm.model.SalesLeadProvinceModel;
import com.pelvara.app.oa.crm.model.CustomerInsightReasonModel;
import com.pelvara.app.oa.crm.model.CustomerInsightScoreModel;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.SuccessExpCustomerModel;
import com.pelvara.app.oa.crm.model.WeatherModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.utils.TimeUtils;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static wrappers over PelvaraRestClient. Each method sends one request and answers once through
 * the callback: onError with the error text when it is non-empty, otherwise onResult with the
 * parsed values. The early-return guards are the only case with no answer.
 */
public class TourcApiController {
    /**
     * 线索列表
     */
    public static void getClueList(Context context, int toSkip, int toReturn, boolean tag, final CrmApiCallback callback) {
        // Paged GET: to_skip is the offset and to_return the page size, both sent as decimal
        // strings. For example, toSkip 20 and toReturn 10 ask for the third page of ten clues.
        String clueListUrl = "api/tourc/clue/list";
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("to_skip", String.valueOf(toSkip));
        paramMap.put("to_return", String.valueOf(toReturn));
        // The query map holds only strings, so the flag is encoded as "1" for true and "0" for
        // false.
        paramMap.put("tag", tag ? "1" : "0");
        PelvaraRestClient.getResult(context, clueListUrl, paramMap, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject response, JSONArray array, String rawData) {
                // The error test comes before any read of response, so on the error path the
                // response object is never touched.
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                    return;
                }
                // The result list exists before parsing, so the callback receives an empty list
                // rather than null when clue_list is absent or converts to nothing.
                List<ClueModel> clueModels = new ArrayList<>();
                //解析数据
                JSONArray tempArray = response.optJSONArray("clue_list");
                if (tempArray != null) {
                    // The JSONArray is turned back into its text and handed to Convert.fromJson.
                    // The anonymous TypeToken subclass keeps the generic element type ClueModel
                    // available at runtime.
                    List<ClueModel> models = Convert.fromJson(String.valueOf(tempArray),
                            new TypeToken<List<ClueModel>>() {
                            }.getType());
                    if (ArrayUtils.isNotEmpty(models)) {
                        clueModels.addAll(models);
                    }
                }
                callback.onResult(clueModels);
            }
        });
    }

    /**
     * 查询线索地区列表
     *
     * @param context
     * @param callback
     */
    public static void getClueProvinces(Context context, final CrmApiCallback callback) {
        // This endpoint takes no query parameters, so a null map is passed.
        String clueProvinceUrl = "api/tourc/clue/city";
        PelvaraRestClient.getResult(context, clueProvinceUrl, null, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject response, JSONArray array, String rawData) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                    return;
                }
                List<SalesLeadProvinceModel> provinces = new ArrayList<>();
                //解析数据
                JSONArray tempArray = response.optJSONArray("province_list");
                // Same pattern as the clue list, reading province_list. A missing or empty array
                // yields an empty province list.
                if (tempArray != null) {
                    List<SalesLeadProvinceModel> models = Convert.fromJson(String.valueOf(tempArray),
                            new TypeToken<List<SalesLeadProvinceModel>>() {
                            }.getType());
                    if (ArrayUtils.isNotEmpty(models)) {
                        provinces.addAll(models);
                    }
                }
                callback.onResult(provinces);
            }
        });
    }

    /**
     * 查询上次设置的条件
     *
     * @param context
     * @param callback
     */
    public static void getClueConditions(Context context, final CrmApiCallback callback) {
        // GET on this path reads the condition last saved by submitClueCondition, which POSTs to
        // the same path.
        String clueConditionUrl = "api/tourc/clue/condition";
        PelvaraRestClient.getResult(context, clueConditionUrl, null, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject response, JSONArray array, String rawData) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                    return;
                }
                // optString yields an empty string for a missing key, so an unset condition
                // reaches the callback as "" values, not nulls.
                String areaId = response.optString("area_id");
                String industryId = response.optString("industry_id");
                String areaName = response.optString("area");
                String industryName = response.optString("industry");
                // Arguments go out as names first and ids second (area name, industry name, area
                // id, industry id), which differs from the order they are read. Callers depend on
                // this position.
                callback.onResult(areaName, industryName, areaId, industryId);
            }
        });
    }

    /**
     * 设置线索条件
     *
     * @param context
     * @param areaId
     * @param industryId
     * @param callback
     */
    public static void submitClueCondition(Context context, String areaId, String industryId, final CrmApiCallback callback) {
        // Same path as getClueConditions but sent as a POST with a JSON body and a null query map.
        // JsonHelp.put throws no checked exception, so no try/catch is needed here.
        String clueConditionUrl = "api/tourc/clue/condition";
        JSONObject paramJson = new JSONObject();
        JsonHelp.put(paramJson, "area_id", areaId);
        JsonHelp.put(paramJson, "industry_id", industryId);
        PelvaraRestClient.postResult(context, clueConditionUrl, null, String.valueOf(paramJson), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject response, JSONArray array, String rawData) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                    return;
                }
                // A successful save carries no data, so onResult is called with no arguments.
                callback.onResult();
            }
        });
    }

    /**
     * 线索详情
     *
     * @param context
     * @param clueId
     * @param callback
     */
    public static void getClueDetail(Context context, String clueId, final CrmApiCallback callback) {
        String clueDetailUrl = "api/tourc/clue/detail";
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("clue_id", clueId);
        PelvaraRestClient.getResult(context, clueDetailUrl, paramMap, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject response, JSONArray array, String rawData) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                    return;
                }

                // A default ClueModel is kept as a fallback in case the conversion returns null,
                // so base_info and address values still have an object to land on.
                ClueModel clueModel = new ClueModel();
                //解析数据
                ClueModel temp = Convert.fromJson(String.valueOf(response), ClueModel.class);
                if (temp != null) {
                    clueModel = temp;
                }
                //工商信息
                JSONObject baseInfoJson = response.optJSONObject("base_info");
                // When base_info is absent, the five registration fields keep the values from the
                // whole-object conversion.
                if (baseInfoJson != null) {
                    clueModel.legalPerson = baseInfoJson.optString("legal_person");
                    clueModel.foundTime = baseInfoJson.optString("found_time");
                    clueModel.mainScope = baseInfoJson.optString("main_scope");
                    clueModel.regCapital = baseInfoJson.optString("reg_capital");
                    clueModel.sharedHolderInfo = baseInfoJson.optString("shareholder_info");
                }
                // Each coordinate_addr element is expected to be an object with an addr text and a
                // coordinates pair. Each becomes one PoiData in array order.
                JSONArray addrArray = response.optJSONArray("coordinate_addr");
                if (addrArray != null) {
                    List<PoiData> addrList = new ArrayList<>();
                    int length = addrArray.length();
                    for (int i = 0; i < length; i++) {
                        PoiData addrData = new PoiData();
                        JSONObject jsonObject = addrArray.optJSONObject(i);
                        addrData.addressDetail = jsonObject.optString("addr");
                        JSONArray locationArray = jsonObject.optJSONArray("coordinates");
                        // coordinates is read as [longitude, latitude]: [120.1, 30.2] gives
                        // longitude 120.1 and latitude 30.2. Any array not of length two leaves
                        // both coordinates at their defaults, but the address text is still added.
                        if (locationArray != null && locationArray.length() == 2) {
                            addrData.longitude = locationArray.optDouble(0);
                            addrData.latitude = locationArray.optDouble(1);
                        }
                        addrList.add(addrData);
                    }
                    // The address list replaces the model's address only when coordinate_addr is
                    // present; otherwise the converted value stays.
                    clueModel.address = addrList;
                }
                callback.onResult(clueModel);
            }
        });
    }

    /**
     * 天眼获客联系电话查询
     *
     * @param context
     * @param clueId
     * @param callback
     */
    public static void getClueContacts(Context context, String clueId, final CrmApiCallback callback) {
        // Phone contacts are fetched separately from getClueDetail, keyed by the same clue_id, and
        // read from contact_info.
        String clueContactUrl = "api/tourc/clue/contact_phone";
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("clue_id", clueId);
        PelvaraRestClient.getResult(context, clueContactUrl, paramMap, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject response, JSONArray array, String rawData) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                    return;
                }
                List<SalesLeadContactModel> contactModels = new ArrayList<>();
                //解析数据
                JSONArray contactArray = response.optJSONArray("contact_info");
                if (contactArray != null) {
                    List<SalesLeadContactModel> contacts = Convert.fromJson(String.valueOf(contactArray),
                            new TypeToken<List<SalesLeadContactModel>>() {
                            }.getType());
                    if (ArrayUtils.isNotEmpty(contacts)) {
                        contactModels.addAll(contacts);
                    }
                }
                callback.onResult(contactModels);
            }
        });
    }

    /**
     * 推荐线索列表
     *
     * @param context
     * @param callback
     */
    public static void getRecommendedClues(Context context, final CrmApiCallback callback) {
        // No parameters; the reply reuses the clue_list key, so parsing matches getClueList.
        String recommendedCluesUrl = "api/tourc/clue/tourcrecomm";
        PelvaraRestClient.getResult(context, recommendedCluesUrl, null, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject response, JSONArray array, String rawData) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                    return;
                }
                List<ClueModel> clueModels = new ArrayList<>();
                //解析数据
                JSONArray clues = response.optJSONArray("clue_list");
                if (clues != null) {
                    List<ClueModel> temp = Convert.fromJson(String.valueOf(clues),
                            new TypeToken<List<ClueModel>>() {
                            }.getType());
                    if (ArrayUtils.isNotEmpty(temp)) {
                        clueModels.addAll(temp);
                    }
                }
                callback.onResult(clueModels);
            }
        });
    }


    /**
     * 相似客户推荐列表
     *
     * @param context
     * @param clueId
     * @param number
     * @param callback
     */
    public static void getSimilarClues(Context context, String clueId, int number, final CrmApiCallback callback) {
        String similarCluesUrl = "api/tourc/clue/simrec";
        Map<String, String> paramMap = new HashMap<>();
        // The clue id and the requested number go out as strings. The reply is read from clue_list
        // into ClueModel like the other clue lists.
        paramMap.put("clue_id", clueId);
        paramMap.put("number", String.valueOf(number));
        PelvaraRestClient.getResult(context, similarCluesUrl, paramMap, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject response, JSONArray array, String rawData) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                    return;
                }
                List<ClueModel> clueModels = new ArrayList<>();
                //解析数据
                JSONArray clues = response.optJSONArray("clue_list");
                if (clues != null) {
                    List<ClueModel> temp = Convert.fromJson(String.valueOf(clues),
                            new TypeToken<List<ClueModel>>() {
                            }.getType());
                    if (ArrayUtils.isNotEmpty(temp)) {
                        clueModels.addAll(temp);
                    }
                }
                callback.onResult(clueModels);
            }
        });
    }

    /**
     * 查询行业
     *
     * @param context
     * @param callback
     */
    public static void getClueIndustries(Context context, final CrmApiCallback callback) {
        // Industries come from industry_list as SalesLeadIndustryModel; an absent array yields an
        // empty list.
        String clueIndustryUrl = "api/tourc/clue/industry";
        PelvaraRestClient.getResult(context, clueIndustryUrl, null, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject response, JSONArray array, String rawData) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                    return;
                }
                List<SalesLeadIndustryModel> industries = new ArrayList<>();
                //解析数据
                JSONArray tempArray = response.optJSONArray("industry_list");
                if (tempArray != null) {
                    List<SalesLeadIndustryModel> temp = Convert.fromJson(String.valueOf(tempArray),
                            new TypeToken<List<SalesLeadIndustryModel>>() {
                            }.getType());
                    if (ArrayUtils.isNotEmpty(temp)) {
                        industries.addAll(temp);
                    }
                }
                callback.onResult(industries);
            }
        });
    }

    /**
     * 获取剩余次数
     *
     * @param context
     * @param callback
     */
    public static void getClueLeftTime(Context context, final CrmApiCallback callback) {
        String clueIndustryUrl = "api/tourc/clue/left_time";
        PelvaraRestClient.getResult(context, clueIndustryUrl, null, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject response, JSONArray array, String rawData) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                    return;
                }
                // optInt gives 0 and optString gives "" when the keys are missing, so a bare
                // success reply reports zero remaining with an empty description.
                int leftTime = response.optInt("left_time");
                String leftDes = response.optString("left_desc");
                callback.onResult(leftTime, leftDes);
            }
        });
    }

    /**
     * 附近线索列表
     *
     * @param context
     * @param industry
     * @param location
     * @param maxDistance
     * @param callback
     */
    public static void getNearbyClues(Context context, String industry, PoiData location,
                                      double maxDistance, int skip, int toReturn, final CrmApiCallback callback) {
        String nearbyClueUrl = "api/tourc/clue/nearby";
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("industry", industry);
        // Location is sent as "longitude,latitude" in that order: longitude 116.4 and latitude
        // 39.9 give "116.4,39.9". maxDistance goes through String.valueOf(double), so 5 is sent as
        // "5.0".
        paramMap.put("location", location.longitude + "," + location.latitude);
        paramMap.put("maxDistance", String.valueOf(maxDistance));
        // This endpoint uses camelCase paging keys toSkip and toReturn, unlike to_skip and
        // to_return in getClueList. The keys must match the endpoint they are sent to.
        paramMap.put("toSkip", String.valueOf(skip));
        paramMap.put("toReturn", String.valueOf(toReturn));
        PelvaraRestClient.getResult(context, nearbyClueUrl, paramMap, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject response, JSONArray array, String rawData) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                    return;
                }
                List<ClueModel> clueModels = new ArrayList<>();
                //解析数据
                JSONArray tempArray = response.optJSONArray("clue_list");
                if (tempArray != null) {
                    List<ClueModel> models = Convert.fromJson(String.valueOf(tempArray),
                            new TypeToken<List<ClueModel>>() {
                            }.getType());
                    if (ArrayUtils.isNotEmpty(models)) {
                        clueModels.addAll(models);
                    }
                }
                callback.onResult(clueModels);
            }
        });
    }

    /**
     * 附近客户列表
     *
     * @param context
     * @param location
     * @param callback
     */
    public static void getNearbyCustomers(Context context, PoiData location, String companyName, final CrmApiCallback callback) {
        // A null location returns before any request, so the callback is never invoked for that
        // call.
        if (location == null) {
            return;
        }
        String nearbyCustomerUrl = "api/tourc/ia/nearby_customer";
        Map<String, String> paramMap = new HashMap<>();
        // The location string uses the same longitude-first format as getNearbyClues.
        paramMap.put("location", location.longitude + "," + location.latitude);
        // companyname is added only when non-empty, so both null and "" leave the filter out.
        if (!TextUtils.isEmpty(companyName)) {
            paramMap.put("companyname", companyName);
        }
        PelvaraRestClient.getResult(context, nearbyCustomerUrl, paramMap, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject response, JSONArray array, String rawData) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                    return;
                }
                // Although this queries customers, the reply is read from clue_list into
                // ClueModel, the same way as the clue lists.
                List<ClueModel> clueModels = new ArrayList<>();
                //解析数据
                JSONArray tempArray = response.optJSONArray("clue_list");
                if (tempArray != null) {
                    List<ClueModel> models = Convert.fromJson(String.valueOf(tempArray),
                            new TypeToken<List<ClueModel>>() {
                            }.getType());
                    if (ArrayUtils.isNotEmpty(models)) {
                        clueModels.addAll(models);
                    }
                }
                callback.onResult(clueModels);
            }
        });
    }

    /**
     * 天眼获客点赞
     *
     * @param context
     * @param tid
     * @param value
     * @param callback
     */
    public static void setLike(Context context, String tid, int value, final CrmApiCallback callback) {
        // This path sits under rush/api rather than api/tourc, and the body is JSON rather than
        // query parameters.
        String likeSetUrl = "rush/api/like/set";
        JSONObject paramJson = new JSONObject();
        try {
            // pid is the current user's id from the Account singleton. value is sent as a string,
            // so 1 becomes "1".
            paramJson.put("pid", Account.getInstance().getUserId());
            paramJson.put("tid", tid);
            paramJson.put("value", String.valueOf(value));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.postResult(context, likeSetUrl, null, String.valueOf(paramJson), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject response, JSONArray array, String rawData) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                    return;
                }
                // Success carries no data, so onResult is called with no arguments.
                callback.onResult();
            }
        });
    }

    /**
     * 天眼获客点赞查询
     *
     * @param context
     * @param callback
     */
    public static void getLikedIds(Context context, List<String> tids, final CrmApiCallback callback) {
        String likeGetUrl = "rush/api/like/get";
        JSONObject paramJson = new JSONObject();
        try {
            paramJson.put("pid", Account.getInstance().getUserId());
            // The ids are copied into a JSON array. A null or empty list still sends "tid" as an
            // empty array rather than omitting it.
            JSONArray idArray = new JSONArray();
            if (ArrayUtils.isNotEmpty(tids)) {
                for (String id : tids) {
                    idArray.put(id);
                }
            }
            paramJson.put("tid", idArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.postResult(context, likeGetUrl, null, String.valueOf(paramJson), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject response, JSONArray array, String rawData) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                    return;
                }
                List<Integer> idList = new ArrayList<>();
                // Inside the callback, this local tids is the response array and shadows the
                // request list parameter of the same name.
                JSONArray tids = response.optJSONArray("tid");
                if (tids != null) {
                    int length = tids.length();
                    for (int i = 0; i < length; i++) {
                        // Ids go out as strings but are read back with optInt, so the callback
                        // receives Integers. A non-numeric entry becomes 0.
                        idList.add(tids.optInt(i));
                    }
                }
                callback.onResult(idList);
            }
        });
    }

    /**
     * 推荐客户（成功经验）
     *
     * @param context
     * @param callback
     */
    public static void getRecommendedCompanies(Context context, String companyName, int mode, final CrmApiCallback callback) {
        String RecommendedCompanyUrl = "api/tourc/recommend";
        Map<String, String> paramMap = new HashMap<>();
        // company_name, tenantId (the organization id from Account) and the mode, sent as
        // "selected", are all passed as query strings.
        paramMap.put("company_name", companyName);
        paramMap.put("tenantId", Account.getInstance().getOrganizationId());
        paramMap.put("selected", String.valueOf(mode));
        PelvaraRestClient.getResult(context, RecommendedCompanyUrl, paramMap, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject response, JSONArray array, String rawData) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                    return;
                }

                // The reply is read from the top-level array argument, not from response. The
                // converted list is passed on as returned, without the empty-list fallback the
                // other list methods use.
                List<SuccessExpCustomerModel> customerModels = Convert.fromJson(String.valueOf(array),
                        new TypeToken<List<SuccessExpCustomerModel>>() {
                        }.getType());

                callback.onResult(customerModels);
            }
        });
    }


    /**
     * 查询天眼获客套餐数量
     *
     * @param context
     * @param callback
     */
    public static void getPackageCount(Context context, final CrmApiCallback callback) {
        // This path is under crm/ rather than api/tourc, and the count is read from the response's
        // data field.
        String restUrl = "crm/package/tourc";
        PelvaraRestClient.getResult(context, restUrl, null, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject response, JSONArray array, String rawData) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                    return;
                }
                // optInt yields 0 when data is missing or not numeric, so a bare success reads as
                // zero packages.
                int count = response.optInt("data");
                callback.onResult(count);
            }
        });
    }

    /**
     * 查询客户评分历史记录
     *
     * @param context
     * @param callback
     */
    public static void getCustomerScoreHistory(Context context, long customerId, final CrmApiCallback callback) {
        // Same path as getCustomerInsight, but as a GET with customer_id in the query. This method
        // takes the id as a long, while getCustomerInsight takes a String.
        String restUrl = "api/tourc/score";
        Map<String, String> params = new HashMap<>();
        params.put("customer_id", String.valueOf(customerId));
        PelvaraRestClient.getResult(context, restUrl, params, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject response, JSONArray array, String rawData) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                    return;
                }
                List<CustomerInsightScoreModel> scoreModels = new ArrayList<>();
                // scores holds [score, time] pairs. Each valid pair becomes one model, in array
                // order.
                JSONArray dataArray = response.optJSONArray("scores");
                if (dataArray != null) {
                    int length = dataArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONArray itemArray = dataArray.optJSONArray(i);
                        // Entries that are not two-element arrays are skipped without error, so
                        // the history may be shorter than the array.
                        if (itemArray != null && itemArray.length() == 2) {
                            CustomerInsightScoreModel scoreModel = new CustomerInsightScoreModel();
                            double score = itemArray.optDouble(0);
                            // The double becomes a float by way of its decimal text. A missing
                            // score gives NaN from optDouble, which parses back as Float NaN.
                            scoreModel.score = Float.parseFloat(String.valueOf(score));
                            String time = itemArray.optString(1);
                            // The time text is expected to start with a ten-character yyyy-MM-dd
                            // date. Only those ten characters are kept, and the day character is
                            // appended.
                            time = time.substring(0, 10) + "日";
                            char[] times = time.toCharArray();
                            // The separators at index 4 and index 7 are overwritten with the year
                            // and month characters, so a yyyy-MM-dd prefix becomes yyyy年MM月dd日.
                            times[4] = '年';
                            times[7] = '月';
                            scoreModel.date = String.valueOf(times);
                            scoreModels.add(scoreModel);
                        }
                    }
                }
                callback.onResult(scoreModels);
            }
        });
    }

    /**
     * 查询客户评分
     *
     * @param context
     * @param callback
     */
    public static void getCustomerInsight(Context context, String customerId, final CrmApiCallback callback) {
        String restUrl = "api/tourc/score";
        // Sent as a POST with customer_id in a JSON body. The response carries the score plus
        // increase and decrease reasons.
        JSONObject paramJson = new JSONObject();
        JsonHelp.put(paramJson, "customer_id", customerId);
        PelvaraRestClient.postResult(context, restUrl, null, String.valueOf(paramJson), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject response, JSONArray array, String rawData) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                    return;
                }
                // optDouble yields NaN when score is missing, and that NaN is passed on unchanged.
                double score = response.optDouble("score");
                List<CustomerInsightReasonModel> insightReasonModels = new ArrayList<>();
                // The try block also covers the callback.onResult call. Any exception from parsing
                // or from the callback itself ends in onError with a fixed message.
                try {
                    // inc_reason entries are plain strings read with the strict getString, and
                    // they come before the decrease reasons in the list.
                    JSONArray incReasons = response.optJSONArray("inc_reason");
                    if (incReasons != null) {
                        int length = incReasons.length();
                        for (int i = 0; i < length; i++) {
                            CustomerInsightReasonModel reasonModel = new CustomerInsightReasonModel();
                            // type 0 marks an entry from inc_reason and type 1 an entry from
                            // dec_reason; callers tell the two kinds apart by this value.
                            reasonModel.type = 0;
                            reasonModel.title = incReasons.getString(i);
                            insightReasonModels.add(reasonModel);
                        }
                    }
                    JSONArray decReasons = response.optJSONArray("dec_reason");
                    if (decReasons != null) {
                        int length = decReasons.length();
                        for (int i = 0; i < length; i++) {
                            CustomerInsightReasonModel reasonModel = new CustomerInsightReasonModel();
                            reasonModel.type = 1;
                            JSONObject jsonObject = decReasons.optJSONObject(i);
                            // Each dec_reason entry must be an object with title, content and
                            // operation. Any entry that is not an object is skipped rather than
                            // added empty.
                            if (jsonObject != null) {
                                reasonModel.title = jsonObject.optString("title");
                                reasonModel.content = jsonObject.optString("content");
                                reasonModel.operation = jsonObject.optString("operation");
                                // A literal "null" string, which optString also produces for a
                                // JSON null, is turned into a real null so callers can test
                                // operation against null.
                                if (TextUtils.equals(reasonModel.operation, "null")) {
                                    reasonModel.operation = null;
                                }
                                insightReasonModels.add(reasonModel);
                            }
                        }
                    }
                    callback.onResult(score, insightReasonModels);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError("服务器数据错误");
                }
            }
        });
    }


    /**
     * 查询客户评分排名
     *
     * @param context
     * @param callback
     */
    public static void getTopKCustomers(Context context, final CrmApiCallback callback) {
        String restUrl = "api/tourc/topk";
        Map<String, String> paramMap = new HashMap<>();
        // user_id is the current user's id from Account; the ranking is requested for that user.
        paramMap.put("user_id", Account.getInstance().getUserId());
        PelvaraRestClient.getResult(context, restUrl, paramMap, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject response, JSONArray array, String rawData) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                    return;
                }
                List<CustomerModel> customerModels = new ArrayList<>();
                // The customers come from the top-level array argument. A null array yields an
                // empty list, and non-object entries are skipped.
                if (array != null) {
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject item = array.optJSONObject(i);
                        if (item != null) {
                            CustomerModel customerModel = new CustomerModel();
                            customerModel.setId(item.optLong("id"));
                            customerModel.setName(item.optString("name"));
                            long ownerId = item.optLong("owner");
                            // The owner id is looked up in the local ContactDoc directory. An
                            // unknown owner leaves owner info unset, but the customer is still
                            // added.
                            Contact contact = ContactDoc.getInstance().getContact(ownerId);
                            if (contact != null) {
                                UserMeta userMeta = new UserMeta();
                                userMeta.initWithContact(contact);
                                customerModel.setOwnerInfo(userMeta);
                            }
                            // customer_score is cast from double to float. A missing score becomes
                            // NaN.
                            customerModel.customerScore = (float) item.optDouble("customer_score");
                            // updated_at is read as text and converted by TimeUtils.parseTime
                            // before being stored.
                            customerModel.updatedAt = TimeUtils.parseTime(item.optString("updated_at"));
                            customerModel.setStatus(item.optInt("status"));
                            customerModels.add(customerModel);
                        }

                    }
                }
                callback.onResult(customerModels);
            }
        });
    }


    /**
     * 查询天气情况
     *
     * @param context
     * @param poiData
     * @param time
     * @param callback
     */
    public static void getWeather(Context context, PoiData poiData, long time, final CrmApiCallback callback) {
        // A null place or a time of zero returns before any request, and the callback is never
        // called. Zero is treated as no time given.
        if (poiData == null || time == 0) {
            return;
        }
        String restUrl = "api/tourc/ia/weather";
        Map<String, String> paramMap = new HashMap<>();
        // province, city and district are copied straight from poiData, and the time goes out in
        // ms as its decimal string.
        paramMap.put("province", poiData.province);
        paramMap.put("city", poiData.city);
        paramMap.put("district", poiData.district);
        paramMap.put("ms", String.valueOf(time));
        PelvaraRestClient.getResult(context, restUrl, paramMap, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject response, JSONArray array, String rawData) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                    return;
                }
                try {
                    // The start and end objects are each converted to a WeatherModel. Any
                    // exception, including one thrown by callback.onResult, ends in onError with a
                    // fixed message.
                    WeatherModel start = Convert.fromJson(String.valueOf(response.optJSONObject("start")), WeatherModel.class);
                    WeatherModel end = Convert.fromJson(String.valueOf(response.optJSONObject("end")), WeatherModel.class);
                    callback.onResult(start, end);
                } catch (Exception e) {
                    callback.onError("数据解析出错");
                }
            }
        });
    }

}
