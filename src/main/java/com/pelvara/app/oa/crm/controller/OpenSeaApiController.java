/*
 * Wraps the open-sea endpoints as static calls that post or fetch JSON through PelvaraRestClient
 * and report through a CrmApiCallback. Customers can be listed per open sea, acquired from one, or
 * put into one, and the open seas themselves are listed as CustomerResourceModel entries. A
 * successful acquireCustomer also triggers reduceOpenSeaScore, a second post whose outcome is
 * ignored. No state is held between calls, and each callback must be non-null because none is
 * checked.
 */
package com.pelvara.app.oa.crm.controller;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.CustomerResourceModel;
import com.pelvara.app.oa.crm.model.GetCustomerResourceType;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.JsonHelp;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公海接口
 */

public class OpenSeaApiController {

    //获取或者分配客户
    public static void acquireCustomer(final Context context, final long customerId, long openseaId, final CrmApiCallback callback) {
        JSONObject jsonObject = new JSONObject();
        JsonHelp.put(jsonObject, "customerId", customerId);
        JsonHelp.put(jsonObject, "openseaId", openseaId);

        PelvaraRestClient.postResult(context, "opensea/customer/acquire", null, jsonObject.toString(), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String errMsg, JSONObject response, JSONArray errorArray, String title) {
                if (TextUtils.isEmpty(errMsg)) {
                    //更新成功
                    callback.onResult();
                    // The caller is told of success before the score reduction is sent. That
                    // second request never reaches the callback, so a failed reduction is not
                    // reported.
                    reduceOpenSeaScore(context, customerId);
                } else {
                    //更新失败
                    callback.onError(errMsg);
                }
            }

        });
    }

    /**
     * 获取公海客户列表
     */
    public static void listOpenSeaCustomers(Context context, GetCustomerResourceType type, final CrmApiCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray ids = new JSONArray();
            // An id of -1 sends an empty ids array instead of a one-element one; for example, id 5
            // gives "ids":[5] and id -1 gives "ids":[].
            if (type.getId() != -1) {
                ids.put(type.getId());
            }
            jsonObject.put("ids", ids);
            jsonObject.put("orderType", type.getOrderType());
            jsonObject.put("orderDirection", type.getOrderDirection());
            jsonObject.put("offset", type.getOffset());
            jsonObject.put("limit", type.getLimit());
            jsonObject.put("item", type.getItem());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.postResult(context, "opensea/customer/grouplist", null, jsonObject.toString(), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String errMsg, JSONObject response, JSONArray errorArray, String title) {
                List<String> operations = new ArrayList<>();
                List<CustomerModel> customers = new ArrayList<>();
                // Both lists are created before the error check, so a successful parse always
                // hands non-null lists to onResult, possibly empty.
                if (!TextUtils.isEmpty(errMsg)) {
                    callback.onError(errMsg);
                    return;
                }
                // When there is no error message but response is null, neither onResult nor
                // onError is called.
                if (null != response) {
                    try {
                        // getJSONArray throws when "items" is missing, which lands in the catch
                        // and reports a parse error. "operations" uses optJSONArray, so its
                        // absence just leaves that list empty.
                        JSONArray jsonArray = response.getJSONArray("items");
                        if (null != jsonArray && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                CustomerModel customerModel = new CustomerModel();
                                customerModel.setId(jsonObject.optLong("id"));
                                customerModel.setName(jsonObject.optString("name"));
                                customerModel.createdAt = jsonObject.optLong("createdAt");
                                customerModel.updatedAt = jsonObject.optLong("updatedAt");
                                customerModel.setOpenseaId(jsonObject.optLong("openseaId"));
                                // optDouble yields NaN, not 0, when the score or star field is
                                // missing.
                                customerModel.setOpenSeaScore(jsonObject.optDouble("openSeaScore"));
                                customerModel.setOpenSeaStar(jsonObject.optDouble("openSeaStar"));

                                customers.add(customerModel);
                            }
                        }
                        JSONArray items = response.optJSONArray("operations");
                        if (null != items && items.length() > 0) {
                            int size = items.length();
                            for (int i = 0; i < size; i++) {
                                operations.add(items.optString(i));
                            }
                        }
                        // onResult runs inside the try, so an exception thrown by the callback
                        // itself is also caught and followed by onError.
                        callback.onResult(operations, customers);

                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onError("数据解析出错");
                    }
                }
            }
        });
    }

    /**
     * 获取公海列表
     */
    public static void listOpenSeaResources(Context context, final CrmApiCallback callback) {
        // Fetches all open seas. Unlike listOpenSeaCustomers, a parse failure or null response is
        // only logged, and onResult still receives a list, possibly empty.
        PelvaraRestClient.getResult(context, "opensea", null, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String errMsg, JSONObject response, JSONArray errorArray, String title) {
                ArrayList<CustomerResourceModel> customerResourceModels = new ArrayList<>();
                if (!TextUtils.isEmpty(errMsg)) {
                    callback.onError(errMsg);
                    return;
                }
                if (null != response) {
                    try {
                        JSONArray jsonArray = response.getJSONArray("items");
                        if (null != jsonArray && jsonArray.length() > 0) {
                            String strFollowUser = jsonArray.toString();
                            Type type = new TypeToken<ArrayList<CustomerResourceModel>>() {
                            }.getType();
                            // The whole items array is decoded in one Gson pass; a null or empty
                            // result adds nothing.
                            ArrayList<CustomerResourceModel> listRes = Convert.fromJson(strFollowUser, type);
                            if (listRes != null && !listRes.isEmpty()) {
                                customerResourceModels.addAll(listRes);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                callback.onResult(customerResourceModels);
            }
        });
    }

    /**
     * 客户放入公海
     */
    public static void putCustomerToOpenSea(Context context, long customerId, long openseaId, final CrmApiCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("customerId", customerId);
            jsonObject.put("openseaId", openseaId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Moves the customer into the given open sea. Success carries no value, so onResult gets
        // no arguments.
        PelvaraRestClient.postResult(context, "opensea/customer/put", null, jsonObject.toString(), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String errMsg, JSONObject response, JSONArray errorArray, String title) {
                if (TextUtils.isEmpty(errMsg)) {
                    callback.onResult();
                } else {
                    callback.onError(errMsg);
                }
            }
        });
    }

    /**
     * 领取客户后减掉公海资源的分数
     */
    private static void reduceOpenSeaScore(Context context, long customerId) {
        // The customer id is sent as a string under "id". The empty handler discards both success
        // and error, so this call never reports anything back.
        JSONObject jsonObject = new JSONObject();
        JsonHelp.put(jsonObject, "id", String.valueOf(customerId));
        PelvaraRestClient.postResult(context, "rush/api/opensea/reduce/score", null, String.valueOf(jsonObject), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String errMsg, JSONObject response, JSONArray errorArray, String title) {

            }
        });
    }

}
