/*
 * Wraps the CRM approval endpoints for deals and refunds as static calls that create, process,
 * update, fetch one, list, and page through approval feeds. Each method builds a JSON body or a
 * query map from its arguments and sends it through PelvaraRestClient. In the response callback it
 * turns the result into model objects before calling the CrmApiCallback. Success reaches onResult
 * with an id, no value, a list, or a list plus allowed operations, depending on the call, and
 * failures reach onError with the server message or a fixed text. The class keeps no state, so
 * calls are independent and may overlap.
 */
package com.pelvara.app.oa.crm.controller;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.CrmApproval;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.lanritor.contact.UserMeta;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrmApprovalApiController {

    /**
     * Status strings for approval records, usable as the status argument of listApprovals.
     */
    public static String SUBMITTED_STATUS = "SUBMITTED";//待审核
    public static String APPROVED_STATUS = "APPROVED";//审核已通过
    public static String PROCESSING_STATUS = "PROCESSING";//处理中
    public static String COMPLETED_STATUS = "COMPLETED";//处理完成

    /**
     * Category values of listApprovals: approvals I submitted, and approvals waiting for me.
     */
    public static String TYPE_MY_APPROVAL = "MY";//我的审批
    public static String TYPE_TODO_APPROVAL = "TODO";//待我审批

    /**
     * 退款 - 创建
     *
     * @param context  上下文context
     * @param approval 审批单
     */
    public static void createRefund(Context context, CrmApproval approval, final CrmApiCallback listener) {
        // Builds the refund body from the approval's customer, contract, amount, approver and
        // description; any field that is null is left out, since JSONObject.put with a null value
        // removes the key.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("customerId", approval.customerId);
            jsonObject.put("contractId", approval.contractId);
            jsonObject.put("contractAmount", approval.contractAmount);
            jsonObject.put("approvedById", approval.approvedById);
            jsonObject.put("description", approval.description);
        } catch (Exception e) {
            e.printStackTrace();
        }

        PelvaraRestClient.postResult(context, "customer/approval/deal/refund/create", null, String.valueOf(jsonObject), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray items, String raw) {
                if (!TextUtils.isEmpty(error)) {
                    listener.onError(error);
                    return;
                }

                // The new approval id comes back in data, and a missing or non-positive value
                // counts as failure: data 1024 delivers 1024 as a long, while data 0 or no data
                // leads to onError with the fixed text.
                long data = result.optLong("data", 0);
                if (data > 0) {
                    listener.onResult(data);
                } else {
                    listener.onError("新建失败");
                }
            }
        });
    }

    /**
     * 交易 - 创建
     *
     * @param context  上下文context
     * @param approval 审批单
     */
    public static void createDeal(Context context, @NonNull CrmApproval approval, final CrmApiCallback listener) {
        // Same body as createRefund without contractAmount; the returned data id is judged the
        // same way, positive meaning success.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("customerId", approval.customerId);
            jsonObject.put("contractId", approval.contractId);
            jsonObject.put("approvedById", approval.approvedById);
            jsonObject.put("description", approval.description);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PelvaraRestClient.postResult(context, "customer/approval/deal/create", null, String.valueOf(jsonObject), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray items, String raw) {
                if (TextUtils.isEmpty(error)) {
                    long data = result.optLong("data", 0);
                    if (data > 0) {
                        listener.onResult(data);
                    } else {
                        listener.onError("新建失败");
                    }
                } else {
                    listener.onError(error);
                }
            }
        });
    }

    /**
     * 退款工单 - 审批
     *
     * @param context        上下文context
     * @param approvalId     审批单ID
     * @param action         操作
     * @param rejectedReason 驳回原因
     */
    public static void processRefund(Context context, long approvalId, String action, String rejectedReason, final CrmApiCallback listener) {
        // action and rejectedReason are sent as given, and a null rejectedReason drops that key
        // from the body.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("approvalId", approvalId);
            jsonObject.put("action", action);
            jsonObject.put("rejectedReason", rejectedReason);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PelvaraRestClient.postResult(context, "customer/approval/deal/refund/process", null, String.valueOf(jsonObject), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray items, String raw) {
                if (TextUtils.isEmpty(error)) {
                    // Only a positive data value counts as success, and onResult is then called
                    // with no arguments; data 0 or absent gives the fixed failure text.
                    int data = result.optInt("data", 0);
                    if (data > 0) {
                        listener.onResult();
                    } else {
                        listener.onError("操作失败");
                    }
                } else {
                    listener.onError(error);
                }
            }
        });
    }

    /**
     * 交易审批 - 操作
     *
     * @param context        上下文context
     * @param approvalId     审批单ID
     * @param action         操作
     * @param rejectedReason 驳回原因
     */
    public static void processDeal(Context context, long approvalId, String action, String rejectedReason, final CrmApiCallback listener) {
        // Same request shape and success rule as processRefund, posted to the deal endpoint.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("approvalId", approvalId);
            jsonObject.put("action", action);
            jsonObject.put("rejectedReason", rejectedReason);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PelvaraRestClient.postResult(context, "customer/approval/deal/process", null, String.valueOf(jsonObject), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray items, String raw) {
                if (TextUtils.isEmpty(error)) {
                    int data = result.optInt("data", 0);
                    if (data > 0) {
                        listener.onResult();
                    } else {
                        listener.onError("操作失败");
                    }
                } else {
                    listener.onError(error);
                }
            }
        });
    }

    /**
     * 交易详情
     *
     * @param context    上下文context
     * @param approvalId 审批单ID
     */
    public static void getDeal(Context context, long approvalId, final CrmApiCallback listener) {
        // The id is placed in the path through %s, so approval 42 is fetched from
        // customer/approval/deal/42.
        PelvaraRestClient.getResult(context, String.format("customer/approval/deal/%s", approvalId), null, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray items, String raw) {
                if (!TextUtils.isEmpty(error)) {
                    listener.onError(error);
                    return;
                }

                List<String> operation = new ArrayList<>();
                // The "operations" array is attached to the parsed item before delivery. If it is
                // missing, the JSONException is logged and the item is delivered with an empty
                // operations list.
                CrmApproval data = Convert.fromJson(String.valueOf(result.optJSONObject("item")), CrmApproval.class);

                if (data != null) {
                    try {
                        JSONArray array = result.getJSONArray("operations");
                        // The anonymous TypeToken subclass keeps the List<String> type argument at
                        // runtime, which Convert needs to build a typed list.
                        Type type = new TypeToken<List<String>>() {
                        }.getType();
                        operation.addAll((List<String>) Convert.fromJson(array.toString(), type));
                        data.operations = operation;
                        listener.onResult(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        data.operations = operation;
                        listener.onResult(data);
                    }
                } else {
                    listener.onError("数据解析出错");
                }
            }
        });
    }


    /**
     * 审批列表
     *
     * @param context  上下文context
     * @param category 类别
     * @param status   状态
     * @param offset   起始索引
     * @param limit    每页个数
     * @param listener 交互监听
     */
    public static void listApprovals(Context context, String category, String status, int offset, int limit, final CrmApiCallback listener) {
        // offset and limit are sent as JSON strings, not numbers, and a null category or status is
        // left out of the body.
        JSONObject object = new JSONObject();
        try {
            object.put("category", category);
            object.put("status", status);
            object.put("offset", String.valueOf(offset));
            object.put("limit", String.valueOf(limit));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PelvaraRestClient.postResult(context, "crm-platform/schedule/approval/deal", null, object.toString(), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray items, String raw) {
                if (TextUtils.isEmpty(error)) {
                    List<CrmApproval> approvals = new ArrayList<>();
                    // The list is read from the items key of the result object, and without that
                    // key an empty list is delivered; each element is converted on its own and
                    // added in server order.
                    JSONArray array = result.optJSONArray("items");
                    if (array != null) {
                        for (int i = 0, n = array.length(); i < n; i++) {
                            CrmApproval approval = Convert.fromJson(String.valueOf(array.optJSONObject(i)), CrmApproval.class);
                            approvals.add(approval);
                        }
                    }
                    listener.onResult(approvals);
                } else {
                    listener.onError(error);
                }
            }
        });
    }

    /**
     * 我的工单 - 列表
     *
     * @param context  上下文context
     * @param listener 交互监听
     */
    public static void getMyApprovals(Context context, final CrmApiCallback listener) {
        // Collects the principalIdInfo object of each returned item as a UserMeta; items without
        // that key are skipped.
        PelvaraRestClient.getResult(context, "customer/auth/approval/my", null, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray items, String raw) {
                if (!TextUtils.isEmpty(error)) {
                    listener.onError(error);
                    return;
                }

                List<UserMeta> data = new ArrayList<>();
                // A missing items array, or an element that is not an object, is only logged, and
                // the users gathered up to that point are still delivered, so a bad reply yields a
                // short or empty list rather than onError.
                try {
                    JSONArray array = result.getJSONArray("items");
                    if (array != null && array.length() > 0) {
                        for (int i = 0, n = array.length(); i < n; i++) {
                            JSONObject obj = array.getJSONObject(i);
                            if (obj.has("principalIdInfo")) {
                                data.add(Convert.fromJson(String.valueOf(obj.optJSONObject("principalIdInfo")), UserMeta.class));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                listener.onResult(data);
            }
        });
    }

    /**
     * 交易审批 - Feed流
     *
     * @param context    上下文context
     * @param approvalId 审批单ID
     * @param offset     起始索引
     * @param limit      每页个数
     * @param listener   交互监听
     */
    public static void getDealFeed(Context context, long approvalId, int offset, int limit, final CrmApiCallback listener) {
        // offset and limit go in the query string here, unlike listApprovals, which sends them in
        // a body.
        Map<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));
        PelvaraRestClient.getResult(context, String.format("customer/approval/deal/feed/%s", approvalId), params, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray items, String raw) {
                // Any non-null error, even an empty string, is reported as failure, and a null
                // listener simply receives nothing.
                if (error != null) {
                    if (listener != null) {
                        listener.onError(error);
                    }
                    return;
                }
                // A null result with no error delivers nothing at all.
                if (result != null) {
                    List<String> operations = new ArrayList<>();
                    List<CrmApproval> modelList = new ArrayList<>();
                    // items is read first, and if it is missing the exception also skips the
                    // operations read, so both lists are delivered empty; operations is optional
                    // and read only when the key exists.
                    try {
                        List<CrmApproval> data = (List<CrmApproval>) Convert.fromJson(result.getJSONArray("items").toString(),
                                new TypeToken<ArrayList<CrmApproval>>() {
                                }.getType());
                        if (ArrayUtils.isNotEmpty(data)) {
                            modelList.addAll(data);
                        }
                        if (result.has("operations")) {
                            List<String> data1 = (List<String>) Convert.fromJson(result.getJSONArray("operations").toString(),
                                    new TypeToken<ArrayList<String>>() {
                                    }.getType());
                            if (ArrayUtils.isNotEmpty(data1)) {
                                operations.addAll(data1);
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (listener != null) {
                        listener.onResult(modelList, operations);
                    }
                }
            }
        });
    }

    /**
     * 退款审批 - Feed流
     *
     * @param context    上下文context
     * @param approvalId 审批单ID
     * @param offset     起始索引
     * @param limit      每页个数
     * @param listener   交互监听
     */
    public static void getRefundFeed(Context context, long approvalId, int offset, int limit, final CrmApiCallback listener) {
        // Same paging, parsing and delivery as getDealFeed against the refund feed path, except
        // that an empty error string counts as success and onError is called without a null check.
        Map<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));
        PelvaraRestClient.getResult(context, String.format("customer/approval/deal/refund/feed/%s", approvalId), params, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray items, String raw) {
                if (!TextUtils.isEmpty(error)) {
                    listener.onError(error);
                    return;
                }

                if (result != null) {
                    List<String> operations = new ArrayList<>();
                    List<CrmApproval> modelList = new ArrayList<>();
                    try {
                        List<CrmApproval> data = (List<CrmApproval>) Convert.fromJson(result.getJSONArray("items").toString(),
                                new TypeToken<ArrayList<CrmApproval>>() {
                                }.getType());
                        if (ArrayUtils.isNotEmpty(data)) {
                            modelList.addAll(data);
                        }
                        if (result.has("operations")) {
                            List<String> data1 = (List<String>) Convert.fromJson(result.getJSONArray("operations").toString(),
                                    new TypeToken<ArrayList<String>>() {
                                    }.getType());
                            if (ArrayUtils.isNotEmpty(data1)) {
                                operations.addAll(data1);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (listener != null) {
                        listener.onResult(modelList, operations);
                    }
                }
            }
        });

    }

    /**
     * 交易 - 更新
     *
     * @param context  上下文context
     * @param approval 审批单
     */
    public static void updateDeal(Context context, CrmApproval approval, final CrmApiCallback listener) {
        // approval.id is sent as approvalId together with the editable fields and rejectedReason;
        // success is a positive data value, reported with no arguments.
        JSONObject object = new JSONObject();
        try {
            object.put("approvalId", approval.id);
            object.put("customerId", approval.customerId);
            object.put("contractId", approval.contractId);
            object.put("approvedById", approval.approvedById);
            object.put("description", approval.description);
            object.put("rejectedReason", approval.rejectedReason);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PelvaraRestClient.postResult(context, "customer/approval/deal/update", null, String.valueOf(object), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray items, String raw) {
                if (TextUtils.isEmpty(error)) {
                    int data = result.optInt("data", 0);
                    if (data > 0) {
                        listener.onResult();
                    } else {
                        listener.onError("更新备注失败");
                    }
                } else {
                    listener.onError(error);
                }
            }
        });
    }
}
