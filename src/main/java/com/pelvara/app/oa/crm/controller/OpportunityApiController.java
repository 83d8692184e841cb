/*
 * Wraps the server's opportunity endpoints in static methods that each send one request and report
 * the outcome through OpportunityApiCallback. Writes post a JSON body, such as the one
 * OpportunityModel.buildCreateJson builds for create and update. Reads either use typed GetRequest
 * callbacks that deserialize into Opportunity, PreModel or FeedRule, or use the raw IHttpResult
 * path, where the JSON is parsed here into lists or maps. Results go to onFailed, with the server
 * error text or a fixed message, or to onSuccess, with an Object whose type depends on the method.
 * getFeedRule alone has an effect beyond its callback: it caches level and stage dictionaries in
 * OpportunityDictsManager.
 */
package com.pelvara.app.oa.crm.controller;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.crm.db.OpportunityDictsManager;
import com.pelvara.app.oa.crm.model.CrmCommentModel;
import com.pelvara.app.oa.crm.model.CrmFilterCondition;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.app.oa.crm.model.FeedRule;
import com.pelvara.app.oa.crm.model.FieldRule;
import com.pelvara.app.oa.crm.model.Opportunity;
import com.pelvara.app.oa.crm.model.OpportunityModel;
import com.pelvara.app.oa.crm.model.PreModel;
import com.pelvara.app.oa.crm.model.ProgressStageItem;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.utils.FilterUtils;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields, so the methods share no state and can be called in any order. The one shared
 * effect is the dictionary cache that getFeedRule writes.
 */
public class OpportunityApiController {

    /**
     * Posts the model as JSON from OpportunityModel.buildCreateJson, the same builder update uses.
     * On success it reports the new id as a Long, boxed from the long read below.
     */
    public static void create(Context context, OpportunityModel opportunityModel, final OpportunityApiCallback apiCallback) {
        // A null model fails at once with a fixed message, and no request is sent.
        if (opportunityModel == null) {
            apiCallback.onFailed("请求发生错误");
            return;
        }
        String urlApi = "opportunity/create";
        JSONObject body = OpportunityModel.buildCreateJson(opportunityModel);
        PelvaraRestClient.postResult(context, urlApi, null, String.valueOf(body),
                new PelvaraRestClient.IHttpResult() {

                    @Override
                    public void onResult(String err, JSONObject data, JSONArray array, String time) {
                        if (!TextUtils.isEmpty(err)) {
                            apiCallback.onFailed(err);
                        } else {
                            // The new id is read from the "data" field. optLong gives 0 when that
                            // field is absent, so success can carry id 0.
                            long id = data.optLong("data");
                            apiCallback.onSuccess(id);
                        }
                    }
                });
    }

    /**
     * Fetches one opportunity, passing its id both in the path and as the opportunityId query
     * parameter. On success the value is the Opportunity, or null when its operations lack
     * OPPORTUNITY_ACCESS, so callers must read a null success as no access rather than as a
     * failure.
     */
    public static void getView(Context context, long opportunityId, final OpportunityApiCallback apiCallback) {
        BaseRequest request = PelvaraRestClient.get(String.format("opportunity/%s/view",
                opportunityId));
        request.tag(context);
        request.param("opportunityId", String.valueOf(opportunityId));
        ((GetRequest) request)
                .execute(new WbgResponseCallback<WbgResponse<Opportunity>>() {
                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        apiCallback.onFailed(errorMsg);
                    }

                    @Override
                    public void onSuccess(WbgResponse<Opportunity> response) {
                        Opportunity opportunity = response.data;
                        // Custom fields are parsed before the access check, so any Opportunity
                        // passed on is already processed.
                        opportunity.item.analysisCustomField();
                        if (opportunity.operations.contains("OPPORTUNITY_ACCESS")) {
                            apiCallback.onSuccess(opportunity);
                        } else {
                            apiCallback.onSuccess(null);
                        }
                    }
                });
    }

    /**
     * Follows the same flow as getView, but against the portal endpoint and without the extra
     * query parameter. The null-on-no-access rule applies here too.
     */
    public static void getPortal(Context context, long opportunityId, final OpportunityApiCallback apiCallback) {
        BaseRequest request = PelvaraRestClient.get(String.format("opportunity/%s/portal",
                opportunityId));
        request.tag(context);
        ((GetRequest) request).execute(new WbgResponseCallback<WbgResponse<Opportunity>>() {
            @Override
            public void onError(String errorCode, String errorMsg) {
                apiCallback.onFailed(errorMsg);
            }

            @Override
            public void onSuccess(WbgResponse<Opportunity> response) {
                Opportunity opportunity = response.data;
                opportunity.item.analysisCustomField();
                if (opportunity.operations.contains("OPPORTUNITY_ACCESS")) {
                    apiCallback.onSuccess(opportunity);
                } else {
                    apiCallback.onSuccess(null);
                }
            }
        });
    }

    /**
     * Looks the opportunity up by a string objectId instead of the numeric id, sending it in the
     * path and again as a query parameter. The result is handled as in getView, including null
     * when OPPORTUNITY_ACCESS is missing.
     */
    public static void getPortalByObjectId(Context context, String objectId, final OpportunityApiCallback apiCallback) {
        BaseRequest request = PelvaraRestClient.get(String.format("opportunity/objectId/%s/portal",
                objectId));
        request.tag(context);
        request.param("objectId", objectId);
        ((GetRequest) request)
                .execute(new WbgResponseCallback<WbgResponse<Opportunity>>() {
                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        apiCallback.onFailed(errorMsg);
                    }

                    @Override
                    public void onSuccess(WbgResponse<Opportunity> response) {
                        Opportunity opportunity = response.data;
                        opportunity.item.analysisCustomField();
                        if (opportunity.operations.contains("OPPORTUNITY_ACCESS")) {
                            apiCallback.onSuccess(opportunity);
                        } else {
                            apiCallback.onSuccess(null);
                        }
                    }
                });
    }

    /**
     * Posts the same JSON body as create, to a path built from the model's id.
     */
    public static void update(Context context, OpportunityModel opportunityModel, final OpportunityApiCallback apiCallback) {
        if (opportunityModel == null) {
            apiCallback.onFailed("请求发生错误");
            return;
        }
        String urlApi = String.format("opportunity/%s/update", opportunityModel.getId());
        JSONObject body = OpportunityModel.buildCreateJson(opportunityModel);
        PelvaraRestClient.postResult(context, urlApi, null, String.valueOf(body),
                new PelvaraRestClient.IHttpResult() {

                    @Override
                    public void onResult(String err, JSONObject data, JSONArray array, String time) {
                        if (!TextUtils.isEmpty(err)) {
                            apiCallback.onFailed(err);
                        } else {
                            // The response data is not read, so success carries an Integer 0
                            // rather than an id.
                            apiCallback.onSuccess(0);
                        }
                    }
                });

    }

    /**
     * Fetches the create/pre payload as a PreModel and passes response.data to onSuccess
     * unchanged.
     */
    public static void getCreatePre(Context context, final OpportunityApiCallback apiCallback) {
        BaseRequest request = PelvaraRestClient.get("opportunity/create/pre");
        request.tag(context);
        ((GetRequest) request).execute(new WbgResponseCallback<WbgResponse<PreModel>>() {
            @Override
            public void onError(String errorCode, String errorMsg) {
                apiCallback.onFailed(errorMsg);
            }

            @Override
            public void onSuccess(WbgResponse<PreModel> response) {
                apiCallback.onSuccess(response.data);
            }
        });
    }

    /**
     * Loads the feed rules, caches dictionaries from them in OpportunityDictsManager and then
     * hands the FeedRule on. The callback is null-checked in both branches, so a caller can pass
     * null just to refresh the cache.
     */
    public static void getFeedRule(final Context context, final OpportunityApiCallback apiCallback) {
        BaseRequest request = PelvaraRestClient.get("opportunity/rule/feed");
        request.tag(context);
        ((GetRequest) request).execute(new WbgResponseCallback<WbgResponse<FeedRule>>() {
            @Override
            public void onError(String errorCode, String errorMsg) {
                if (apiCallback != null) {
                    apiCallback.onFailed(errorMsg);
                }
            }

            @Override
            public void onSuccess(WbgResponse<FeedRule> response) {
                FeedRule feedRule = response.data;
                // Levels are saved whenever fieldItems is non-empty, even if no level field has
                // options. In that case an empty list is saved and replaces what was cached.
                if (ArrayUtils.isNotEmpty(feedRule.fieldItems)) {
                    // Keep the options of the last "level" field that has any
                    List<DictItem> levels = new ArrayList<>();
                    for (FieldRule fieldRule : feedRule.fieldItems) {
                        if (TextUtils.equals(fieldRule.field, "level")) {
                            if (ArrayUtils.isNotEmpty(fieldRule.options)) {
                                // Clearing first makes a later level field with options replace an
                                // earlier one rather than add to it. For example, fields with
                                // options [A, B] and then [C] leave [C].
                                levels.clear();
                                levels.addAll(fieldRule.options);
                            }
                        }
                    }
                    OpportunityDictsManager.getInstance().saveLevels(levels);
                }
                if (ArrayUtils.isNotEmpty(feedRule.progressView)) {
                    // Stages come only from the first progress view's stage items, and any further
                    // entries are ignored.
                    List<DictItem> wantGoArray = ProgressStageItem.toDictItemList((feedRule.progressView.get(0).progressStageItem));
                    OpportunityDictsManager.getInstance().saveStages(wantGoArray);
                }
                if (apiCallback != null) {
                    // The FeedRule is handed on only after both caches are written, so a receiver
                    // that reads OpportunityDictsManager here sees the new values.
                    apiCallback.onSuccess(feedRule);
                }
            }
        });
    }

    /**
     * Posts the filter from FilterUtils.buildFilterJson with offset and limit added, and returns a
     * List of OpportunityModel. The list is empty when the response has no items field.
     */
    public static void getMyFeed(Context context, CrmFilterCondition condition,
                                 int offset, int limit, final OpportunityApiCallback apiCallback) {
        JSONObject body = FilterUtils.buildFilterJson(condition);
        try {
            body.put("offset", offset);
            body.put("limit", limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.postResult(context, "opportunity/feed/my", null,
                String.valueOf(body), new PelvaraRestClient.IHttpResult() {

                    @Override
                    public void onResult(String err, JSONObject data, JSONArray array, String time) {
                        if (!TextUtils.isEmpty(err)) {
                            apiCallback.onFailed(err);
                            return;
                        }
                        try {
                            List<OpportunityModel> list = new ArrayList<OpportunityModel>();
                            if (data.has("items")) {
                                JSONArray items = data.getJSONArray("items");
                                Type type = new TypeToken<List<OpportunityModel>>() {
                                }.getType();
                                List<OpportunityModel> itemList = (List<OpportunityModel>)
                                        Convert.fromJson(items.toString(), type);
                                // A null result from Convert counts as no items rather than being
                                // passed on.
                                if (itemList != null)
                                    list.addAll(itemList);
                            }
                            apiCallback.onSuccess(list);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            apiCallback.onFailed("数据解析出错");
                        }
                    }
                });
    }

    /**
     * Matches getMyFeed in body, paging and parsing; only the feed/sub endpoint differs, so a
     * change to either method usually needs the same change in the other.
     */
    public static void getSubFeed(Context context, CrmFilterCondition condition,
                                  int offset, int limit, final OpportunityApiCallback apiCallback) {
        JSONObject body = FilterUtils.buildFilterJson(condition);
        try {
            body.put("offset", offset);
            body.put("limit", limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.postResult(context, "opportunity/feed/sub", null, String.valueOf(body),
                new PelvaraRestClient.IHttpResult() {

                    @Override
                    public void onResult(String err, JSONObject data, JSONArray array, String time) {
                        if (!TextUtils.isEmpty(err)) {
                            apiCallback.onFailed(err);
                            return;
                        }
                        try {
                            List<OpportunityModel> list = new ArrayList<OpportunityModel>();
                            if (data.has("items")) {
                                JSONArray items = data.getJSONArray("items");
                                Type type = new TypeToken<List<OpportunityModel>>() {
                                }.getType();
                                List<OpportunityModel> itemList = (List<OpportunityModel>)
                                        Convert.fromJson(items.toString(), type);
                                if (itemList != null)
                                    list.addAll(itemList);
                            }
                            apiCallback.onSuccess(list);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            apiCallback.onFailed("数据解析出错");
                        }
                    }
                });
    }

    /**
     * GETs a customer's opportunities with the paging values as query parameters and returns a
     * Map, not a list. "operations" holds the permission strings and "opportunityList" holds the
     * models, and each key is present only when its array came back.
     */
    public static void getCustomerFeed(Context context, final long customerId, int offset, int limit,
                                       final OpportunityApiCallback apiCallback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("customerId", String.valueOf(customerId));
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));
        PelvaraRestClient.getResult(context,
                String.format("opportunity/feed/customer/%s", customerId),
                params, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String err, JSONObject data, JSONArray array, String time) {
                if (!TextUtils.isEmpty(err)) {
                    apiCallback.onFailed(err);
                    return;
                }
                try {
                    JSONArray items;
                    Map<String, Object> map = new HashMap<>();
                    List<OpportunityModel> itemsList = new ArrayList<>();
                    List<String> operations = new ArrayList<>();

                    // The items variable is reused for two different arrays, first operations and
                    // then items, so each use must follow its own assignment.
                    items = data.optJSONArray("operations");
                    if (items != null) {
                        for (int i = 0, n = items.length(); i < n; i++) {
                            operations.add(items.optString(i));
                        }
                        map.put("operations", operations);
                    }

                    items = data.optJSONArray("items");
                    if (items != null) {
                        for (int i = 0, n = items.length(); i < n; i++) {
                            JSONObject item = items.getJSONObject(i);
                            OpportunityModel opportunityModel = Convert.fromJson(item.toString(),
                                    OpportunityModel.class);
                            // Each model takes its customerId from the requested id, and its
                            // expectedAmount is re-read from the raw JSON string, overwriting
                            // whatever Convert set. A missing amount parses from the default "0".
                            opportunityModel.setCustomerId(customerId);
                            opportunityModel.setExpectedAmount(StringUtils.toDouble(item.optString("expectedAmount", "0")));
                            itemsList.add(opportunityModel);
                        }
                        map.put("opportunityList", itemsList);
                    }
                    apiCallback.onSuccess(map);
                } catch (Exception e) {
                    e.printStackTrace();
                    apiCallback.onFailed("数据解析出错");
                }
            }
        });
    }

    /**
     * Reads follow-up entries for an opportunity from the followup path and returns a Map. It
     * holds "operations" and, when the user may read comments, "opportunityCommentList" with
     * models built field by field.
     */
    public static void getOpportunityFeed(Context context, long opportunityId, int offset, int limit,
                                          final OpportunityApiCallback apiCallback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("opportunityId", String.valueOf(opportunityId));
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));
        PelvaraRestClient.getResult(context,
                String.format("followup/feed/opportunity/%s", opportunityId), params, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String err, JSONObject data, JSONArray array, String time) {
                if (!TextUtils.isEmpty(err)) {
                    apiCallback.onFailed(err);
                    return;
                }
                try {
                    List<CrmCommentModel> itemsList = new ArrayList<CrmCommentModel>();
                    List<String> operations = new ArrayList<>();
                    Map<String, Object> map = new HashMap<>();

                    JSONArray operationsJson = data.optJSONArray("operations");
                    // Operations are stored only for a non-empty array. The key is therefore
                    // absent both when the server sends none and when it sends an empty array, and
                    // the comment gate below then stays closed.
                    if (operationsJson != null && operationsJson.length() > 0) {
                        for (int i = 0, n = operationsJson.length(); i < n; i++) {
                            String operation = operationsJson.optString(i);
                            operations.add(operation);
                        }
                        map.put("operations", operations);
                    }

                    // Comments are only parsed when the user may see them
                    if (operations.contains("COMMENT_ACCESS")) {
                        JSONArray items = data.optJSONArray("items");
                        // A missing items array gives a count of 0, so the list stays empty but
                        // its key is still put.
                        for (int i = 0, n = items == null ? 0 : items.length(); i < n; i++) {
                            JSONObject item = items.getJSONObject(i);
                            CrmCommentModel crmCommentModel = new CrmCommentModel();
                            // Fields are read with the opt getters, so absent numbers become 0 and
                            // an absent content or attachment becomes an empty string.
                            crmCommentModel.setId(item.optLong("id"));
                            crmCommentModel.setCustomerId(item.optLong("customerId"));
                            crmCommentModel.setCreatedById(item.optLong("createdById"));
                            crmCommentModel.setContent(item.optString("content"));
                            crmCommentModel.setCreatedAt(item.optLong("createdAt"));
                            crmCommentModel.setSubType(item.optInt("subType"));
                            crmCommentModel.setOwnerId(item.optLong("ownerId"));
                            crmCommentModel.setStatus(item.optInt("status"));
                            JSONObject createdInfoObject = item.optJSONObject("createdByIdInfo");
                            // createdByIdInfo becomes a UserMeta only when it is a JSON object;
                            // otherwise the setter is not called.
                            if (createdInfoObject != null) {
                                UserMeta userMeta = Convert.fromJson(createdInfoObject.toString(), UserMeta.class);
                                crmCommentModel.setCreatedByIdInfo(userMeta);
                            }
                            crmCommentModel.setAttachment(item.optString("attachment"));
                            crmCommentModel.setSubId(item.optLong("subId"));
                            crmCommentModel.setReplyCount(item.optInt("replyCount"));
                            crmCommentModel.setLikeCount(item.optInt("likeCount"));
                            // newAttachments becomes a list of CommonFileModel only when it is
                            // present; otherwise the model keeps its own default.
                            JSONArray newAttachmentsJson = item.optJSONArray("newAttachments");
                            if (newAttachmentsJson != null) {
                                Type type = new TypeToken<List<CommonFileModel>>() {
                                }.getType();
                                List<CommonFileModel> newAttachments = (List<CommonFileModel>) Convert.fromJson(newAttachmentsJson.toString(), type);
                                crmCommentModel.setNewAttachments(newAttachments);
                            }
                            itemsList.add(crmCommentModel);
                        }
                        map.put("opportunityCommentList", itemsList);
                    }

                    // Success is reported even when neither key was put, so receivers must cope
                    // with an empty map.
                    apiCallback.onSuccess(map);
                } catch (Exception e) {
                    e.printStackTrace();
                    apiCallback.onFailed("数据解析出错");
                }
            }
        });
    }

    /**
     * Posts the scope ids, an optional stage, paging and a time value, and returns an ArrayList of
     * OpportunityModel.
     */
    public static void getScopeProgressFeed(Context context, int stage, List<Long> scope,
                                            String time, int offset, int limit,
                                            final OpportunityApiCallback apiCallback) {
        JSONObject obj = new JSONObject();
        JSONArray scopeJson = new JSONArray();
        for (Long id : scope) {
            scopeJson.put(id);
        }
        JSONArray stageJson = new JSONArray();
        // A stage of -1 sends an empty stage array, and any other value is sent as its only
        // element. For example, stage 3 gives [3].
        if (stage != -1) {
            stageJson.put(stage);
        }

        JsonHelp.put(obj, "scope", scopeJson);
        JsonHelp.put(obj, "stage", stageJson);
        JsonHelp.put(obj, "offset", offset);
        JsonHelp.put(obj, "limit", limit);
        // JsonHelp.put is used instead of JSONObject.put, so no checked JSONException has to be
        // caught here, unlike in the feed methods above.
        JsonHelp.put(obj, "time", time);

        PelvaraRestClient.postResult(context,
                "opportunity/feed/scope/progress",
                null, obj.toString(),
                new PelvaraRestClient.IHttpResult() {
                    @Override
                    public void onResult(String err, JSONObject data, JSONArray array, String time) {
                        if (!TextUtils.isEmpty(err)) {
                            apiCallback.onFailed(err);
                        } else {
                            ArrayList<OpportunityModel> items = new ArrayList<OpportunityModel>();
                            try {
                                // Unlike getMyFeed and getSubFeed, this method checks for null
                                // data and returns an empty list in that case.
                                if (data != null && data.has("items")) {
                                    JSONArray itemsJson = data.getJSONArray("items");
                                    for (int i = 0, n = itemsJson.length(); i < n; i++) {
                                        JSONObject itemJson = itemsJson.getJSONObject(i);
                                        // Items are converted one at a time. A single bad element
                                        // throws, and the whole call then reports the parse-error
                                        // message rather than a partial list.
                                        OpportunityModel item = Convert.fromJson(itemJson.toString(),
                                                OpportunityModel.class);
                                        items.add(item);
                                    }
                                }
                                apiCallback.onSuccess(items);
                            } catch (Exception e) {
                                e.printStackTrace();
                                apiCallback.onFailed("数据解析出错");
                            }

                        }
                    }
                });
    }

    /**
     * Sends a DELETE with an empty JSON object as its body and reports an Integer 0 on success,
     * without reading the response data.
     */
    public static void delete(Context context, long opportunityId, final OpportunityApiCallback apiCallback) {
        PelvaraRestClient.delete(context,
                String.format("opportunity/%s/delete", opportunityId), null, "{}",
                new PelvaraRestClient.IHttpResult() {
                    @Override
                    public void onResult(String err, JSONObject data, JSONArray array, String time) {
                        if (!TextUtils.isEmpty(err)) {
                            apiCallback.onFailed(err);
                        } else {
                            apiCallback.onSuccess(0);
                        }
                    }
                });
    }

    /**
     * Posts only progressId and stageId from opportunity.item, to a path under crm/ built from
     * item.id. No other field of the opportunity is sent, so callers set the new progress and
     * stage on the item before calling.
     */
    public static void updateProgress(Context context, Opportunity opportunity,
                                      final OpportunityApiCallback apiCallback) {
        JSONObject obj = new JSONObject();
        JsonHelp.put(obj, "progressId", opportunity.item.progressId);
        JsonHelp.put(obj, "stageId", opportunity.item.stageId);
        PelvaraRestClient.postResult(context,
                String.format("crm/opportunity/%s/progress/update", opportunity.item.id),
                null, obj.toString(),
                new PelvaraRestClient.IHttpResult() {
                    @Override
                    public void onResult(String err, JSONObject data, JSONArray array, String time) {
                        if (!TextUtils.isEmpty(err)) {
                            apiCallback.onFailed(err);
                        } else {
                            apiCallback.onSuccess(0);
                        }
                    }
                });
    }

    /**
     * Receives the outcome of each request. onSuccess takes a type that depends on the method: a
     * Long, an Integer 0, an Opportunity or null, a PreModel, a FeedRule, a List or a Map. Callers
     * must cast to what the method they called delivers.
     */
    public interface OpportunityApiCallback {
        void onFailed(String err);

        void onSuccess(Object o);
    }
}
