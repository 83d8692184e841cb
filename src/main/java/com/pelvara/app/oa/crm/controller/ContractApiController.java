/*
 * Wraps the CRM server's contract, payment-plan and payment-record endpoints as static methods.
 * Each method builds a request, sends it through PelvaraRestClient and reports back through
 * ContractApiCallback. Write methods turn a ContractModel or ContractPlan into a JSON body and
 * POST it. Read methods GET a path built from an id, parse the response into models, lists, maps
 * or arrays, and pass the result to onSuccess as an untyped Object that the caller must cast.
 * Server errors go straight to onFail, and most read methods also report a fixed parse-error
 * message when parsing throws; several reads parse the item only when the returned operations list
 * holds an access code. The class has no fields, so calls share no state and need no order.
 */
package com.pelvara.app.oa.crm.controller;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.app.oa.crm.model.ContractPlan;
import com.pelvara.app.oa.crm.model.CrmCommentModel;
import com.pelvara.app.oa.crm.model.CrmCustomFieldModel;
import com.pelvara.app.oa.crm.model.CrmFilterCondition;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.app.oa.crm.utils.FilterUtils;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.JSONUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc:合同(订单)相关网络
 */
public class ContractApiController {

    /**
     * Builds the create body from the contract, POSTs it to contract/create, and passes the long
     * found under "data" in the response to onSuccess, or 0 when that key is absent. Optional
     * fields are left out of the body rather than sent with default values. opportunityId is sent
     * only when positive and payType only when not -1. The dates are sent only when non-zero and
     * the text fields only when non-empty.
     */
    public static void createContract(Context context, ContractModel contract, final ContractApiCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // customerId, name and discount are put with no checks, so they always reach the body
            // with whatever values the model holds.
            jsonObject.put("customerId", contract.customerId);
            if (contract.opportunityId > 0) {
                jsonObject.put("opportunityId", contract.opportunityId);
            }
            jsonObject.put("name", contract.name);
            // Formats totalAmount as a string with at most two decimals and no grouping. Locale.US
            // fixes the decimal separator to '.', so 1234.567 is sent as "1234.57" and 100.0 as
            // "100" whatever the device locale is.
            jsonObject.put("totalAmount", new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US)).format(contract.totalAmount));
            jsonObject.put("discount", contract.discount);
            if (contract.payType != -1) {
                jsonObject.put("payType", contract.payType);
            }
            if (contract.signedDate != 0) {
                jsonObject.put("signedDate", contract.signedDate);
            }
            // Only the id of the signing user is sent, under the key "signedPerson" rather than
            // "signedPersonInfo".
            if (contract.signedPersonInfo != null) {
                jsonObject.put("signedPerson", contract.signedPersonInfo.id);
            }
            if (!TextUtils.isEmpty(contract.customerSignedPerson)) {
                jsonObject.put("customerSignedPerson", contract.customerSignedPerson);
            }
            if (contract.startDate != 0) {
                jsonObject.put("startDate", contract.startDate);
            }
            if (contract.endDate != 0) {
                jsonObject.put("endDate", contract.endDate);
            }
            if (!TextUtils.isEmpty(contract.contractNum)) {
                jsonObject.put("contractNum", contract.contractNum);
            }
            if (!TextUtils.isEmpty(contract.description)) {
                jsonObject.put("description", contract.description);
            }
            // attachments is put exactly as the model holds it, with no conversion.
            if (contract.attachments != null) {
                jsonObject.put("attachments", contract.attachments);
            }
            if (contract.newAttachments != null) {
                // The new-attachment list is turned into JSON text by Convert.toJson and then
                // passed through JSONUtils.toJSONArray before it is put, so the body gets the
                // result of that call rather than the Java list itself.
                jsonObject.put("newAttachments", JSONUtils.toJSONArray(Convert.toJson(contract.newAttachments)));
            }

            // The cast needs crmCustomFieldModels to be an ArrayList at runtime, or it throws
            // ClassCastException. A null list passes the cast and leaves customValueItemList
            // empty.
            ArrayList<CrmCustomFieldModel> crmCustomFieldModels = (ArrayList<CrmCustomFieldModel>) contract.crmCustomFieldModels;
            JSONArray customValueItemList = new JSONArray();
            if (crmCustomFieldModels != null) {
                JSONObject jsonItem;
                for (CrmCustomFieldModel modelItem : crmCustomFieldModels) {
                    jsonItem = new JSONObject();
                    // types 1, 4 and 7 carry a plain value, the others a list of selected options
                    if (modelItem.type == 1 || modelItem.type == 4 || modelItem.type == 7) {
                        jsonItem.put("id", modelItem.id);
                        jsonItem.put("type", modelItem.type);
                        jsonItem.put("value", modelItem.value);
                    } else {
                        jsonItem.put("id", modelItem.id);
                        jsonItem.put("type", modelItem.type);
                        // For the option-backed types, optionList must be non-null, because
                        // selectedItemList is read from it with no check.
                        List<DictItem> items = modelItem.optionList.selectedItemList;
                        if (items != null && items.size() > 0) {
                            // Joins the selected option ids with commas. For ids 3 and 7 the
                            // builder holds "3,7," and, once the trailing comma is removed, the
                            // value sent is "3,7". When nothing is selected, no "value" key is
                            // written, so the item carries only id and type.
                            StringBuilder sb = new StringBuilder();
                            for (DictItem dictItem : items) {
                                sb.append(dictItem.getId());
                                sb.append(",");
                            }
                            // This runs only after at least one id and comma were appended, so the
                            // builder is never empty when the last character is deleted.
                            sb.deleteCharAt(sb.length() - 1);
                            jsonItem.put("value", sb.toString());
                        }
                    }
                    customValueItemList.put(jsonItem);
                }
            }

            // The item array is wrapped in an object under "customValueItemList", and that object
            // is put as "customValueList". The body therefore carries this wrapper even when the
            // contract has no custom fields.
            JSONObject jsonCustomValueList = new JSONObject();
            jsonCustomValueList.put("customValueItemList", customValueItemList);
            jsonObject.put("customValueList", jsonCustomValueList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // String.valueOf gives the same text as toString here. A non-empty err always wins, so the
        // response body is read only on success.
        PelvaraRestClient.postResult(context, "contract/create", null, String.valueOf(jsonObject), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String err, JSONObject jsonObject, JSONArray jsonArray, String rawData) {
                if (!TextUtils.isEmpty(err)) {
                    callback.onFail(err);
                    return;
                }
                long data = jsonObject.optLong("data", 0);
                callback.onSuccess(data);
            }
        });
    }

    /**
     * POSTs a new payment plan to contract/plan/create and reports 0 on success. ownerInfo must be
     * non-null, because its id is read without a check. description and attachments are sent only
     * when non-null, while a non-null but empty newAttachments list is still sent as an empty
     * array.
     */
    public static void createPlan(Context context, final ContractPlan contractPlan, final ContractApiCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("contractId", contractPlan.contractId);
            jsonObject.put("stage", contractPlan.stage);
            jsonObject.put("receivable", contractPlan.receivable);
            jsonObject.put("owner", contractPlan.ownerInfo.id);
            jsonObject.put("paidDate", contractPlan.paidDate);
            if (contractPlan.description != null) {
                jsonObject.put("description", contractPlan.description);
            }
            if (contractPlan.attachments != null) {
                jsonObject.put("attachments", contractPlan.attachments);
            }
            if (contractPlan.newAttachments != null) {
                jsonObject.put("newAttachments", JSONUtils.toJSONArray(Convert.toJson(contractPlan.newAttachments)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The plan-create response body is not read; success is known only from an empty err.
        PelvaraRestClient.postResult(context, "contract/plan/create", null, jsonObject.toString(), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String err, JSONObject jsonObject, JSONArray jsonArray, String rawData) {
                if (!TextUtils.isEmpty(err)) {
                    callback.onFail(err);
                    return;
                }
                callback.onSuccess(0);
            }
        });
    }

    /**
     * POSTs a new payment record to contract/record/create and reports 0 on success. description
     * and attachments are put with no check, and org.json removes a key when put with a null
     * value, so a null field simply does not appear. newAttachments is sent only when it holds at
     * least one file.
     */
    public static void createRecord(Context context, final ContractPlan contractPlan, final ContractApiCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("contractId", contractPlan.contractId);
            jsonObject.put("stage", contractPlan.stage);
            jsonObject.put("paidAmount", contractPlan.paidAmount);
            jsonObject.put("payType", contractPlan.payType);
            jsonObject.put("isInvoice", contractPlan.isInvoice);
            jsonObject.put("owner", contractPlan.ownerInfo.id);
            jsonObject.put("paidDate", contractPlan.paidDate);
            jsonObject.put("description", contractPlan.description);
            jsonObject.put("attachments", contractPlan.attachments);
            if (contractPlan.newAttachments != null && !contractPlan.newAttachments.isEmpty()) {
                jsonObject.put("newAttachments", JSONUtils.toJSONArray(Convert.toJson(contractPlan.newAttachments)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.postResult(context, "contract/record/create", null, jsonObject.toString(), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String err, JSONObject jsonObject, JSONArray jsonArray, String rawData) {
                if (!TextUtils.isEmpty(err)) {
                    callback.onFail(err);
                    return;
                }
                callback.onSuccess(0);
            }
        });
    }

    /**
     * The three delete methods follow the same pattern: a POST with no query and no body, to a
     * path that embeds the id. For example, id 42 becomes "contract/42/delete". Success reports 0
     * and failure forwards the server error.
     */
    public static void deleteContract(Context context, long id, final ContractApiCallback callback) {
        PelvaraRestClient.postResult(context, String.format("contract/%s/delete", id), null, null, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String err, JSONObject jsonObject, JSONArray jsonArray, String rawData) {
                if (!TextUtils.isEmpty(err)) {
                    callback.onFail(err);
                    return;
                }
                callback.onSuccess(0);
            }
        });
    }

    /**
     * Deletes a payment plan by POSTing to "contract/plan/{id}/delete"; for id 42 the path is
     * "contract/plan/42/delete".
     */
    public static void deletePlan(Context context, long id, final ContractApiCallback callback) {
        PelvaraRestClient.postResult(context, String.format("contract/plan/%s/delete", id), null, null, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String err, JSONObject jsonObject, JSONArray jsonArray, String rawData) {
                if (!TextUtils.isEmpty(err)) {
                    callback.onFail(err);
                    return;
                }
                callback.onSuccess(0);
            }
        });
    }

    /**
     * Deletes a payment record by POSTing to "contract/record/{id}/delete"; for id 42 the path is
     * "contract/record/42/delete".
     */
    public static void deleteRecord(Context context, long id, final ContractApiCallback callback) {
        PelvaraRestClient.postResult(context, String.format("contract/record/%s/delete", id), null, null, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String err, JSONObject jsonObject, JSONArray jsonArray, String rawData) {
                if (!TextUtils.isEmpty(err)) {
                    callback.onFail(err);
                    return;
                }
                callback.onSuccess(0);
            }
        });
    }

    /**
     * GETs one page of follow-up entries for a contact, with offset and limit sent as query
     * strings. On success it hands over Object[]{List<CrmCommentModel>, List<String>}, the entries
     * and the operation codes, and either list may be empty. The item parsing matches
     * loadContractFeed line for line; only the path differs.
     */
    public static void loadContactFeed(Context context, long id, int offset, int limit, final ContractApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));
        PelvaraRestClient.getResult(context, String.format("followup/feed/contact/%s", id), params, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String err, JSONObject jsonObject, JSONArray jsonArray, String rawData) {
                if (!TextUtils.isEmpty(err)) {
                    // A null callback is tolerated only on this error branch.
                    if (callback != null) {
                        callback.onFail(err);
                    }
                    return;
                }
                List<CrmCommentModel> data = new ArrayList<>();
                List<String> operations = new ArrayList<>();
                // An absent or empty "items" array yields an empty entry list rather than a
                // failure.
                JSONArray items = jsonObject.optJSONArray("items");
                if (items != null && items.length() > 0) {
                    int len = items.length();
                    JSONObject jsonItem;
                    JSONObject jsonByInfo;
                    CrmCommentModel commentItem;
                    for (int i = 0; i < len; i++) {
                        try {
                            // getJSONObject throws when an element is not an object. The catch
                            // inside the loop skips only that element, so the remaining entries
                            // still load.
                            jsonItem = items.getJSONObject(i);
                            commentItem = new CrmCommentModel();
                            commentItem.setId(jsonItem.optLong("id"));
                            commentItem.setCreatedById(jsonItem.optLong("createdById"));
                            // createdByIdInfo is converted to a UserMeta through its JSON text
                            // only when present; otherwise the setter is not called and the model
                            // keeps its default.
                            jsonByInfo = jsonItem.optJSONObject("createdByIdInfo");
                            if (jsonByInfo != null) {
                                commentItem.setCreatedByIdInfo(Convert.fromJson(String.valueOf(jsonByInfo), UserMeta.class));
                            }
                            commentItem.setCreatedAt(jsonItem.optLong("createdAt"));
                            commentItem.setSubType(jsonItem.optInt("subType"));
                            commentItem.setSubId(jsonItem.optLong("subId"));
                            // content and attachment default to "" explicitly. The other opt calls
                            // fall back to org.json's defaults: 0 for numbers and "" for
                            // associateId.
                            commentItem.setContent(jsonItem.optString("content", ""));
                            commentItem.setAssociateId(jsonItem.optString("associateId"));
                            commentItem.setAttachment(jsonItem.optString("attachment", ""));
                            commentItem.setReplyCount(jsonItem.optInt("replyCount"));
                            commentItem.setLikeCount(jsonItem.optInt("likeCount"));
                            commentItem.setStatus(jsonItem.optInt("status"));
                            JSONArray newAttachments = jsonItem.optJSONArray("newAttachments");
                            if (newAttachments != null) {
                                // The attachment list is parsed with a TypeToken, because a
                                // generic List<CommonFileModel> cannot be named as a plain class.
                                commentItem.setNewAttachments(Convert.fromJson(String.valueOf(newAttachments), new TypeToken<List<CommonFileModel>>() {
                                }.getType()));
                            }
                            data.add(commentItem);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Operation codes are copied only from a non-empty array, so a missing
                // "operations" key leaves the list empty.
                JSONArray operationArray = jsonObject.optJSONArray("operations");
                if (operationArray != null && operationArray.length() > 0) {
                    operations.addAll((List<String>) Convert.fromJson(String.valueOf(operationArray), new TypeToken<List<String>>() {
                    }.getType()));
                }
                // The caller must unpack index 0 as the entry list and index 1 as the operation
                // list.
                callback.onSuccess(new Object[]{data, operations});
            }
        });
    }

    /**
     * Same page fetch and parsing as loadContactFeed, but for a contract, at
     * "followup/feed/contract/{id}". It yields the same Object[]{entries, operations} pair.
     */
    public static void loadContractFeed(Context context, long id, int offset, int limit, final ContractApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));
        PelvaraRestClient.getResult(context, String.format("followup/feed/contract/%s", id), params, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String err, JSONObject jsonObject, JSONArray jsonArray, String rawData) {
                if (!TextUtils.isEmpty(err)) {
                    if (callback != null) {
                        callback.onFail(err);
                    }
                    return;
                }
                List<CrmCommentModel> data = new ArrayList<>();
                List<String> operations = new ArrayList<>();
                JSONArray items = jsonObject.optJSONArray("items");
                if (items != null && items.length() > 0) {
                    int len = items.length();
                    JSONObject jsonItem;
                    JSONObject jsonByInfo;
                    CrmCommentModel commentItem;
                    for (int i = 0; i < len; i++) {
                        try {
                            // As in the contact feed, a non-object element is skipped by the
                            // per-element catch instead of failing the page.
                            jsonItem = items.getJSONObject(i);
                            commentItem = new CrmCommentModel();
                            commentItem.setId(jsonItem.optLong("id"));
                            commentItem.setCreatedById(jsonItem.optLong("createdById"));
                            jsonByInfo = jsonItem.optJSONObject("createdByIdInfo");
                            if (jsonByInfo != null) {
                                commentItem.setCreatedByIdInfo(Convert.fromJson(String.valueOf(jsonByInfo), UserMeta.class));
                            }
                            commentItem.setCreatedAt(jsonItem.optLong("createdAt"));
                            commentItem.setSubType(jsonItem.optInt("subType"));
                            commentItem.setSubId(jsonItem.optLong("subId"));
                            commentItem.setContent(jsonItem.optString("content", ""));
                            commentItem.setAssociateId(jsonItem.optString("associateId"));
                            commentItem.setAttachment(jsonItem.optString("attachment", ""));
                            commentItem.setReplyCount(jsonItem.optInt("replyCount"));
                            commentItem.setLikeCount(jsonItem.optInt("likeCount"));
                            commentItem.setStatus(jsonItem.optInt("status"));
                            JSONArray newAttachments = jsonItem.optJSONArray("newAttachments");
                            if (newAttachments != null) {
                                commentItem.setNewAttachments(Convert.fromJson(String.valueOf(newAttachments), new TypeToken<List<CommonFileModel>>() {
                                }.getType()));
                            }
                            data.add(commentItem);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                JSONArray operationArray = jsonObject.optJSONArray("operations");
                if (operationArray != null && operationArray.length() > 0) {
                    operations.addAll((List<String>) Convert.fromJson(String.valueOf(operationArray), new TypeToken<List<String>>() {
                    }.getType()));
                }
                // Both lists are always present in the array, and they are empty when the response
                // had no items or operations.
                callback.onSuccess(new Object[]{data, operations});
            }
        });
    }

    /**
     * Fetches what the create screen needs from crm/contract/create/pre. A customerId of 0 sends
     * no query parameter at all. On success it hands over a raw Map with the keys "isCreate",
     * "message", "customFieldView" and, when present, "fieldRule".
     */
    public static void loadCreateInfo(Context context, long customerId, final ContractApiCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        if (customerId != 0l) {
            params.put("customerId", String.valueOf(customerId));
        }
        PelvaraRestClient.getResult(context, "crm/contract/create/pre", params, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String err, JSONObject jsonObject, JSONArray jsonArray, String rawData) {
                if (!TextUtils.isEmpty(err)) {
                    callback.onFail(err);
                    return;
                }
                Map data = new HashMap<>();
                try {
                    // optInt gives 0 and optString gives "" when a key is missing, so these three
                    // keys are always in the map.
                    data.put("isCreate", jsonObject.optInt("isCreate"));
                    data.put("message", jsonObject.optString("message"));
                    data.put("customFieldView", jsonObject.optString("customFieldView"));
                    // fieldRule is stored as the unparsed text of its "items" value for the caller
                    // to parse. When the server sends no fieldRule object, the key is absent from
                    // the map.
                    JSONObject jsonFieldRule = jsonObject.optJSONObject("fieldRule");
                    if (jsonFieldRule != null) {
                        data.put("fieldRule", jsonFieldRule.optString("items"));
                    }
                    callback.onSuccess(data);
                } catch (Exception e) {
                    callback.onFail("数据解析出错");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * GETs "crm/contract/{id}/view" and hands over a Map. The "operation" key, singular, holds the
     * operation codes and is always present. "contract" and "fieldRule" are added only when the
     * codes include CONTRACT_ACCESS.
     */
    public static void loadContractDetail(Context context, long id, final ContractApiCallback callback) {
        PelvaraRestClient.getResult(context, String.format("crm/contract/%s/view", id), null, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String err, JSONObject jsonObject, JSONArray jsonArray, String rawData) {
                if (!TextUtils.isEmpty(err)) {
                    callback.onFail(err);
                    return;
                }
                Map data = new HashMap();
                List<String> operations = new ArrayList<>();
                List fieldRules = new ArrayList<>();
                try {
                    JSONArray jsonOperations = jsonObject.optJSONArray("operations");
                    // Each array entry is read with optString, so a non-string entry is stored as
                    // its text form.
                    if (jsonOperations != null && jsonOperations.length() > 0) {
                        int len = jsonOperations.length();
                        for (int i = 0; i < len; i++) {
                            operations.add(jsonOperations.optString(i));
                        }
                    }
                    data.put("operation", operations);

                    JSONObject jsonItem = jsonObject.optJSONObject("item");
                    if (operations.contains("CONTRACT_ACCESS")) {
                        // The item is converted by Gson from its JSON text; a null result leaves
                        // "contract" mapped to null.
                        ContractModel contract = Convert.fromJson(String.valueOf(jsonItem), ContractModel.class);
                        if (contract != null) {
                            // unPaidAmount is not read from the server but derived here: a total
                            // of 1000 with 250 paid gives 750.
                            contract.unPaidAmount = contract.totalAmount - contract.paidAmount;
                            // Custom fields are rebuilt from two string values of the item,
                            // customFieldList and customField, by
                            // CrmCustomFieldController.parseFields, and they replace whatever Gson
                            // set.
                            contract.crmCustomFieldModels = CrmCustomFieldController.parseFields(jsonItem.optString("customFieldList"), jsonItem.optString("customField"));
                        }
                        data.put("contract", contract);

                        JSONObject jsonFieldRule = jsonObject.optJSONObject("fieldRule");
                        // When fieldRule is absent, an empty list is stored instead, so
                        // "fieldRule" is never null under access.
                        data.put("fieldRule", jsonFieldRule != null ? CrmCustomFieldController.parseFieldRules(String.valueOf(jsonFieldRule.optJSONArray("items"))) : fieldRules);
                    }
                    callback.onSuccess(data);
                } catch (Exception e) {
                    // Any exception raised while parsing, including one thrown by the custom-field
                    // helpers, becomes the fixed parse-error message.
                    callback.onFail("数据解析出错");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * GETs "contract/plan/{id}/view" and maps the item field by field into a ContractPlan. Without
     * CONTRACT_PLAN_ACCESS among the operation codes, onSuccess receives null rather than onFail
     * being called.
     */
    public static void loadPlanDetail(Context context, long id, final ContractApiCallback callback) {
        PelvaraRestClient.getResult(context, String.format("contract/plan/%s/view", id), null, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String err, JSONObject jsonObject, JSONArray jsonArray, String rawData) {
                if (!TextUtils.isEmpty(err)) {
                    callback.onFail(err);
                    return;
                }
                ContractPlan contractPlan = null;
                try {
                    List<String> operations = new ArrayList<>();
                    JSONArray jsonOperations = jsonObject.optJSONArray("operations");
                    if (jsonOperations != null && jsonOperations.length() > 0) {
                        int len = jsonOperations.length();
                        for (int i = 0; i < len; i++) {
                            operations.add(jsonOperations.optString(i));
                        }
                    }
                    if (operations.contains("CONTRACT_PLAN_ACCESS")) {
                        // getJSONObject throws when "item" is missing, and the catch turns this
                        // into onFail with the parse-error message.
                        JSONObject jsonItem = jsonObject.getJSONObject("item");
                        contractPlan = new ContractPlan();
                        contractPlan.id = jsonItem.optLong("id");
                        contractPlan.contractId = jsonItem.optLong("contractId");
                        contractPlan.stage = jsonItem.optInt("stage");
                        // receivable is read as text and converted with StringUtils.toDouble,
                        // not read as a JSON number.
                        contractPlan.receivable = StringUtils.toDouble(jsonItem.optString("receivable"));
                        // A missing ownerInfo makes optJSONObject return null, and the toString
                        // call then throws; the catch below turns that into onFail as well.
                        contractPlan.ownerInfo = Convert.fromJson(jsonItem.optJSONObject("ownerInfo").toString(), UserMeta.class);
                        contractPlan.paidDate = jsonItem.optLong("paidDate");
                        // optString yields "" for a missing description or customerName, never
                        // null.
                        contractPlan.description = jsonItem.optString("description");
                        contractPlan.customerName = jsonItem.optString("customerName");
                        // attachments is set only when the key exists, so the field otherwise
                        // keeps the ContractPlan default.
                        if (jsonItem.has("attachments")) {
                            contractPlan.attachments = jsonItem.optString("attachments");
                        }
                        if (jsonItem.has("newAttachments")) {
                            // getJSONArray throws when the value is not an array, which is caught
                            // below. An empty array leaves newAttachments unset.
                            JSONArray newAttachments = jsonItem.getJSONArray("newAttachments");
                            if (newAttachments != null && newAttachments.length() > 0) {
                                contractPlan.newAttachments = Convert.fromJson(newAttachments.toString(), new TypeToken<List<CommonFileModel>>() {
                                }.getType());
                            }
                        }
                        // optDouble returns NaN when paidAmount is missing or not numeric.
                        contractPlan.paidAmount = jsonItem.optDouble("paidAmount");
                        // The operation codes travel on the plan itself, so the caller gets them
                        // together with the data.
                        contractPlan.operations = operations;
                    }
                    callback.onSuccess(contractPlan);
                } catch (Exception e) {
                    callback.onFail("数据解析出错");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * GETs "contract/{id}/plan/feed" and converts each item with Gson into a ContractPlan,
     * skipping null results. On success it hands over the list, which is empty when items is
     * missing or empty.
     */
    public static void loadPlanFeed(Context context, long id, final ContractApiCallback callback) {
        PelvaraRestClient.getResult(context, String.format("contract/%s/plan/feed", id), null, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String err, JSONObject jsonObject, JSONArray jsonArray, String rawData) {
                if (!TextUtils.isEmpty(err)) {
                    callback.onFail(err);
                    return;
                }
                try {
                    List<ContractPlan> contractPlans = new ArrayList<>();
                    JSONArray jsonItems = jsonObject.optJSONArray("items");
                    if (jsonItems != null && jsonItems.length() > 0) {
                        ContractPlan contractPlan;
                        for (int i = 0; i < jsonItems.length(); i++) {
                            // getJSONObject throws on a non-object element. Because the try wraps
                            // the whole loop, one bad element fails the entire call with the
                            // parse-error message.
                            contractPlan = Convert.fromJson(jsonItems.getJSONObject(i).toString(), ContractPlan.class);
                            if (contractPlan != null) {
                                contractPlans.add(contractPlan);
                            }
                        }
                    }
                    callback.onSuccess(contractPlans);
                } catch (Exception e) {
                    callback.onFail("数据解析出错");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * GETs "contract/{id}/portal" and hands over Object[]{ContractModel or null, message}. The
     * context is needed here to read the default message from resources. This method has no
     * try/catch around its parsing.
     */
    public static void loadContractPortal(final Context context, long id, final ContractApiCallback callback) {
        PelvaraRestClient.getResult(context, String.format("contract/%s/portal", id), null, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String err, JSONObject jsonObject, JSONArray jsonArray, String rawData) {
                if (!TextUtils.isEmpty(err)) {
                    callback.onFail(err);
                    return;
                }
                ContractModel contractModel = null;
                // The server's "message" is used when present; otherwise the localized
                // no-permission text is used.
                String message = jsonObject.optString("message", context.getResources().getString(R.string.crm_no_permission_view_contract));
                List<String> operations = new ArrayList<>();
                JSONArray jsonOperations = jsonObject.optJSONArray("operations");
                if (jsonOperations != null && jsonOperations.length() > 0) {
                    int len = jsonOperations.length();
                    for (int i = 0; i < len; i++) {
                        operations.add(jsonOperations.optString(i));
                    }
                }
                JSONObject jsonItem = jsonObject.optJSONObject("item");
                // Without CONTRACT_ACCESS the model stays null, and the caller is expected to show
                // the message instead.
                if (operations.contains("CONTRACT_ACCESS")) {
                    contractModel = Convert.fromJson(jsonItem.toString(), ContractModel.class);
                    if (contractModel != null) {
                        // The operation codes are attached to the model so the caller receives
                        // them with it.
                        contractModel.operations = operations;
                    }
                }
                callback.onSuccess(new Object[]{contractModel, message});
            }
        });
    }

    /**
     * Same parsing as loadPlanFeed, but for payment records at "contract/{id}/record/feed". It
     * yields a List<ContractPlan>, and a single non-object element fails the whole call.
     */
    public static void loadRecordFeed(Context context, long id, final ContractApiCallback callback) {
        PelvaraRestClient.getResult(context, String.format("contract/%s/record/feed", id), null, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String err, JSONObject jsonObject, JSONArray jsonArray, String rawData) {
                if (!TextUtils.isEmpty(err)) {
                    callback.onFail(err);
                    return;
                }
                try {
                    List<ContractPlan> contractPlans = new ArrayList<>();
                    JSONArray jsonItems = jsonObject.optJSONArray("items");
                    if (jsonItems != null && jsonItems.length() > 0) {
                        ContractPlan contractPlan;
                        for (int i = 0; i < jsonItems.length(); i++) {
                            contractPlan = Convert.fromJson(jsonItems.getJSONObject(i).toString(), ContractPlan.class);
                            if (contractPlan != null) {
                                contractPlans.add(contractPlan);
                            }
                        }
                    }
                    callback.onSuccess(contractPlans);
                } catch (Exception e) {
                    callback.onFail("数据解析出错");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * GETs "contract/record/{id}/view". Without CONTRACT_RECORD_ACCESS, onSuccess receives null; a
     * missing "item" throws and is reported through onFail.
     */
    public static void loadRecordDetail(Context context, long id, final ContractApiCallback callback) {
        PelvaraRestClient.getResult(context, String.format("contract/record/%s/view", id), null, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String err, JSONObject jsonObject, JSONArray jsonArray, String rawData) {
                if (!TextUtils.isEmpty(err)) {
                    callback.onFail(err);
                    return;
                }
                ContractPlan contractPlan = null;
                try {
                    List<String> operations = new ArrayList<>();
                    JSONArray jsonOperations = jsonObject.optJSONArray("operations");
                    if (jsonOperations != null && jsonOperations.length() > 0) {
                        int len = jsonOperations.length();
                        for (int i = 0; i < len; i++) {
                            operations.add(jsonOperations.optString(i));
                        }
                    }
                    if (operations.contains("CONTRACT_RECORD_ACCESS")) {
                        JSONObject jsonItem = jsonObject.getJSONObject("item");
                        // newAttachments is taken out of the item and removed before the Gson
                        // conversion, so the plan is built from the remaining fields. The array is
                        // then parsed on its own as a List<CommonFileModel>.
                        JSONArray newAttachments = jsonItem.optJSONArray("newAttachments");
                        jsonItem.remove("newAttachments");
                        contractPlan = Convert.fromJson(jsonItem.toString(), ContractPlan.class);
                        if (newAttachments != null) {
                            // When the item had no newAttachments array, the field keeps whatever
                            // the Gson conversion left.
                            contractPlan.newAttachments = Convert.fromJson(newAttachments.toString(), new TypeToken<List<CommonFileModel>>() {
                            }.getType());
                        }
                        // The operation codes travel on the record model so the caller can read
                        // them from the result.
                        contractPlan.operations = operations;
                    }
                    callback.onSuccess(contractPlan);
                } catch (Exception e) {
                    callback.onFail("数据解析出错");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * GETs project/contract/config and hands over a Boolean, taken from "openCrm". It is false
     * when that key is missing or not a boolean.
     */
    public static void loadCrmEnabled(Context context, final ContractApiCallback callback) {
        PelvaraRestClient.getResult(context, "project/contract/config", null, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String err, JSONObject jsonObject, JSONArray jsonArray, String rawData) {
                if (!TextUtils.isEmpty(err)) {
                    callback.onFail(err);
                    return;
                }
                boolean openCrm = jsonObject.optBoolean("openCrm", false);
                callback.onSuccess(openCrm);
            }
        });
    }

    /**
     * GETs one page of a customer's contracts. customerId is sent both in the path and as a query
     * parameter, together with offset and limit. The result is a Map<String, Object>.
     */
    public static void loadCustomerContracts(Context context, long customerId, int offset, int limit, final ContractApiCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("customerId", String.valueOf(customerId));
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));
        PelvaraRestClient.getResult(context, String.format("contract/feed/customer/%s", customerId), params, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String err, JSONObject jsonObject, JSONArray jsonArray, String rawData) {
                if (!TextUtils.isEmpty(err)) {
                    callback.onFail(err);
                    return;
                }
                List<ContractModel> contractModels = new ArrayList<>();
                List<String> operations = new ArrayList<>();
                JSONArray jsonOperations = jsonObject.optJSONArray("operations");
                Map<String, Object> data = new HashMap<>();
                // "operations" is put whenever the array exists, even an empty one. When the array
                // is missing, the key is absent and the access check below fails.
                if (jsonOperations != null) {
                    for (int i = 0; i < jsonOperations.length(); i++) {
                        operations.add(jsonOperations.optString(i));
                    }
                    data.put("operations", operations);
                }

                JSONArray items = jsonObject.optJSONArray("items");
                // "contracts" is put only when access is granted and "items" exists. A null Gson
                // result leaves it as an empty list rather than null.
                if (operations.contains("CONTRACT_ACCESS") && items != null) {
                    List<ContractModel> list = Convert.fromJson(items.toString(), new TypeToken<List<ContractModel>>() {
                    }.getType());
                    if (list != null) {
                        contractModels.addAll(list);
                    }
                    data.put("contracts", contractModels);
                }
                callback.onSuccess(data);
            }
        });
    }

    /**
     * POSTs a statistics query to crm/contract/feed/statistics/amount and hands over a
     * List<ContractModel>. The body carries the user ids as "scope", the year, "dateIndex" taken
     * from onTime, paging values, and a fixed descending order on totalAmount.
     */
    public static void loadAmountStatistics(Context context, List<Long> userIds, int year, int onTime, int scopeType,
                                            int offset, int limit, int sortByType, final ContractApiCallback callback) {
        JSONObject jsonObject = new JSONObject();
        JSONArray scope = new JSONArray();
        // Each id is appended in the order given, so the scope array mirrors the order of userIds.
        for (Long userId : userIds) {
            scope.put(userId);
        }
        try {
            jsonObject.put("scope", scope);
            jsonObject.put("year", year);
            // The scopeType argument is converted by toStatisticType and sent as "type", while
            // sortByType is converted by toScopeType and sent as "scopeType".
            jsonObject.put("type", CrmStatisticApiController.toStatisticType(scopeType));
            jsonObject.put("dateIndex", onTime);
            jsonObject.put("offset", offset);
            jsonObject.put("limit", limit);
            jsonObject.put("scopeType", CrmStatisticApiController.toScopeType(sortByType));
            jsonObject.put("orderField", "totalAmount");
            jsonObject.put("orderDirection", "DESC");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.postResult(context, "crm/contract/feed/statistics/amount", null, String.valueOf(jsonObject), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String err, JSONObject jsonObject, JSONArray jsonArray, String rawData) {
                if (!TextUtils.isEmpty(err)) {
                    callback.onFail(err);
                    return;
                }
                // The "items" array of the response is converted straight to the list handed to
                // onSuccess, with no try/catch around it.
                List<ContractModel> data = Convert.fromJson(jsonObject.optJSONArray("items").toString(), new TypeToken<List<ContractModel>>() {
                }.getType());
                callback.onSuccess(data);
            }
        });
    }

    /**
     * Builds the filter body from the condition with FilterUtils, adds sortBy as "category" plus
     * offset and limit, and POSTs it to contract/web/filter/my. On success it hands over a
     * List<ContractModel>.
     */
    public static void loadMyFilteredContracts(Context context, String sortBy, int offset, int limit, CrmFilterCondition filterCondition, final ContractApiCallback callback) {
        JSONObject jsonObject = FilterUtils.buildFilterJson(filterCondition);
        try {
            jsonObject.put("category", sortBy);
            jsonObject.put("offset", offset);
            jsonObject.put("limit", limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PelvaraRestClient.postResult(context, "contract/web/filter/my", null, String.valueOf(jsonObject), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String err, JSONObject jsonObject, JSONArray jsonArray, String rawData) {
                if (!TextUtils.isEmpty(err)) {
                    callback.onFail(err);
                    return;
                }
                List<ContractModel> data = new ArrayList<>();
                try {
                    // getJSONArray throws when "items" is missing. The catch then reports the
                    // parse-error message and returns, so onSuccess is not called.
                    String items = String.valueOf(jsonObject.getJSONArray("items"));
                    // addAll needs a non-null list from Convert.fromJson, and it is inside the
                    // try, so any exception here also ends in onFail.
                    data.addAll(Convert.fromJson(items, new TypeToken<List<ContractModel>>() {
                    }.getType()));
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFail("数据解析出错");
                    return;
                }
                callback.onSuccess(data);
            }
        });
    }

    /**
     * Same as loadMyFilteredContracts, but without a category, posted to contract/web/filter/sub.
     * It yields a List<ContractModel>, or onFail when "items" is missing.
     */
    public static void loadSubFilteredContracts(Context context, int offset, int limit, CrmFilterCondition filterCondition, final ContractApiCallback callback) {
        JSONObject jsonObject = FilterUtils.buildFilterJson(filterCondition);
        try {
            jsonObject.put("offset", offset);
            jsonObject.put("limit", limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PelvaraRestClient.postResult(context, "contract/web/filter/sub", null, String.valueOf(jsonObject), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String err, JSONObject jsonObject, JSONArray jsonArray, String rawData) {
                if (!TextUtils.isEmpty(err)) {
                    callback.onFail(err);
                    return;
                }
                List<ContractModel> data = new ArrayList<>();
                try {
                    String items = String.valueOf(jsonObject.getJSONArray("items"));
                    data.addAll(Convert.fromJson(items, new TypeToken<List<ContractModel>>() {
                    }.getType()));
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFail("数据解析出错");
                    return;
                }
                callback.onSuccess(data);
            }
        });
    }

    /**
     * Sends the same body as createContract, to "contract/{id}/update" using the model's id.
     * Unlike create, success reports 0 instead of reading "data" from the response. The
     * optional-field rules are the same: fields left at their defaults are omitted, not cleared.
     */
    public static void updateContract(Context context, final ContractModel model, final ContractApiCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("customerId", model.customerId);
            if (model.opportunityId > 0) {
                jsonObject.put("opportunityId", model.opportunityId);
            }
            jsonObject.put("name", model.name);
            // The same two-decimal, '.'-separated formatting as on create: 99.999 is sent as
            // "100".
            jsonObject.put("totalAmount", new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US)).format(model.totalAmount));
            jsonObject.put("discount", model.discount);
            if (model.payType != -1) {
                jsonObject.put("payType", model.payType);
            }
            if (model.signedDate != 0) {
                jsonObject.put("signedDate", model.signedDate);
            }
            if (model.signedPersonInfo != null) {
                jsonObject.put("signedPerson", model.signedPersonInfo.id);
            }
            if (!TextUtils.isEmpty(model.customerSignedPerson)) {
                jsonObject.put("customerSignedPerson", model.customerSignedPerson);
            }
            if (model.startDate != 0) {
                jsonObject.put("startDate", model.startDate);
            }
            if (model.endDate != 0) {
                jsonObject.put("endDate", model.endDate);
            }
            if (!TextUtils.isEmpty(model.contractNum)) {
                jsonObject.put("contractNum", model.contractNum);
            }
            if (!TextUtils.isEmpty(model.description)) {
                jsonObject.put("description", model.description);
            }
            if (model.attachments != null) {
                jsonObject.put("attachments", model.attachments);
            }
            if (model.newAttachments != null) {
                jsonObject.put("newAttachments", JSONUtils.toJSONArray(Convert.toJson(model.newAttachments)));
            }

            // As on create, the list must be an ArrayList or null, and null sends an empty
            // customValueItemList.
            ArrayList<CrmCustomFieldModel> crmCustomFieldModels = (ArrayList<CrmCustomFieldModel>) model.crmCustomFieldModels;
            JSONArray customValueItemList = new JSONArray();
            if (crmCustomFieldModels != null) {
                JSONObject jsonItem;
                for (CrmCustomFieldModel modelItem : crmCustomFieldModels) {
                    jsonItem = new JSONObject();
                    // types 1, 4 and 7 carry a plain value, the others a list of selected options
                    if (modelItem.type == 1 || modelItem.type == 4 || modelItem.type == 7) {
                        jsonItem.put("id", modelItem.id);
                        jsonItem.put("type", modelItem.type);
                        jsonItem.put("value", modelItem.value);
                    } else {
                        jsonItem.put("id", modelItem.id);
                        jsonItem.put("type", modelItem.type);
                        // optionList must be non-null for every type outside the plain-value
                        // group.
                        List<DictItem> items = modelItem.optionList.selectedItemList;
                        if (items != null && items.size() > 0) {
                            StringBuilder sb = new StringBuilder();
                            for (DictItem dictItem : items) {
                                sb.append(dictItem.getId());
                                sb.append(",");
                            }
                            // Removes the trailing comma; the builder always holds at least one id
                            // and comma here.
                            sb.deleteCharAt(sb.length() - 1);
                            jsonItem.put("value", sb.toString());
                        }
                    }
                    customValueItemList.put(jsonItem);
                }
            }

            // The wrapper object is always sent, so an update with no custom fields carries an
            // empty item list.
            JSONObject jsonCustomValueList = new JSONObject();
            jsonCustomValueList.put("customValueItemList", customValueItemList);
            jsonObject.put("customValueList", jsonCustomValueList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.postResult(context, String.format("contract/%s/update", model.id), null, jsonObject.toString(), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String err, JSONObject jsonObject, JSONArray jsonArray, String rawData) {
                if (!TextUtils.isEmpty(err)) {
                    callback.onFail(err);
                    return;
                }
                callback.onSuccess(0);
            }
        });
    }

    /**
     * POSTs a plan's changes to "contract/plan/{id}/update" and reports 0 on success. ownerInfo
     * must be non-null. description is put with no check, and org.json drops the key when it is
     * null. A non-empty newAttachments is not required: any non-null list is sent.
     */
    public static void updatePlan(Context context, final ContractPlan contractPlan, final ContractApiCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("stage", contractPlan.stage);
            jsonObject.put("receivable", contractPlan.receivable);
            jsonObject.put("owner", contractPlan.ownerInfo.id);
            jsonObject.put("paidDate", contractPlan.paidDate);
            jsonObject.put("description", contractPlan.description);
            if (contractPlan.attachments != null) {
                jsonObject.put("attachments", contractPlan.attachments);
            }
            if (contractPlan.newAttachments != null) {
                jsonObject.put("newAttachments", JSONUtils.toJSONArray(Convert.toJson(contractPlan.newAttachments)));
            }
            // contractId goes in the body as well as the id in the path; the key order in a
            // JSONObject has no meaning.
            jsonObject.put("contractId", contractPlan.contractId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.postResult(context, String.format("contract/plan/%s/update", contractPlan.id), null, jsonObject.toString(), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String err, JSONObject jsonObject, JSONArray jsonArray, String rawData) {
                if (!TextUtils.isEmpty(err)) {
                    callback.onFail(err);
                    return;
                }
                callback.onSuccess(0);
            }
        });
    }

    /**
     * POSTs a record's changes to "contract/record/{id}/update" and reports 0 on success. The
     * caller must pass a non-null plan whose ownerInfo is also non-null. Unlike createRecord, any
     * non-null newAttachments list is sent, including an empty one.
     */
    public static void updateRecord(Context context, @NonNull final ContractPlan contractPlan, final ContractApiCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("stage", contractPlan.stage);
            jsonObject.put("paidAmount", contractPlan.paidAmount);
            jsonObject.put("payType", contractPlan.payType);
            jsonObject.put("isInvoice", contractPlan.isInvoice);
            jsonObject.put("owner", contractPlan.ownerInfo.id);
            jsonObject.put("description", contractPlan.description);
            jsonObject.put("paidDate", contractPlan.paidDate);
            // attachments and description are put with no check, so a null value leaves the key
            // out of the body.
            jsonObject.put("attachments", contractPlan.attachments);
            jsonObject.put("contractId", contractPlan.contractId);
            if (contractPlan.newAttachments != null) {
                jsonObject.put("newAttachments", JSONUtils.toJSONArray(Convert.toJson(contractPlan.newAttachments)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PelvaraRestClient.postResult(context, String.format("contract/record/%s/update", contractPlan.id),
                null, jsonObject.toString(), new PelvaraRestClient.IHttpResult() {
                    @Override
                    public void onResult(String err, JSONObject jsonObject, JSONArray jsonArray, String rawData) {
                        if (!TextUtils.isEmpty(err)) {
                            callback.onFail(err);
                            return;
                        }
                        callback.onSuccess(0);
                    }
                });
    }

    /**
     * Receives the single outcome of each request, always through one of these two methods.
     */
    public interface ContractApiCallback {

        /**
         * err is either the error text from PelvaraRestClient or the fixed parse-error message set
         * in this class.
         */
        void onFail(String err);

        /**
         * The runtime type of data depends on the method: a Long for createContract, an Integer 0
         * for writes and deletes, a Boolean for loadCrmEnabled, and otherwise a List, Map,
         * Object[] or ContractPlan. The detail reads may pass null.
         */
        void onSuccess(Object data);
    }
}
