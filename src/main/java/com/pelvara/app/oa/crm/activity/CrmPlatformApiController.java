/*
 * Wraps the CRM workbench endpoints as static calls. Each call builds a JSON request, sends it
 * through PelvaraRestClient and hands the parsed outcome to a CrmApiCallback. Most bodies carry a
 * "scope" array made from the ids of the given Contact list, plus offset and limit and, depending
 * on the call, days, time or ordering fields; the present-feed and outdoor-comment calls share
 * buildFeedParams for this. Two transport styles appear. postResult/getResult take an IHttpResult
 * that gets an error string and a raw JSONObject, while typed GetRequest/PostRequest objects use a
 * WbgResponseCallback that gets an already deserialized WbgResponse. No state is kept between
 * calls, and results reach the caller only through the callback, never as a return value.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.ContactModel;
import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.app.oa.crm.model.ContractPlan;
import com.pelvara.app.oa.crm.model.CrmApproval;
import com.pelvara.app.oa.crm.model.CrmCommentModel;
import com.pelvara.app.oa.crm.model.CrmPlatformLayoutApi;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.OpportunityModel;
import com.pelvara.app.oa.crm.model.UnfollowedCustomerModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.net.request.PostRequest;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.lanritor.contact.Contact;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields and every method is static, so callers use the class without creating an
 * instance.
 */
public class CrmPlatformApiController {

    /**
     * 获取未回款的合同回款计划
     */
    public static void getUnpaidContractPlans(Context context, List<Contact> scope, int day, int offset, int limit, final CrmApiCallback callback) {
        // Builds scope, offset, limit and days. Scope ids keep the list's order and any
        // duplicates: contacts with ids 7 and 9, offset 0, limit 20 and day 30 give a scope array
        // holding 7 then 9 beside those three numbers. A null scope throws NullPointerException in
        // the loop before any request is sent.
        JSONObject body = new JSONObject();
        try {
            JSONArray scopeArray = new JSONArray();
            for (Contact scopeModel : scope) {
                scopeArray.put(scopeModel.getId());
            }
            body.put("scope", scopeArray);
            body.put("offset", offset);
            body.put("limit", limit);
            body.put("days", day);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PelvaraRestClient.postResult(context, "crm/platform/feed/contract/pay/un", null, String.valueOf(body), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray resultArray, String xTotal) {
                // Any non-empty error string goes straight to onError; parsing runs only when
                // error is null or empty.
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                } else {
                    List<ContractPlan> rawResult = new ArrayList<>();
                    // optJSONArray yields null when "items" is absent or not an array, and the
                    // callback then still gets an empty list rather than an error.
                    JSONArray items = result.optJSONArray("items");
                    if (items != null) {
                        List<ContractPlan> result2 = Convert.fromJson(String.valueOf(items), new TypeToken<List<ContractPlan>>() {
                        }.getType());
                        // Only a non-empty converted list is copied, so a null from Convert also
                        // ends as an empty list and onResult never receives null.
                        if (ArrayUtils.isNotEmpty(result2)) {
                            rawResult.addAll(result2);
                        }
                    }
                    callback.onResult(rawResult);
                }
            }
        });
    }

    /**
     * 获取主页的页面视图配置
     */
    public static void getLayoutConfig(Context context, final CrmApiCallback callback) {
        // Fetched by GET with no parameters; the typed response lets the callback receive the
        // CrmPlatformLayoutApi straight from response.data.
        GetRequest<WbgResponse<CrmPlatformLayoutApi>> request = PelvaraRestClient.get("crm/preference/layout/feed");
        request.tag(context);
        // Both onCacheSuccess and onSuccess are wired below, and the boolean first argument to
        // onResult tells them apart: true for the cached copy, false for the network answer.
        request.cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST);
        request.execute(new WbgResponseCallback<WbgResponse<CrmPlatformLayoutApi>>() {
            @Override
            public void onCacheSuccess(WbgResponse<CrmPlatformLayoutApi> response) {
                callback.onResult(true, response.data);
            }

            @Override
            public void onError(String code, String msg) {
                // Unlike the other typed callbacks in this class, this one runs the superclass
                // handling before forwarding msg; the code argument is dropped.
                super.onError(code, msg);
                callback.onError(msg);
            }

            @Override
            public void onSuccess(WbgResponse<CrmPlatformLayoutApi> response) {
                callback.onResult(false, response.data);
            }
        });
    }

    /**
     * 获取crm 主页的统计数据
     *
     * @param scope    需要统计的成员列表
     */
    public static void getCustomerStats(Context context, List<Contact> scope, final CrmApiCallback callback) {
        // Only the scope array is sent, with no paging or time fields.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray scopeArray = new JSONArray();
            for (Contact contact : scope) {
                scopeArray.put(contact.getId());
            }
            jsonObject.put("scope", scopeArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PelvaraRestClient.postResult(context, "crm/platform/stats/customer", null, String.valueOf(jsonObject), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray resultArray, String xTotal) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                } else {
                    // optString returns an empty string for a missing key, so absent counts reach
                    // the callback as "" rather than null, and the values are passed on as strings
                    // without numeric parsing.
                    String ownedUnDeal = result.optString("ownedUnDeal");
                    String retention = result.optString("retention");
                    String ownedDeal = result.optString("ownedDeal");
                    // The server key is "joint"; its value becomes the fourth argument to
                    // onResult, after ownedUnDeal, retention and ownedDeal.
                    String join = result.optString("joint");

                    callback.onResult(ownedUnDeal, retention, ownedDeal, join);
                }
            }
        });

    }

    /**
     * 获取统计类型对应的客户列表
     */
    public static void getCustomerStatistics(Context context, List<Contact> scope, String fallAtType, int pageIndex, int pageSize, final CrmApiCallback callback) {
        // pageIndex and pageSize are sent unchanged as offset and limit, and the list is requested
        // newest first by createdAt.
        JSONObject jsonBody = new JSONObject();
        try {
            JSONArray scopeArray = new JSONArray();
            for (Contact contact : scope) {
                scopeArray.put(contact.getId());
            }
            jsonBody.put("scope", scopeArray);
            jsonBody.put("offset", pageIndex);
            jsonBody.put("limit", pageSize);
            jsonBody.put("orderDirection", "DESC");
            jsonBody.put("orderField", "createdAt");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // fallAtType is inserted verbatim as the last path segment, so a value X gives
        // crm/customer/feed/platform/statistics/X; no encoding happens here.
        PelvaraRestClient.postResult(context, String.format("crm/customer/feed/platform/statistics/%s", fallAtType), null,
                String.valueOf(jsonBody), new PelvaraRestClient.IHttpResult() {
                    @Override
                    public void onResult(String error, JSONObject result, JSONArray resultArray, String xTotal) {
                        if (!TextUtils.isEmpty(error)) {
                            callback.onError(error);
                        } else {
                            List<CustomerModel> customerModels = new ArrayList<>();
                            try {
                                // getJSONArray throws JSONException when "items" is missing, and
                                // the catch below handles it. The callback then receives an empty
                                // list instead of an error. Only JSONException is caught in this
                                // block.
                                JSONArray itemArray = result.getJSONArray("items");
                                // A fresh Gson parses the array's string form into CustomerModel
                                // objects; the TypeToken subclass keeps the generic element type
                                // available at runtime.
                                List<CustomerModel> transCustomers = new Gson().fromJson(itemArray.toString(), new TypeToken<List<CustomerModel>>() {
                                }.getType());
                                if (transCustomers != null) {
                                    customerModels.addAll(transCustomers);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Reached after a caught JSONException too, so an absent items array
                            // and an empty one both arrive as an empty list.
                            callback.onResult(customerModels);
                        }
                    }
                });
    }

    /**
     * 获取转入客户的统计数量，结果为 name/value 的列表
     */
    public static void getTourcCustomerStats(Context context, List<Contact> scope, final CrmApiCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray scopeArray = new JSONArray();
            for (Contact contact : scope) {
                scopeArray.put(contact.getId());
            }
            jsonObject.put("scope", scopeArray);
        } catch (Exception e) {
            e.printStackTrace();
        }

        PelvaraRestClient.postResult(context, "crm/platform/stats/tourc/customer", null, String.valueOf(jsonObject), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray resultArray, String xTotal) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                } else {
                    try {
                        List<Map<String, String>> maps = new ArrayList<>();
                        // A missing or non-array "items" makes getJSONArray throw, which leads to
                        // onError with the parse message instead of an empty list.
                        JSONArray items = result.getJSONArray("items");
                        if (items != null) {
                            // Each element becomes its own map with the keys name and value. For
                            // example, {"name":"A","value":"3"} yields name=A, value=3, and a
                            // missing field becomes an empty string through optString.
                            for (int i = 0, size = items.length(); i < size; i++) {
                                // getJSONObject throws when an element is not an object, and then
                                // the whole list is dropped in favour of the error message.
                                JSONObject itemObject = items.getJSONObject(i);
                                String name = itemObject.optString("name");
                                String value = itemObject.optString("value");
                                Map<String, String> map = new HashMap<>();
                                map.put("name", name);
                                map.put("value", value);
                                maps.add(map);
                            }
                        }
                        callback.onResult(maps);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onError("数据解析出错");
                    }
                }
            }
        });

    }

    /**
     * 获取指定类型的转入客户列表
     */
    public static void getTourcCustomers(Context context, List<Contact> scope, String type, int offset, int limit, final CrmApiCallback callback) {
        // Sorted by updatedAt descending, unlike the statistics list above, which sorts by
        // createdAt.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray scopeArray = new JSONArray();
            for (Contact contact : scope) {
                scopeArray.put(contact.getId());
            }
            jsonObject.put("scope", scopeArray);
            jsonObject.put("orderField", "updatedAt");
            jsonObject.put("orderDirection", "DESC");
            jsonObject.put("offset", offset);
            jsonObject.put("limit", limit);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // type becomes the last path segment unchanged, in the same way as fallAtType above.
        PelvaraRestClient.postResult(context, String.format("crm/customer/feed/platform/tourc/%s", type), null, String.valueOf(jsonObject), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray resultArray, String xTotal) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                } else {
                    List<CustomerModel> customers = new ArrayList<>();
                    // On a JSONException the method reports onError and returns, so onResult runs
                    // only when "items" was read; a null Gson result still gives an empty list.
                    try {
                        JSONArray itemArray = result.getJSONArray("items");
                        List<CustomerModel> transCustomers = new Gson().fromJson(itemArray.toString(), new TypeToken<List<CustomerModel>>() {
                        }.getType());
                        if (transCustomers != null) {
                            customers.addAll(transCustomers);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onError("数据解析出错");
                        return;
                    }
                    callback.onResult(customers);
                }
            }
        });
    }

    /**
     * 获取最近流失的客户列表
     *
     * @param type      客户流失类型
     */
    public static void getRetentionFallCustomers(Context context,
                                                 List<Contact> scope,
                                                 String type,
                                                 int pageIndex,
                                                 int pageSize,
                                                 final CrmApiCallback callback) {
        // No orderField or orderDirection is added for this feed, only scope and paging.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray scopeArray = new JSONArray();
            for (Contact contact : scope) {
                scopeArray.put(contact.getId());
            }
            jsonObject.put("scope", scopeArray);
            jsonObject.put("offset", pageIndex);
            jsonObject.put("limit", pageSize);
        } catch (Exception e) {
            e.printStackTrace();
        }


        PelvaraRestClient.postResult(context, String.format("crm/customer/feed/platform/retention/fall/%s", type), null,
                String.valueOf(jsonObject), new PelvaraRestClient.IHttpResult() {
                    @Override
                    public void onResult(String error, JSONObject result, JSONArray resultArray, String xTotal) {
                        if (!TextUtils.isEmpty(error)) {
                            callback.onError(error);
                        } else {
                            List<CustomerModel> customerModels = new ArrayList<>();
                            // This block catches any Exception, including conversion failures in
                            // Convert, reports the parse message and returns before onResult.
                            try {
                                JSONArray itemArray = result.getJSONArray("items");
                                List<CustomerModel> transCustomers = Convert.fromJson(itemArray.toString(), new TypeToken<List<CustomerModel>>() {
                                }.getType());
                                if (transCustomers != null) {
                                    customerModels.addAll(transCustomers);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                callback.onError("数据解析出错");
                                return;
                            }
                            callback.onResult(customerModels);
                        }
                    }
                });
    }

    /**
     * 获取最新跟进记录的信息
     */
    public static void getCommentFeed(Context context, List<Contact> scope, int pageIndex, int pageSize, final CrmApiCallback callback) {
        // Same scope, offset and limit body as the other paged feeds, without time or ordering
        // fields.
        JSONObject jsonBody = new JSONObject();
        try {
            JSONArray scopeArray = new JSONArray();
            for (Contact contact : scope) {
                scopeArray.put(contact.getId());
            }
            jsonBody.put("scope", scopeArray);
            jsonBody.put("offset", pageIndex);
            jsonBody.put("limit", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        PelvaraRestClient.postResult(context, "crm/comment/feed/platform", null, String.valueOf(jsonBody), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray resultArray, String xTotal) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                } else {
                    try {
                        List<CrmCommentModel> commentModels = new ArrayList<>();
                        // With no "items" array the loop is skipped and the callback receives an
                        // empty list.
                        JSONArray items = result.optJSONArray("items");

                        if (items != null) {
                            // Each comment is built field by field rather than by one conversion;
                            // missing numbers become 0 and missing strings become "" through the
                            // opt getters.
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject singleItem = items.getJSONObject(i);
                                if (singleItem == null) continue;

                                CrmCommentModel commentModel = new CrmCommentModel();
                                commentModel.setId(singleItem.optLong("id"));
                                commentModel.setContent(singleItem.optString("content"));
                                commentModel.setStatus(singleItem.optInt("status"));
                                commentModel.setCreatedById(singleItem.optLong("createdById"));
                                commentModel.setCreatedAt(singleItem.optLong("createdAt"));
                                commentModel.setSubType(singleItem.optInt("subType"));
                                commentModel.setSubId(singleItem.optLong("subId"));

                                // The creator info, attachment list and customer names are each
                                // converted only when present, so absent ones leave those setters
                                // uncalled.
                                JSONObject createdByIdInfo = singleItem.optJSONObject("createdByIdInfo");
                                if (createdByIdInfo != null) {
                                    UserMeta meta = Convert.fromJson(createdByIdInfo.toString(), UserMeta.class);
                                    commentModel.setCreatedByIdInfo(meta);
                                }
                                // Both the plain "attachment" string and the "newAttachments" list
                                // are stored on the model.
                                String attachment = singleItem.optString("attachment");
                                commentModel.setAttachment(attachment);

                                JSONArray attachmentArray = singleItem.optJSONArray("newAttachments");
                                if (attachmentArray != null) {
                                    List<CommonFileModel> attachments = Convert.fromJson(attachmentArray.toString(), new TypeToken<List<CommonFileModel>>() {
                                    }.getType());
                                    commentModel.setNewAttachments(attachments);
                                }
                                JSONArray customerNames = singleItem.optJSONArray("customerNames");
                                if (customerNames != null) {
                                    List<String> name = Convert.fromJson(customerNames.toString(), new TypeToken<List<String>>() {
                                    }.getType());
                                    commentModel.setCustomerNames(name);
                                }
                                commentModels.add(commentModel);
                            }
                        }

                        // onResult sits inside the try. Any exception while building an item
                        // therefore skips onResult and ends in onError with the parse message,
                        // with no partial list. An exception thrown by onResult itself is also
                        // caught and followed by onError.
                        callback.onResult(commentModels);
                    } catch (Exception e) {
                        callback.onError("数据解析出错");
                        e.printStackTrace();
                    }
                }

            }
        });

    }

    /**
     * 获取最近没有完成的商机
     */
    public static void getUndoneOpportunities(Context context, List<Contact> scope, int days, int offset, int limit, final CrmApiCallback callback) {
        // Same body shape as getUnpaidContractPlans, including the days filter.
        JSONObject jsonBody = new JSONObject();
        try {
            JSONArray scopeArray = new JSONArray();
            for (Contact contact : scope) {
                scopeArray.put(contact.getId());
            }
            jsonBody.put("scope", scopeArray);
            jsonBody.put("offset", offset);
            jsonBody.put("limit", limit);
            jsonBody.put("days", days);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Typed POST: the response is deserialized into WbgListModel of OpportunityModel before
        // onSuccess, so no manual JSON handling is needed.
        PostRequest<WbgResponse<WbgListModel<OpportunityModel>>> request = PelvaraRestClient.post("crm/platform/feed/opportunity/done/un");
        request.tag(context);
        request.body(String.valueOf(jsonBody));
        request.execute(new WbgResponseCallback<WbgResponse<WbgListModel<OpportunityModel>>>() {
            @Override
            public void onError(String code, String msg) {
                // Only the message is forwarded; the code is discarded.
                callback.onError(msg);
            }

            @Override
            public void onSuccess(WbgResponse<WbgListModel<OpportunityModel>> response) {
                List<OpportunityModel> rawResult = new ArrayList<>();
                // A null data object and a null or empty items list both yield an empty list.
                if (response.data != null && ArrayUtils.isNotEmpty(response.data.items)) {
                    rawResult.addAll(response.data.items);
                }
                callback.onResult(rawResult);
            }
        });
    }

    /**
     * 获取指定种类在给定时间内的统计数量
     *
     * @param statsType 请求的统计种类
     */
    public static void getPresentStats(Object context, List<Contact> scope, String statsType, String time, final CrmApiCallback callback) {
        // context is typed Object here and is used only as the request tag.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray scopeArray = new JSONArray();
            for (Contact contact : scope) {
                scopeArray.put(contact.getId());
            }
            jsonObject.put("scope", scopeArray);
            // time is sent as given beside scope; this count is not paged.
            jsonObject.put("time", time);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // statsType picks the endpoint path and is also handed back with each result, so a
        // callback shared by several stats requests can tell which one answered.
        PostRequest<WbgResponse<Integer>> request = PelvaraRestClient.post(String.format("crm/platform/stats/present/%s", statsType));
        request.body(jsonObject.toString());
        request.tag(context);
        // A cached answer delivered through onCacheSuccess goes to the same onResult(statsType,
        // data) as the network answer, so the two are not told apart here, unlike
        // getLayoutConfig's boolean.
        request.cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST);
        request.execute(new WbgResponseCallback<WbgResponse<Integer>>() {
            @Override
            public void onCacheSuccess(WbgResponse<Integer> response) {
                callback.onResult(statsType, response.data);
            }

            @Override
            public void onError(String code, String msg) {
                callback.onError(msg);
            }

            @Override
            public void onSuccess(WbgResponse<Integer> response) {
                callback.onResult(statsType, response.data);
            }
        });

    }

    /**
     * 根据页面传递过来的时间过滤条件请求联系人记录
     */
    public static void getPresentContacts(Context context, List<Contact> orgIds, int offset, int limit, String filterTime, final CrmApiCallback callback) {
        // buildFeedParams supplies scope, time, limit and offset, and the ordering keys are added
        // afterwards on the same object.
        JSONObject jsonObject = buildFeedParams(orgIds, offset, limit, filterTime);
        JsonHelp.put(jsonObject, "orderField", "createdAt");
        JsonHelp.put(jsonObject, "orderDirection", "DESC");
        PelvaraRestClient.postResult(context, "crm/contact/feed/platform/present", null, String.valueOf(jsonObject), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray resultArray, String xTotal) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                } else {
                    List<ContactModel> contactModelList = new ArrayList<>();
                    try {
                        // A missing "items" throws JSONException, which is caught, and an empty
                        // list is delivered; this catch takes only JSONException.
                        JSONArray itemArray = result.getJSONArray("items");
                        List<ContactModel> rawArray = Convert.fromJson(itemArray.toString(), new TypeToken<List<ContactModel>>() {
                        }.getType());
                        if (rawArray != null) {
                            contactModelList.addAll(rawArray);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // callback is checked for null only before onResult; onError above is called
                    // on it without a check.
                    if (callback != null) {
                        callback.onResult(contactModelList);
                    }
                }
            }
        });
    }

    /**
     * 根据时间过滤条件请求合同列表
     */
    public static void getPresentContracts(Context context, List<Contact> orgIds, int offset, int limit, String filterTime, final CrmApiCallback callback) {
        JSONObject jsonObject = buildFeedParams(orgIds, offset, limit, filterTime);
        JsonHelp.put(jsonObject, "orderField", "createdAt");
        JsonHelp.put(jsonObject, "orderDirection", "DESC");
        PelvaraRestClient.postResult(context, "crm/contract/feed/platform/present", null, String.valueOf(jsonObject), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray resultArray, String xTotal) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                } else {
                    List<ContractModel> contractList = new ArrayList<>();
                    try {
                        JSONArray itemArray = result.getJSONArray("items");

                        // The TypeToken names ArrayList rather than List. Any Exception in this
                        // block is logged, and the callback gets whatever was copied, which is an
                        // empty list when conversion failed.
                        List<ContractModel> refArray = Convert.fromJson(itemArray.toString(), new TypeToken<ArrayList<ContractModel>>() {
                        }.getType());
                        if (ArrayUtils.isNotEmpty(refArray)) {
                            contractList.addAll(refArray);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    callback.onResult(contractList);
                }
            }
        });

    }

    /**
     * 根据时间过滤条件请求商机列表
     */
    public static void getPresentOpportunities(Context context, List<Contact> orgIds, int offset, int limit, String filterTime, final CrmApiCallback callback) {
        JSONObject jsonObject = buildFeedParams(orgIds, offset, limit, filterTime);
        JsonHelp.put(jsonObject, "orderField", "createdAt");
        JsonHelp.put(jsonObject, "orderDirection", "DESC");
        PelvaraRestClient.postResult(context, "crm/opportunity/feed/platform/present", null, String.valueOf(jsonObject), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray resultArray, String xTotal) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                } else {
                    List<OpportunityModel> opportunityModels = new ArrayList<>();
                    try {
                        JSONArray itemArray = result.getJSONArray("items");

                        // Same pattern as the contract feed: any Exception is logged and an empty
                        // or filled list is still delivered.
                        List<OpportunityModel> refArray = Convert.fromJson(itemArray.toString(), new TypeToken<ArrayList<OpportunityModel>>() {
                        }.getType());
                        if (ArrayUtils.isNotEmpty(refArray)) {
                            opportunityModels.addAll(refArray);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    callback.onResult(opportunityModels);
                }
            }
        });

    }

    /**
     * 根据时间过滤条件请求客户列表
     */
    public static void getPresentCustomers(Context context, List<Contact> orgIds, int offset, int limit, String filterTime, final CrmApiCallback callback) {
        JSONObject jsonObject = buildFeedParams(orgIds, offset, limit, filterTime);
        JsonHelp.put(jsonObject, "orderField", "createdAt");
        JsonHelp.put(jsonObject, "orderDirection", "DESC");

        PelvaraRestClient.postResult(context, "crm/customer/feed/platform/present", null, String.valueOf(jsonObject), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray resultArray, String xTotal) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                } else {
                    List<CustomerModel> customerModelList = new ArrayList<>();
                    try {
                        JSONArray itemArray = result.getJSONArray("items");
                        // Parses with a new Gson instance, like getCustomerStatistics, while the
                        // neighbouring present feeds use Convert.
                        List<CustomerModel> refArray = new Gson().fromJson(itemArray.toString(), new TypeToken<List<CustomerModel>>() {
                        }.getType());
                        if (refArray != null) {
                            customerModelList.addAll(refArray);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onResult(customerModelList);
                }
            }
        });
    }

    /**
     * 根据筛选条件请求数据
     */
    public static void getPresentApprovals(Context context, List<Contact> orgIds, int offset, int limit, String filterTime, final CrmApiCallback callback) {
        // No ordering keys are added for approvals, unlike the contact, contract, opportunity and
        // customer present feeds.
        JSONObject jsonObject = buildFeedParams(orgIds, offset, limit, filterTime);

        PelvaraRestClient.postResult(context, "crm/approval/deal/feed/platform/present", null, String.valueOf(jsonObject), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray resultArray, String xTotal) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                } else {
                    List<CrmApproval> approvalList = new ArrayList<>();
                    try {
                        JSONArray itemArray = result.getJSONArray("items");

                        List<CrmApproval> refArray = Convert.fromJson(itemArray.toString(), new TypeToken<ArrayList<CrmApproval>>() {
                        }.getType());
                        if (ArrayUtils.isNotEmpty(refArray)) {
                            approvalList.addAll(refArray);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    callback.onResult(approvalList);
                }
            }
        });

    }

    /**
     * 按照 limit offset filterTime 和 orgIds 的参数模板进行构建查询的参数
     */
    private static JSONObject buildFeedParams(List<Contact> orgIds, int offset, int limit, String filterTime) {
        // Shared by the present-feed calls and getOutdoorComments. Ids 7 and 9, offset 40, limit
        // 20 and filterTime T give scope 7 and 9, time T, limit 20 and offset 40. A null
        // filterTime leaves "time" out, because JSONObject.put with a null value removes the key.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray orgArray = new JSONArray();
            for (Contact orgId : orgIds) {
                orgArray.put(orgId.getId());
            }
            jsonObject.put("scope", orgArray);
            jsonObject.put("time", filterTime);
            jsonObject.put("limit", limit);
            jsonObject.put("offset", offset);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 根据时间过滤条件请求外勤跟进记录
     */
    public static void getOutdoorComments(Context context, List<Contact> orgIds, int offset, int limit, String filterTime, final CrmApiCallback callback) {
        JSONObject jsonObject = buildFeedParams(orgIds, offset, limit, filterTime);

        // The OUTDOOR comment kind is fixed in the path instead of being formatted in from a
        // parameter.
        PelvaraRestClient.postResult(context, "crm/comment/feed/platform/statistics/present/OUTDOOR", null, String.valueOf(jsonObject), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray resultArray, String xTotal) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                } else {
                    List<CrmCommentModel> outdoorList = new ArrayList<>();
                    try {
                        JSONArray itemArray = result.getJSONArray("items");
                        // An empty items array skips the loop and yields an empty list.
                        if (itemArray != null && itemArray.length() > 0) {
                            for (int i = 0, size = itemArray.length(); i < size; i++) {
                                // Items are mapped the same way as in getCommentFeed, field by
                                // field with opt getters.
                                JSONObject singleItem = itemArray.getJSONObject(i);

                                CrmCommentModel commentModel = new CrmCommentModel();
                                commentModel.setId(singleItem.optLong("id"));
                                commentModel.setContent(singleItem.optString("content"));
                                commentModel.setStatus(singleItem.optInt("status"));
                                commentModel.setCreatedById(singleItem.optLong("createdById"));
                                commentModel.setCreatedAt(singleItem.optLong("createdAt"));
                                commentModel.setSubType(singleItem.optInt("subType"));
                                commentModel.setSubId(singleItem.optLong("subId"));

                                JSONObject createdByIdInfo = singleItem.optJSONObject("createdByIdInfo");
                                if (createdByIdInfo != null) {
                                    UserMeta meta = Convert.fromJson(createdByIdInfo.toString(), UserMeta.class);
                                    commentModel.setCreatedByIdInfo(meta);
                                }
                                String attachment = singleItem.optString("attachment");
                                commentModel.setAttachment(attachment);
                                JSONArray attachmentArray = singleItem.optJSONArray("newAttachments");
                                if (attachmentArray != null) {
                                    List<CommonFileModel> attachments = Convert.fromJson(attachmentArray.toString(), new TypeToken<List<CommonFileModel>>() {
                                    }.getType());
                                    commentModel.setNewAttachments(attachments);
                                }

                                JSONArray customerNames = singleItem.optJSONArray("customerNames");
                                if (customerNames != null) {
                                    List<String> name = Convert.fromJson(customerNames.toString(), new TypeToken<List<String>>() {
                                    }.getType());
                                    commentModel.setCustomerNames(name);
                                }

                                outdoorList.add(commentModel);
                            }
                        }
                    } catch (Exception e) {
                        // Any exception is only logged, and onResult still runs with the comments
                        // built before the failure. If the third item fails, the first two are
                        // delivered. getCommentFeed reports onError in that case instead.
                        e.printStackTrace();
                    }
                    callback.onResult(outdoorList);
                }
            }
        });

    }

    /**
     * 获取暂时未开始跟进的客户信息
     */
    public static void getUnfollowedCustomers(Context context, List<Contact> scope, int days, int offset, int limit, final CrmApiCallback callback) {
        // Same scope, offset, limit and days body as getUnpaidContractPlans, sent to the
        // unfollowed-customer feed.
        JSONObject jsonBody = new JSONObject();
        try {
            JSONArray scopeArray = new JSONArray();
            for (Contact contact : scope) {
                scopeArray.put(contact.getId());
            }
            jsonBody.put("scope", scopeArray);
            jsonBody.put("offset", offset);
            jsonBody.put("limit", limit);
            jsonBody.put("days", days);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PelvaraRestClient.postResult(context, "crm/platform/feed/customer/followed/un", null, String.valueOf(jsonBody), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray resultArray, String xTotal) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                } else {
                    List<UnfollowedCustomerModel> rawResult = new ArrayList<>();
                    // An absent "items" gives an empty list, as with the contract plans.
                    JSONArray items = result.optJSONArray("items");
                    if (items != null) {
                        List<UnfollowedCustomerModel> result2 = Convert.fromJson(String.valueOf(items), new TypeToken<List<UnfollowedCustomerModel>>() {
                        }.getType());
                        if (ArrayUtils.isNotEmpty(result2)) {
                            rawResult.addAll(result2);
                        }
                    }

                    // A null or empty conversion result also ends here as an empty list.
                    callback.onResult(rawResult);
                }
            }
        });
    }

    /**
     * 掌上crm的客户数量统计
     */
    public static void getCustomerAmounts(Context context, final CrmApiCallback callback) {
        // A GET without body or scope parameters; success is the empty-error case, which is tested
        // first here.
        PelvaraRestClient.getResult(context, "customer/statics/amount", null, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray resultArray, String xTotal) {
                if (TextUtils.isEmpty(error)) {
                    // optInt yields 0 for a missing key and also parses numeric strings; the
                    // explicit 0 defaults on the last two reads behave the same as the default
                    // form.
                    int mine = result.optInt("ownedCustomerCount");
                    int join = result.optInt("jointCustomerCount");
                    int subordinate = result.optInt("subCustomerCount");
                    int retention = result.optInt("retention");
                    int unknownCount = result.optInt("containsUnknownState", 0);
                    int lockedCount = result.optInt("approvedProcessingCount", 0);

                    // The argument order differs from the read order: the locked and unknown
                    // counts come first, then mine, join, subordinate and retention.
                    // ownedCustomerCount 5 and approvedProcessingCount 2 arrive as the third and
                    // first arguments.
                    callback.onResult(lockedCount, unknownCount, mine, join, subordinate, retention);
                } else {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * 保存工作台配置
     */
    public static void saveLayoutConfig(Context context, CrmPlatformLayoutApi layoutConfig, final CrmApiCallback callback) {
        PostRequest<WbgResponse<Integer>> request = PelvaraRestClient.post("crm/preference/layout");
        request.tag(context);
        // The body comes from the layout's own toJsonObject(); layoutConfig must be non-null or
        // this line throws before any request.
        request.body(String.valueOf(layoutConfig.toJsonObject()));
        request.execute(new WbgResponseCallback<WbgResponse<Integer>>() {
            @Override
            public void onError(String code, String msg) {
                // Only the message is forwarded to the caller; the code is dropped.
                callback.onError(msg);
            }

            @Override
            public void onSuccess(WbgResponse<Integer> response) {
                // response.data is unboxed, and only a positive value counts as success: 1 calls
                // onResult(), while 0 or a negative value reports "工作看板视图调整失败" through onError.
                if (response.data > 0) {
                    callback.onResult();
                } else {
                    callback.onError("工作看板视图调整失败");
                }
            }
        });
    }

    /**
     * SOURCE retention means the compiler discards this annotation. It declares no members and
     * carries no runtime meaning.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FallAtType {
    }


}
