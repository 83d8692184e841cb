/*
 * Turns customer operations in the CRM (listing, searching, creating, updating, locating and
 * counting customers, plus loading dictionaries, views, scenes and rules) into HTTP calls, and
 * turns the JSON replies into model objects. Request bodies are assembled with org.json, sometimes
 * on top of a filter object from FilterUtils. Every reply handler routes a non-empty error string
 * to onError and otherwise parses the payload and calls onResult with a method-specific set of
 * positional arguments. The class keeps no fields, so calls are independent, but several methods
 * change the models or PoiData objects the caller passes in. The view id -2 is a sentinel: it
 * keeps viewId out of bodies and queries, and it marks the synthetic entry that
 * insertAllViewOption adds.
 */
package com.pelvara.app.oa.crm.controller;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.crm.db.SyncVersionManager;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.ContactModel;
import com.pelvara.app.oa.crm.model.CrmCustomFieldModel;
import com.pelvara.app.oa.crm.model.CrmFilterCondition;
import com.pelvara.app.oa.crm.model.CustomerAndContactPhone;
import com.pelvara.app.oa.crm.model.CustomerCheckingModel;
import com.pelvara.app.oa.crm.model.CustomerDetailModel;
import com.pelvara.app.oa.crm.model.CustomerDictResponseModel;
import com.pelvara.app.oa.crm.model.CustomerDistributionModel;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.CustomerPreModel;
import com.pelvara.app.oa.crm.model.CustomerSceneModel;
import com.pelvara.app.oa.crm.model.CustomerStatusModel;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.app.oa.crm.model.FieldRule;
import com.pelvara.app.oa.crm.model.SearchCustomerCondition;
import com.pelvara.app.oa.crm.model.StatisticRankItem;
import com.pelvara.app.oa.crm.model.ViewModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.utils.CrmMapUtils;
import com.pelvara.app.oa.crm.utils.FilterUtils;
import com.pelvara.app.oa.crm.utils.TimeUtils;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.utils.JSONUtils;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static wrappers around the customer endpoints. Each builds a JSON body or query, sends it
 * through PelvaraRestClient and hands parsed models to a callback.
 */
@SuppressWarnings("unchecked")
public class CustomerApiController {

    /**
     * Callback contract shared by most methods here; some of them call onError before checking the
     * callback for null, so callers should always pass one.
     */
    public interface CustomerApiCallback {

        /**
         * Receives the server's error string, or a fixed local message when a handler fails to
         * parse the reply or rejects the input itself.
         */
        void onError(String error);

        /**
         * Arguments are positional and vary by method, for example a single List for list queries,
         * nothing for updates, and five values for getCustomerDetailWithView, so callers cast each
         * slot by its index.
         */
        void onResult(Object... objects);
    }

    /**
     * 查询全部负责客户
     */
    public static void listAllCustomers(Context context,
                                        CrmFilterCondition condition,
                                        int offset,
                                        int limit,
                                        final CustomerApiCallback callback) {
        // Shares its body and endpoint with the JOINT and OWNED variants; only the category string
        // differs.
        fetchCustomerList(context, condition, "ALL", offset, limit, callback);
    }

    /**
     * Builds the filter body, adds category and paging, posts it to the "my" filter endpoint and
     * answers with a List<CustomerModel> that is never null on the success path.
     */
    private static void fetchCustomerList(Context context, CrmFilterCondition condition,
                                          String category,
                                          int offset,
                                          int limit,
                                          final CustomerApiCallback callback) {
        // Category, offset and limit are put after the filter keys, so if the filter JSON already
        // holds any of these names, the values given here replace them.
        JSONObject jsonObject = FilterUtils.buildFilterJson(condition);
        try {
            jsonObject.put("category", category);
            jsonObject.put("offset", offset);
            jsonObject.put("limit", limit);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PelvaraRestClient.postResult(context, "customer/web/filter/my", null, jsonObject.toString(),
                new PelvaraRestClient.IHttpResult() {
                    @Override
                    public void onResult(String err, JSONObject resp, JSONArray array, String code) {
                        // A non-empty err is the only failure signal; a success with a null resp
                        // or no "items" still reaches onResult with an empty list.
                        if (!TextUtils.isEmpty(err)) {
                            callback.onError(err);
                        } else {
                            // Starting from an empty list means a missing "items" array, which
                            // makes getJSONArray throw, ends in an empty result rather than an
                            // error.
                            List<CustomerModel> list = new ArrayList<>();
                            if (resp != null) {
                                try {
                                    JSONArray jsonArray = resp.getJSONArray("items");
                                    // Gson turns the whole items array into models in one call;
                                    // the null check keeps addAll from receiving null.
                                    List<CustomerModel> models = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<CustomerModel>>() {
                                    }.getType());
                                    if (models != null) {
                                        list.addAll(models);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (callback != null) {
                                // The single result argument is the List<CustomerModel>; paging
                                // totals are not passed on.
                                callback.onResult(list);
                            }
                        }
                    }
                });
    }

    /**
     * 查询关联客户
     */
    public static void listJointCustomers(Context context,
                                          CrmFilterCondition condition,
                                          int offset,
                                          int limit,
                                          final CustomerApiCallback callback) {
        fetchCustomerList(context, condition, "JOINT", offset, limit, callback);
    }

    /**
     * 查询自己的客户
     */
    public static void listOwnedCustomers(Context context,
                                          CrmFilterCondition condition,
                                          int offset,
                                          int limit,
                                          final CustomerApiCallback callback) {
        fetchCustomerList(context, condition, "OWNED", offset, limit, callback);
    }

    /**
     * 查询下属客户
     */
    public static void listSubCustomers(Context context,
                                        CrmFilterCondition condition,
                                        int offset,
                                        int limit,
                                        final CustomerApiCallback callback) {
        // Same body as fetchCustomerList minus the category key, sent to the subordinate filter
        // endpoint instead.
        JSONObject jsonObject = FilterUtils.buildFilterJson(condition);
        try {
            jsonObject.put("offset", offset);
            jsonObject.put("limit", limit);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PelvaraRestClient.postResult(context, "customer/web/filter/sub", null, jsonObject.toString(),
                new PelvaraRestClient.IHttpResult() {
                    @Override
                    public void onResult(String err, JSONObject resp, JSONArray array, String code) {
                        if (!TextUtils.isEmpty(err)) {
                            // Errors go to onError; on success the list, possibly empty, is the
                            // only result argument.
                            callback.onError(err);
                        } else {
                            List<CustomerModel> list = new ArrayList<>();
                            if (resp != null) {
                                try {
                                    JSONArray jsonArray = resp.getJSONArray("items");
                                    List<CustomerModel> models = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<CustomerModel>>() {
                                    }.getType());
                                    if (models != null) {
                                        list.addAll(models);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            callback.onResult(list);
                        }
                    }
                });
    }

    /**
     * 更新客户
     * 客户对象： 该对象创建，编辑时用到的属性都有
     *
     * @param customer CustomerModel  客户对象
     * @param callback CustomerApiCallback
     */
    public static void updateCustomer(Context context,
                                      CustomerModel customer,
                                      int viewId,
                                      final CustomerApiCallback callback) {
        // The body comes from buildUpdateCustomerJson, which omits zero-valued dictionary fields,
        // and the id is placed in the path, for example id 42 gives "customer/42/update".
        JSONObject jsonObject = buildUpdateCustomerJson(customer, viewId);
        final String url = String.format("customer/%s/update", customer.getId());
        PelvaraRestClient.postResult(context, url, null, jsonObject.toString(),
                new PelvaraRestClient.IHttpResult() {
                    @Override
                    public void onResult(String err, JSONObject resp, JSONArray array, String code) {
                        if (!TextUtils.isEmpty(err)) {
                            callback.onError(err);
                        } else {
                            if (callback != null) {
                                // Success carries no arguments; callers reload the customer if
                                // they need the server's view of it.
                                callback.onResult();
                            }
                        }
                    }
                });
    }

    /**
     * 修改客户地点坐标
     */
    public static void updateCustomerCoordinate(Context context,
                                                @NonNull CustomerModel customer,
                                                PoiData poiData,
                                                final CustomerApiCallback callback) {
        // The new PoiData is stored on the model before the request is sent, so the caller's model
        // shows the new location even if the server rejects it.
        customer.setPoiData(poiData);
        JSONObject json = new JSONObject();
        try {
            json.put("customerId", customer.getId());
            // Without a location the body holds only customerId; province, city and district are
            // sent only when hasLocation accepts the PoiData.
            if (CrmMapUtils.hasLocation(poiData)) {
                // normalizeMunicipality works on the same PoiData instance now held by the
                // customer, so any change it makes is visible on the model too.
                CrmMapUtils.normalizeMunicipality(poiData);
                json.put("poiProvince", poiData.province);
                json.put("poiCity", poiData.city);
                json.put("poiDistrict", poiData.district);
                double lat = poiData.latitude;
                double lon = poiData.longitude;
                String addressDetail = poiData.addressDetail;
                // Coordinate and place go together and only when both numbers are non-zero and the
                // address text is non-empty; lat 31.2 and lon 121.5 yield the string "31.2,121.5".
                if (lat != 0.0 && lon != 0.0 && !TextUtils.isEmpty(addressDetail)) {
                    json.put("coordinate", lat + "," + lon);
                    json.put("place", addressDetail);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String url = "customer/coordinate/update";
        PelvaraRestClient.postResult(context, url, null, json.toString(),
                new PelvaraRestClient.IHttpResult() {
                    @Override
                    public void onResult(String err, JSONObject resp, JSONArray array, String code) {
                        if (!TextUtils.isEmpty(err)) {
                            callback.onError(err);
                        } else {
                            if (callback != null) {
                                callback.onResult();
                            }
                        }
                    }
                });
    }

    /**
     * Posts a body with only the name key to the same update endpoint as updateCustomer, so other
     * customer fields are not included in this request.
     */
    public static void updateCustomerName(Context context,
                                          long customerId,
                                          String name,
                                          final CustomerApiCallback callback) {
        JSONObject jo = new JSONObject();
        JsonHelp.put(jo, "name", name);
        final String url = String.format("customer/%s/update", customerId);
        PelvaraRestClient.postResult(context, url, null, jo.toString(), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String err, JSONObject resp, JSONArray array, String code) {
                if (!TextUtils.isEmpty(err)) {
                    callback.onError(err);
                } else {
                    if (callback != null) {
                        callback.onResult();
                    }
                }
            }
        });
    }

    /**
     * 搜索客户去重，查询有无相同客户
     */
    public static void searchCustomerFeed(Context context,
                                          String term,
                                          int offset,
                                          int limit,
                                          final CustomerApiCallback callback) {
        // Looks up existing customers that match a term, used to detect duplicates before
        // creation; paging is passed through as given.
        JSONObject postBody = new JSONObject();
        try {
            postBody.put("term", term);
            postBody.put("offset", offset);
            postBody.put("limit", limit);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PelvaraRestClient.postResult(context, "crm/customer/feed/exist", null, postBody.toString(), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String err, JSONObject resp, JSONArray array, String code) {
                // Unlike most handlers here the success branch comes first; an empty err means the
                // reply is parsed.
                if (TextUtils.isEmpty(err)) {
                    try {
                        // A reply without an "items" array throws here and is reported through
                        // onError with the local parse-error message instead of an empty list.
                        JSONArray jsonArray = resp.getJSONArray("items");
                        List<CustomerCheckingModel> customerModelList = Convert.fromJson(jsonArray.toString(),
                                new TypeToken<List<CustomerCheckingModel>>() {
                                }.getType());
                        // Result is a List<CustomerCheckingModel> as returned by Convert, with no
                        // null replacement.
                        callback.onResult(customerModelList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onError("数据解析出错");
                    }
                } else {
                    callback.onError(err);
                }

            }
        });
    }

    /**
     * 创建客户
     *
     * @param viewId        viewId  对应一个预设视图，如果为 -2 Android端传值的时候处理，相当于全部视图
     */
    public static void createCustomer(Context context,
                                      CustomerModel customer,
                                      List<ContactModel> ownedContacts,
                                      List<ContactModel> newContacts,
                                      int viewId,
                                      final CustomerApiCallback callback) {

        // The body is built once, before the request; on success the server's "data" value is the
        // new customer's id.
        final JSONObject body = buildCreateCustomerJson(customer, ownedContacts, newContacts, viewId);
        PelvaraRestClient.postResult(context, "customer/create", null, body.toString(),
                new PelvaraRestClient.IHttpResult() {
                    @Override
                    public void onResult(String err, JSONObject resp, JSONArray array, String code) {
                        if (!TextUtils.isEmpty(err)) {
                            callback.onError(err);
                        } else {
                            // optLong falls back to 0 when "data" is absent, so a 0 id on the
                            // success path means the server returned no id; it is passed boxed as
                            // a Long.
                            long customerId = resp.optLong("data", 0);
                            if (null != callback) {
                                callback.onResult(customerId);
                            }
                        }
                    }
                });
    }

    /**
     * Serialises a customer plus its contacts into the create body; a null customer yields an
     * empty JSON object rather than an exception.
     */
    private static JSONObject buildCreateCustomerJson(CustomerModel customer, List<ContactModel> ownedContacts, List<ContactModel> newContacts, int viewId) {
        JSONObject body = new JSONObject();
        if (null != customer) {
            try {
                // -2 stands for the all-views choice, so the key is left out rather than sent with
                // that value.
                if (viewId != -2) {
                    body.put("viewId", viewId);
                }
                // With org.json, putting a null value removes the key, so null text fields end up
                // absent from the body rather than sent as JSON null.
                body.put("phone", customer.getPhone());
                body.put("qq", customer.getQq());
                body.put("weChat", customer.getWeChat());
                body.put("fax", customer.getFax());
                body.put("address", customer.getAddress());
                body.put("url", customer.getUrl());
                body.put("zipcode", customer.getZipcode());
                body.put("description", customer.getDescription());
                body.put("name", customer.getName());
                // Unlike the update builder, the four dictionary values are sent even when they
                // are 0.
                body.put("level", customer.getLevel());
                body.put("source", customer.getSource());
                body.put("category", customer.getCategory());
                body.put("status", customer.getStatus());
                // Same location rules as updateCustomerCoordinate: region names when hasLocation
                // passes, coordinate and place only with non-zero numbers and a non-empty address.
                if (CrmMapUtils.hasLocation(customer.getPoiData())) {
                    PoiData poiData = customer.getPoiData();
                    CrmMapUtils.normalizeMunicipality(poiData);
                    body.put("poiProvince", poiData.province);
                    body.put("poiCity", poiData.city);
                    body.put("poiDistrict", poiData.district);
                    double lat = poiData.latitude;
                    double lon = poiData.longitude;
                    String addressDetail = poiData.addressDetail;
                    if (lat != 0.0 && lon != 0.0 && !TextUtils.isEmpty(addressDetail)) {
                        body.put("coordinate", lat + "," + lon);
                        body.put("place", addressDetail);
                    }
                }
                if (customer.attachments != null) {
                    // attachments is put as the model holds it, while newAttachments below is
                    // turned into a real JSON array.
                    body.put("attachments", customer.attachments);
                }
                if (customer.newAttachments != null) {
                    // Converting the file models to a JSON string and parsing it back as a
                    // JSONArray makes them nest as an array instead of being sent as an escaped
                    // string.
                    String jsonArray = Convert.toJson(customer.newAttachments);
                    body.put("newAttachments", JSONUtils.toJSONArray(jsonArray));
                }
                ArrayList<CrmCustomFieldModel> customFieldList = customer.getCrmCustomFieldModels();
                JSONArray itemList = new JSONArray();
                // Every custom field becomes one item holding id and type; only the value differs
                // by type.
                if (customFieldList != null) {
                    for (CrmCustomFieldModel crmCustomFieldModel : customFieldList) {
                        JSONObject customValueItem = new JSONObject();
                        // types 1, 4 and 7 carry a plain value, the others a selection of dict items
                        if (crmCustomFieldModel.type == 1 ||
                                crmCustomFieldModel.type == 4 ||
                                crmCustomFieldModel.type == 7) {
                            customValueItem.put("id", crmCustomFieldModel.id);
                            customValueItem.put("type", crmCustomFieldModel.type);
                            customValueItem.put("value", crmCustomFieldModel.value);
                        } else {
                            customValueItem.put("id", crmCustomFieldModel.id);
                            customValueItem.put("type", crmCustomFieldModel.type);
                            // This branch reads optionList, so for field types other than 1, 4 and
                            // 7 the model must have an option list set.
                            List<DictItem> itemList1 = crmCustomFieldModel.optionList.selectedItemList;
                            // Selected dictionary ids are joined with commas, for example ids 3
                            // and 8 give "3,8"; with no selection the item carries id and type but
                            // no value.
                            if (itemList1 != null && itemList1.size() > 0) {
                                StringBuilder itemBuilder = new StringBuilder();
                                for (DictItem dictItem : itemList1) {
                                    itemBuilder.append(dictItem.getId()).append(",");
                                }
                                // Drops the comma after the last id; the size check above keeps
                                // this from running on an empty builder.
                                itemBuilder.deleteCharAt(itemBuilder.length() - 1);
                                customValueItem.put("value", itemBuilder.toString());
                            }
                        }
                        itemList.put(customValueItem);
                    }
                }
                // The item array is wrapped under customValueItemList and always sent, empty when
                // the model has no custom fields.
                JSONObject customValueListJson = new JSONObject();
                customValueListJson.put("customValueItemList", itemList);
                body.put("customValueList", customValueListJson);

                // New contacts are sent in full through ContactApiController.buildContactJson,
                // while existing contacts below are sent by id only.
                JSONArray newContactJson = new JSONArray();
                if (ArrayUtils.isNotEmpty(newContacts)) {
                    for (ContactModel contact : newContacts) {
                        newContactJson.put(ContactApiController.buildContactJson(contact));
                    }
                }
                // Both contact arrays are always present in the body, empty when the matching list
                // is null or empty.
                body.put("newContacts", newContactJson);
                JSONArray ownedContactsJson = new JSONArray();
                if (ArrayUtils.isNotEmpty(ownedContacts)) {
                    for (ContactModel contact : ownedContacts) {
                        ownedContactsJson.put(contact.getId());
                    }
                }
                body.put("ownedContacts", ownedContactsJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return body;
    }

    /**
     * Builds the update body with the same layout as the create body but without contact arrays,
     * and it keeps zero-valued dictionary fields out.
     */
    private static JSONObject buildUpdateCustomerJson(CustomerModel customer, int viewId) {
        JSONObject body = new JSONObject();
        if (null != customer) {
            try {
                if (viewId != -2) {
                    body.put("viewId", viewId);
                }
                body.put("phone", customer.getPhone());
                body.put("qq", customer.getQq());
                body.put("weChat", customer.getWeChat());
                body.put("fax", customer.getFax());
                body.put("address", customer.getAddress());
                body.put("url", customer.getUrl());
                body.put("zipcode", customer.getZipcode());
                body.put("description", customer.getDescription());
                body.put("name", customer.getName());
                // A value of 0 means unset here, so level, source, category and status are sent
                // only when non-zero.
                if (customer.getLevel() != 0) {
                    body.put("level", customer.getLevel());
                }
                if (customer.getSource() != 0) {
                    body.put("source", customer.getSource());
                }
                if (customer.getCategory() != 0) {
                    body.put("category", customer.getCategory());
                }
                if (customer.getStatus() != 0) {
                    body.put("status", customer.getStatus());
                }
                // Location handling matches the create body: region names when hasLocation passes,
                // coordinate and place only when both numbers are non-zero and an address exists.
                if (CrmMapUtils.hasLocation(customer.getPoiData())) {
                    PoiData poiData = customer.getPoiData();
                    CrmMapUtils.normalizeMunicipality(poiData);
                    body.put("poiProvince", poiData.province);
                    body.put("poiCity", poiData.city);
                    body.put("poiDistrict", poiData.district);
                    double lat = poiData.latitude;
                    double lon = poiData.longitude;
                    String addressDetail = poiData.addressDetail;
                    if (lat != 0.0 && lon != 0.0 && !TextUtils.isEmpty(addressDetail)) {
                        body.put("coordinate", lat + "," + lon);
                        body.put("place", addressDetail);
                    }
                }
                if (customer.attachments != null) {
                    body.put("attachments", customer.attachments);
                }
                if (customer.newAttachments != null) {
                    String jsonArray = Convert.toJson(customer.newAttachments);
                    body.put("newAttachments", JSONUtils.toJSONArray(jsonArray));
                }
                // Custom field values are encoded exactly as in the create body: a plain value for
                // types 1, 4 and 7, otherwise comma-joined selected ids.
                ArrayList<CrmCustomFieldModel> customFieldList = customer.getCrmCustomFieldModels();
                JSONArray itemList = new JSONArray();
                if (customFieldList != null) {
                    for (CrmCustomFieldModel crmCustomFieldModel : customFieldList) {
                        JSONObject customValueItem = new JSONObject();
                        // types 1, 4 and 7 carry a plain value, the others a selection of dict items
                        if (crmCustomFieldModel.type == 1 ||
                                crmCustomFieldModel.type == 4 ||
                                crmCustomFieldModel.type == 7) {
                            customValueItem.put("id", crmCustomFieldModel.id);
                            customValueItem.put("type", crmCustomFieldModel.type);
                            customValueItem.put("value", crmCustomFieldModel.value);
                        } else {
                            customValueItem.put("id", crmCustomFieldModel.id);
                            customValueItem.put("type", crmCustomFieldModel.type);
                            List<DictItem> itemList1 = crmCustomFieldModel.optionList.selectedItemList;
                            if (itemList1 != null && itemList1.size() > 0) {
                                StringBuilder itemBuilder = new StringBuilder();
                                for (DictItem dictItem : itemList1) {
                                    itemBuilder.append(dictItem.getId()).append(",");
                                }
                                itemBuilder.deleteCharAt(itemBuilder.length() - 1);
                                customValueItem.put("value", itemBuilder.toString());
                            }
                        }
                        itemList.put(customValueItem);
                    }
                }
                JSONObject customValueListJson = new JSONObject();
                customValueListJson.put("customValueItemList", itemList);
                body.put("customValueList", customValueListJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return body;
    }

    /**
     * Adds a synthetic all-views entry with id -2 at the front when no view has id -1 and there
     * are at least two views, for example ids [5, 7] become [-2, 5, 7].
     */
    private static void insertAllViewOption(List<ViewModel> viewModelList) {
        boolean exist = false;
        for (ViewModel viewModel : viewModelList) {
            if (viewModel.viewId == -1) {
                exist = true;
                break;
            }
        }
        // A single view, or a list that already holds a view with id -1, is left unchanged, so an
        // empty list stays empty.
        if (!exist && viewModelList.size() > 1) {
            ViewModel viewModel = new ViewModel();
            viewModel.viewId = -2;
            // The label of the synthetic entry is fixed in code, not taken from the server.
            viewModel.viewName = "全部视图";
            viewModelList.add(0, viewModel);
        }
    }

    /**
     * 将自定义字段信息绑定到视图中
     */
    private static void bindViewCustomFields(@NonNull CustomerPreModel customerPreModel) {
        // Only runs when both the custom field list and the view list are non-empty; otherwise
        // views keep whatever fields the server sent and no all-views entry is added.
        List<CrmCustomFieldModel> customFieldList = customerPreModel.customFieldView;
        List<ViewModel> viewModelList = customerPreModel.viewList;
        if (ArrayUtils.isNotEmpty(customFieldList) && ArrayUtils.isNotEmpty(viewModelList)) {
            // Inserting first lets the loop below treat the synthetic -2 entry like the others and
            // give it every field.
            insertAllViewOption(viewModelList);
            // Fields are indexed by id so each view's field references resolve in one lookup; if
            // two fields share an id, the later one wins.
            SparseArray<CrmCustomFieldModel> sparseArray = new SparseArray<>();
            for (CrmCustomFieldModel crmCustomFieldModel : customFieldList) {
                sparseArray.put(crmCustomFieldModel.id, crmCustomFieldModel);
            }
            for (ViewModel viewModel : viewModelList) {
                // The all-views entry receives the full custom field list and the pre-model's
                // field rules, so fieldRule must be non-null whenever fields and views are both
                // present.
                if (viewModel.viewId == -2) {
                    viewModel.fieldRule = customerPreModel.fieldRule.items;
                    viewModel.customFieldList = customFieldList;
                    continue;
                }
                // Other views get only the fields they reference, in the order of their
                // customField entries; views without entries keep a null customFieldList.
                if (ArrayUtils.isNotEmpty(viewModel.customField)) {
                    for (ViewModel.CustomField customField : viewModel.customField) {
                        // The list is created lazily and appended to, so a view that already has a
                        // customFieldList keeps its old entries in front.
                        if (viewModel.customFieldList == null) {
                            viewModel.customFieldList = new ArrayList<>();
                        }
                        CrmCustomFieldModel customFieldModel = sparseArray.get(customField.fieldId);
                        // References to field ids absent from the pre-model are skipped silently.
                        if (customFieldModel != null) {
                            viewModel.customFieldList.add(customFieldModel);
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetches addresses and contacts for a batch of customers in one call and writes them back
     * into the given models; success carries no arguments.
     */
    public static void loadCustomerContacts(Context context,
                                            final List<CustomerModel> customers,
                                            final CustomerApiCallback callback) {
        JSONObject jo = new JSONObject();
        JSONArray customerIds = new JSONArray();
        // An empty or null input list still sends a request, with an empty customerIds array.
        if (ArrayUtils.isNotEmpty(customers)) {
            for (CustomerModel customer : customers) {
                customerIds.put(customer.getId());
            }
        }
        JsonHelp.put(jo, "customerIds", customerIds);
        final String url = "customer/feed/groups/aggr";
        PelvaraRestClient.postResult(context, url, null, jo.toString(), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String err, JSONObject resp, JSONArray array, String code) {
                if (!TextUtils.isEmpty(err)) {
                    callback.onError(err);
                } else {
                    JSONArray items = resp.optJSONArray("items");
                    if (null != items && items.length() > 0) {
                        int length = items.length();
                        for (int i = 0; i < length; i++) {
                            // Each item is cast to JSONObject, so the reply is expected to hold
                            // objects only.
                            JSONObject item = (JSONObject) items.opt(i);
                            long customerId = item.optLong("id");
                            // Matches reply items to models by id with a nested loop; a reply item
                            // with no matching model is ignored.
                            for (CustomerModel customer : customers) {
                                if (customerId == customer.getId()) {
                                    // optString yields an empty string when address is missing, so
                                    // a matched customer's address is overwritten with "" in that
                                    // case.
                                    String add = item.optString("address");
                                    customer.setAddress(add);
                                    List<ContactModel> models = Convert.fromJson(String.valueOf(item.optJSONArray("contacts")),
                                            new TypeToken<List<ContactModel>>() {
                                            }.getType());
                                    // Contacts are replaced only when the reply has at least one;
                                    // otherwise the model keeps its existing contacts.
                                    if (ArrayUtils.isNotEmpty(models)) {
                                        customer.setContact(models);
                                    }
                                }
                            }
                        }
                    }
                    callback.onResult();
                }
            }
        });
    }

    /**
     * Reports a ranking for the given scope through the separate CrmApiCallback type; scope must
     * be non-null because it is iterated directly.
     */
    public static void listOwnedCustomerRating(Context context,
                                               List<Long> scope,
                                               int offset,
                                               int limit,
                                               int orderBy,
                                               final CrmApiCallback callback) {
        JSONObject postBody = new JSONObject();
        JSONArray array = new JSONArray();
        for (int i = 0; i < scope.size(); i++) {
            array.put(scope.get(i));
        }
        try {
            postBody.put("scope", array);
            // The orderBy argument is sent under the orderDirection key.
            postBody.put("orderDirection", orderBy);
            postBody.put("offset", offset);
            postBody.put("limit", limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.postResult(context, "customer/search/owned/rating", null, postBody.toString(), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String err, JSONObject resp, JSONArray array, String code) {
                if (TextUtils.isEmpty(err)) {
                    List<StatisticRankItem> list = new ArrayList<>();
                    // A reply without ratingItemList gives an empty list rather than an error.
                    if (resp.has("ratingItemList")) {
                        try {
                            JSONArray jsonArray = resp.getJSONArray("ratingItemList");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                StatisticRankItem rankItem = Convert.fromJson(jsonArray.getJSONObject(i).toString(), StatisticRankItem.class);
                                // Copies rating into index, so callers reading index see the
                                // rating value.
                                rankItem.index = rankItem.rating;
                                list.add(rankItem);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    callback.onResult(list);
                } else {
                    callback.onError(err);
                }
            }
        });
    }

    /**
     * Loads one customer shaped for a view and answers with five values: the model or null, the
     * operations list, the field rules, the server message and the server code.
     */
    public static void getCustomerDetailWithView(Context context,
                                                 long customerId,
                                                 int viewId,
                                                 final CustomerApiCallback callback) {
        final String url = String.format("customer/%s/view", customerId);
        Map<String, String> params = null;
        // With the -2 sentinel no query parameters are sent at all and params stays null.
        if (viewId != -2) {
            params = new HashMap<>();
            params.put("viewId", String.valueOf(viewId));
        }
        PelvaraRestClient.getResult(context, url, params, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String err, JSONObject resp, JSONArray array, String code) {
                if (TextUtils.isEmpty(err)) {
                    CustomerModel customer = null;
                    List<String> operations = new ArrayList<>();
                    List<FieldRule> fieldRuleList = new ArrayList<>();
                    int resultCode = 0;
                    String message = null;
                    try {
                        JSONArray operationsJson = resp.optJSONArray("operations");
                        if (null != operationsJson) {
                            for (int i = 0; i < operationsJson.length(); i++) {
                                operations.add(operationsJson.optString(i));
                            }
                        }
                        // code and message are read from the reply body on the success path and
                        // passed through for the caller to act on.
                        resultCode = resp.optInt("code");
                        message = resp.optString("message");
                        JSONObject itemJson = resp.optJSONObject("item");
                        // The model is built only when the operations include CUSTOMER_ACCESS and
                        // an item is present; otherwise the first result slot is null while rules
                        // and operations are still returned.
                        if (operations.contains("CUSTOMER_ACCESS")) {
                            if (itemJson != null) {
                                customer = new CustomerModel();
                                customer.setId(itemJson.optLong("id"));
                                customer.setName(itemJson.optString("name"));
                                customer.setStatus(itemJson.optInt("status"));
                                customer.setSource(itemJson.optInt("source"));
                                customer.setCategory(itemJson.optInt("category"));
                                customer.setLevel(itemJson.optInt("level"));
                                // Timestamps arrive as strings and are converted through
                                // TimeUtils.parseTime.
                                customer.createdAt = TimeUtils.parseTime(itemJson.optString("createdAt"));
                                customer.updatedAt = TimeUtils.parseTime(itemJson.optString("updatedAt"));
                                customer.setPhone(itemJson.optString("phone"));
                                customer.setQq(itemJson.optString("qq"));
                                customer.setWeChat(itemJson.optString("weChat"));
                                customer.setFax(itemJson.optString("fax"));
                                customer.setAddress(itemJson.optString("address"));
                                customer.setUrl(itemJson.optString("url"));
                                customer.setZipcode(itemJson.optString("zipcode"));
                                customer.setDescription(itemJson.optString("description"));
                                //set created by
                                JSONObject userMetaJson = itemJson.optJSONObject("createdByIdInfo");
                                if (userMetaJson != null) {
                                    UserMeta userMeta = Convert.fromJson(String.valueOf(userMetaJson),
                                            new TypeToken<UserMeta>() {
                                            }.getType());
                                    customer.createdByIdInfo = userMeta;
                                }
                                // The coordinate string "lat,lon" is split on the comma and
                                // accepted only with exactly two parts, for example "31.2,121.5"
                                // gives lat 31.2 and lon 121.5, while an empty string yields one
                                // part and is skipped.
                                if (itemJson.has("coordinate")) {
                                    String[] split = itemJson.optString("coordinate").split(",");
                                    if (split.length == 2) {
                                        PoiData poiData = new PoiData();
                                        double lat = StringUtils.toDouble(split[0]);
                                        double lon = StringUtils.toDouble(split[1]);
                                        poiData.latitude = lat;
                                        poiData.longitude = lon;
                                        if (itemJson.has("place")) {
                                            poiData.addressDetail = itemJson.optString("place");
                                        }
                                        customer.setPoiData(poiData);
                                    }
                                }
                                // attachments is kept as the raw string from the reply, which is
                                // also the form the create and update bodies send back.
                                if (itemJson.has("attachments")) {
                                    customer.attachments = itemJson.optString("attachments");
                                }
                                if (itemJson.has("newAttachments")) {
                                    // getJSONArray throws when newAttachments is not an array; the
                                    // catch below then leaves the customer partly filled and skips
                                    // the field-rule parsing.
                                    JSONArray jsonArray = itemJson.getJSONArray("newAttachments");
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        List<CommonFileModel> newAttachments = Convert.fromJson(jsonArray.toString(),
                                                new TypeToken<List<CommonFileModel>>() {
                                                }.getType());
                                        customer.newAttachments = newAttachments;
                                    }
                                }
                                // Field definitions and stored values are parsed together so each
                                // CrmCustomFieldModel pairs its definition with its value; a
                                // missing key becomes an empty string.
                                String customFieldJson = itemJson.optString("customFieldList");
                                String customValueListJson = itemJson.optString("customField");
                                //customFieldList + customField
                                ArrayList<CrmCustomFieldModel> fieldModels = CrmCustomFieldController.parseFields(
                                        customFieldJson, customValueListJson);
                                customer.setCrmCustomFieldModels(fieldModels);
                            }
                        }
                        // Field rules are read whether or not the user has access to the customer.
                        JSONObject fieldRuleJson = resp.optJSONObject("fieldRule");
                        if (fieldRuleJson != null) {
                            fieldRuleList = CrmCustomFieldController.parseFieldRules(String.valueOf(fieldRuleJson.optJSONArray("items")));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (callback != null) {
                        callback.onResult(customer, operations, fieldRuleList, message, resultCode);
                    }
                } else {
                    callback.onError(err);
                }
            }
        });
    }

    /**
     * 根据自定义对象ID查询客户
     */
    public static void getCustomerByObjectId(Context context,
                                             String objectId,
                                             final CustomerApiCallback callback) {
        // The object id appears both in the path and as a query parameter.
        final String url = String.format("customer/object/%s", objectId);
        Map<String, String> params = new HashMap<>();
        params.put("objectId", objectId);
        PelvaraRestClient.getResult(context, url, params, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String err, JSONObject resp, JSONArray array, String code) {
                if (TextUtils.isEmpty(err)) {
                    // A blank model is the starting point, so with a null resp or no item the
                    // caller still receives a CustomerModel object.
                    CustomerModel customerModel = new CustomerModel();
                    if (null != resp) {
                        JSONObject item = resp.optJSONObject("item");
                        if (null != item) {
                            customerModel = Convert.fromJson(item.toString(), CustomerModel.class);
                        }
                        JSONArray operations = resp.optJSONArray("operations");
                        // Operations are set only when the reply lists at least one; otherwise the
                        // model keeps its default.
                        if (null != operations && operations.length() > 0) {
                            List<String> ops = new ArrayList<>();
                            int length = operations.length();
                            for (int i = 0; i < length; i++) {
                                ops.add(operations.optString(i));
                            }
                            customerModel.setOperations(ops);
                        }
                    }
                    callback.onResult(customerModel);
                } else {
                    callback.onError(err);
                }
            }
        });
    }

    /**
     * 拉取客户字典（source，category，level，status等）
     */
    public static void getCustomerDict(Context context,
                                       final CustomerApiCallback callback) {
        // The locally stored dictionary version is sent with the request, read through
        // SyncVersionManager under the customer_dict key.
        final String url = "customer/dict?version=" + SyncVersionManager.getInstance().getVersion("customer_dict");
        PelvaraRestClient.getResult(context, url, null, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String err, JSONObject resp, JSONArray array, String code) {
                if (TextUtils.isEmpty(err)) {
                    JSONArray sources = null;
                    JSONArray categories = null;
                    JSONArray levels = null;
                    JSONArray status = null;
                    CustomerDictResponseModel customerDictResponseModel = new CustomerDictResponseModel();
                    if (null != resp) {
                        sources = resp.optJSONArray("source");
                        categories = resp.optJSONArray("category");
                        levels = resp.optJSONArray("level");
                        status = resp.optJSONArray("status");
                        customerDictResponseModel.version = resp.optInt("version");
                        customerDictResponseModel.statusDefault = resp.optInt("statusDefault");
                        // Each display name falls back to a fixed default when the reply does not
                        // supply one.
                        customerDictResponseModel.categoryName = resp.optString("categoryName", "客户分类");
                        customerDictResponseModel.sourceName = resp.optString("sourceName", "客户来源");
                        customerDictResponseModel.levelName = resp.optString("levelName", "客户级别");
                        customerDictResponseModel.statusName = resp.optString("statusName", "客户状态");
                    }
                    try {
                        // Each of the four arrays is parsed into its own DictItem list on the
                        // response model; a missing array leaves that list as the model creates
                        // it.
                        if (sources != null) {
                            for (int i = 0; i < sources.length(); i++) {
                                DictItem model = Convert.fromJson(sources.getJSONObject(i).toString(), DictItem.class);
                                customerDictResponseModel.sourceList.add(model);
                            }
                        }
                        if (categories != null) {
                            for (int i = 0; i < categories.length(); i++) {
                                DictItem model = Convert.fromJson(categories.getJSONObject(i).toString(), DictItem.class);
                                customerDictResponseModel.categoryList.add(model);
                            }
                        }
                        if (levels != null) {
                            for (int i = 0; i < levels.length(); i++) {
                                DictItem model = Convert.fromJson(levels.getJSONObject(i).toString(), DictItem.class);
                                customerDictResponseModel.levelList.add(model);
                            }
                        }
                        if (status != null) {
                            for (int i = 0; i < status.length(); i++) {
                                DictItem model = Convert.fromJson(status.getJSONObject(i).toString(), DictItem.class);
                                customerDictResponseModel.statusList.add(model);
                            }
                        }
                        // The single result is the filled CustomerDictResponseModel, delivered
                        // only after all four arrays are parsed.
                        callback.onResult(customerDictResponseModel);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    callback.onError(err);
                }
            }
        });
    }

    /**
     * Lists customers inside an administrative region, optionally limited to the given scope ids;
     * normalizeMunicipality is applied to the caller's PoiData in place.
     */
    public static void listCustomersInRegion(Context context,
                                             List<Long> scope,
                                             PoiData poiData,
                                             int offset,
                                             int limit,
                                             @NonNull final CustomerApiCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // scope is sent only when it has entries, so an empty or null list leaves the key out.
            if (ArrayUtils.isNotEmpty(scope)) {
                JSONArray jsonArray = new JSONArray();
                for (Long id : scope) {
                    jsonArray.put(id);
                }
                jsonObject.put("scope", jsonArray);
            }
            // include is always true here and in countCustomersInRegion.
            jsonObject.put("include", true);
            CrmMapUtils.normalizeMunicipality(poiData);
            // Each region level is sent only when non-empty, so a PoiData with just a province
            // queries the whole province.
            if (!TextUtils.isEmpty(poiData.province)) {
                jsonObject.put("poiProvince", poiData.province);
            }
            if (!TextUtils.isEmpty(poiData.city)) {
                jsonObject.put("poiCity", poiData.city);
            }
            if (!TextUtils.isEmpty(poiData.district)) {
                jsonObject.put("poiDistrict", poiData.district);
            }
            jsonObject.put("offset", offset);
            jsonObject.put("limit", limit);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String url = "customer/lbs/region/feed";
        PelvaraRestClient.postResult(context, url, null, String.valueOf(jsonObject),
                new PelvaraRestClient.IHttpResult() {
                    @Override
                    public void onResult(String err, JSONObject resp, JSONArray array, String code) {
                        if (!TextUtils.isEmpty(err)) {
                            callback.onError(err);
                        } else {
                            // Parsed as in fetchCustomerList: an empty list on a missing items
                            // array, and the list is the only result.
                            List<CustomerModel> list = new ArrayList<>();
                            if (resp != null) {
                                try {
                                    JSONArray jsonArray = resp.getJSONArray("items");
                                    List<CustomerModel> models = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<CustomerModel>>() {
                                    }.getType());
                                    if (models != null) {
                                        list.addAll(models);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            callback.onResult(list);
                        }
                    }
                });
    }

    /**
     * Same region body as listCustomersInRegion without paging, posted to the statistics endpoint
     * and answered with a List<CustomerDistributionModel>.
     */
    public static void countCustomersInRegion(Context context,
                                              ArrayList<Long> scope,
                                              @NonNull PoiData poiData,
                                              final CustomerApiCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (ArrayUtils.isNotEmpty(scope)) {
                JSONArray jsonArray = new JSONArray();
                for (Long id : scope) {
                    jsonArray.put(id);
                }
                jsonObject.put("scope", jsonArray);
            }
            jsonObject.put("include", true);
            CrmMapUtils.normalizeMunicipality(poiData);
            if (!TextUtils.isEmpty(poiData.province)) {
                jsonObject.put("poiProvince", poiData.province);
            }
            if (!TextUtils.isEmpty(poiData.city)) {
                jsonObject.put("poiCity", poiData.city);
            }
            if (!TextUtils.isEmpty(poiData.district)) {
                jsonObject.put("poiDistrict", poiData.district);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String url = "customer/lbs/region/statistics";
        PelvaraRestClient.postResult(context, url, null, String.valueOf(jsonObject), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String err, JSONObject resp, JSONArray array, String code) {
                if (!TextUtils.isEmpty(err)) {
                    callback.onError(err);
                } else {
                    List<CustomerDistributionModel> list = new ArrayList<>();
                    // Customers with no location come back as a separate count; when non-zero it
                    // becomes the first entry, under a fixed label.
                    int unknownPoiTotal = resp.optInt("unknownPoiTotal");
                    if (unknownPoiTotal != 0) {
                        list.add(new CustomerDistributionModel("未标记", unknownPoiTotal));
                    }
                    JSONArray statics = resp.optJSONArray("statics");
                    // Server entries follow the unlocated entry, for example 3 unlocated plus two
                    // regions gives a list of three.
                    if (statics != null) {
                        List<CustomerDistributionModel> models = Convert.fromJson(String.valueOf(statics),
                                new TypeToken<ArrayList<CustomerDistributionModel>>() {
                                }.getType());
                        list.addAll(models);
                    }
                    callback.onResult(list);
                }
            }
        });
    }

    /**
     * 获取显示客户的自定义字段和字段规则
     */
    public static void getCustomerRuleFeed(Context context,
                                           final CustomerApiCallback callback) {
        // Answers with four values: the raw customFieldItems JSONArray (null when absent), a
        // non-null FieldRule list and two flags that default to 0.
        PelvaraRestClient.getResult(context, "crm/customer/rule/feed", null, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String err, JSONObject resp, JSONArray array, String code) {
                if (!TextUtils.isEmpty(err)) {
                    callback.onError(err);
                } else {
                    JSONArray customFieldItems = resp.optJSONArray("customFieldItems");
                    // String.valueOf turns a missing array into the text "null", which is why the
                    // parsed list is checked for null below.
                    List<FieldRule> fieldRuleItems = Convert.fromJson(String.valueOf(resp.optJSONArray("fieldItems")),
                            new TypeToken<List<FieldRule>>() {
                            }.getType());
                    if (fieldRuleItems == null) {
                        fieldRuleItems = new ArrayList<>();
                    }
                    int isRetentionFall = resp.optInt("isRetentionFall", 0);
                    int isRetentionFallComment = resp.optInt("isRetentionFallComment", 0);
                    callback.onResult(customFieldItems, fieldRuleItems, isRetentionFall, isRetentionFallComment);
                }
            }
        });
    }

    /**
     * The customer id is placed in both the path and the query parameters.
     */
    public static void getCustomerPhones(Context context, String customerId,
                                         final CustomerApiCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("customerId", customerId);
        final String url = String.format("customer/%s/mobile", customerId);
        PelvaraRestClient.getResult(context, url, params, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String err, JSONObject resp, JSONArray array, String code) {
                // A null resp is sent to onError even when err is empty.
                if (TextUtils.isEmpty(err) && resp != null) {
                    List<CustomerAndContactPhone> customerPhone = new ArrayList<>();
                    // The customer's own phone, when present, becomes a single entry with an empty
                    // name.
                    String phone = resp.optString("phone");//客户电话
                    if (!TextUtils.isEmpty(phone)) {
                        CustomerAndContactPhone customerAndContactPhone = new CustomerAndContactPhone();
                        customerAndContactPhone.setName("");
                        customerAndContactPhone.setPhone(phone);
                        customerPhone.add(customerAndContactPhone);
                    }
                    List<CustomerAndContactPhone> contactPhone = new ArrayList<>();//联系人电话列表
                    JSONArray contactPhoneArray = resp.optJSONArray("contactPhone");
                    // Without a contactPhone array both lists are delivered at once, the contact
                    // list empty.
                    if (contactPhoneArray == null) {
                        callback.onResult(customerPhone, contactPhone);
                        return;
                    }
                    for (int i = 0; i < contactPhoneArray.length(); i++) {
                        try {
                            // A contact without a phone key gets "", which splits into one empty
                            // part and is then skipped, so it adds no entry.
                            String phoneString = "";
                            if (contactPhoneArray.getJSONObject(i).has("phone")) {
                                phoneString = contactPhoneArray.getJSONObject(i).getString("phone");
                            }
                            // getString throws when name is missing; the catch below drops that
                            // contact and moves on to the next.
                            String name = contactPhoneArray.getJSONObject(i).getString("name");
                            // A contact may hold several comma-separated numbers, each becoming
                            // its own entry under the same name, for example "111,222" gives two
                            // entries.
                            String[] contactPhones = phoneString.split(",");
                            for (String contactPhone1 : contactPhones) {
                                if (!TextUtils.isEmpty(contactPhone1)) {
                                    CustomerAndContactPhone contactPhone2 = new CustomerAndContactPhone();
                                    contactPhone2.setName(name);
                                    contactPhone2.setPhone(contactPhone1);
                                    contactPhone.add(contactPhone2);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Two result slots: the customer phone list (zero or one entry) and the
                    // contact phone list.
                    callback.onResult(customerPhone, contactPhone);
                } else {
                    callback.onError(err);
                }
            }
        });
    }

    /**
     * Loads the detail model and answers with two values, the model (null when the reply has no
     * item) and the server message ("" when absent).
     */
    public static void getCustomerDetail(Context context, long customerId, @NonNull final CustomerApiCallback callback) {
        final String url = String.format("customer/%s", customerId);
        PelvaraRestClient.getResult(context, url, null, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String err, JSONObject resp, JSONArray array, String code) {
                if (!TextUtils.isEmpty(err)) {
                    callback.onError(err);
                } else {
                    try {
                        CustomerDetailModel customerDetailModel = null;
                        if (resp.has("item")) {
                            JSONObject jsonObject = resp.getJSONObject("item");
                            customerDetailModel = Convert.fromJson(jsonObject.toString(), CustomerDetailModel.class);
                            // Coordinates are split as in getCustomerDetailWithView and applied
                            // only when the model was parsed and the string has exactly two parts.
                            if (jsonObject.has("coordinate") && null != customerDetailModel) {
                                String[] split = jsonObject.optString("coordinate").split(",");
                                if (split.length == 2) {
                                    PoiData poiData = new PoiData();
                                    double lat = StringUtils.toDouble(split[0]);
                                    double lon = StringUtils.toDouble(split[1]);
                                    poiData.latitude = lat;
                                    poiData.longitude = lon;
                                    if (jsonObject.has("place")) {
                                        poiData.addressDetail = jsonObject.optString("place");
                                    }
                                    customerDetailModel.poiData = poiData;
                                }
                            }
                        }
                        List<String> operations = new ArrayList<>();
                        // Operations are attached only when a model exists and the reply lists
                        // them.
                        if (null != customerDetailModel && resp.has("operations")) {
                            JSONArray operationsJson = resp.getJSONArray("operations");
                            int length = operationsJson.length();
                            for (int i = 0; i < length; i++) {
                                operations.add(operationsJson.getString(i));
                            }
                            customerDetailModel.operations = operations;
                        }
                        String msg = "";
                        if (resp.has("message")) {
                            msg = resp.getString("message");
                        }
                        callback.onResult(customerDetailModel, msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onError("数据解析出错");
                    }
                }
            }
        });
    }

    /**
     * 获取客户创建前，自定义字段权限控制视图筛选
     */
    public static void getCustomerCreatePre(Context context, final CustomerApiCallback callback) {
        // Uses the typed request API, so the reply is deserialised into CustomerPreModel by the
        // network library; the context is set as the request tag.
        BaseRequest request = PelvaraRestClient.get("customer/create/pre");
        request.tag(context);
        ((GetRequest) request).execute((new WbgResponseCallback<WbgResponse<CustomerPreModel>>() {
            @Override
            public void onSuccess(WbgResponse<CustomerPreModel> response) {
                CustomerPreModel customerPreModel = response.data;
                if (customerPreModel == null) {
                    callback.onError("数据解析出错");
                } else {
                    // A value of 0 means the user may not create customers; the server's message
                    // is passed to onError instead of a result.
                    if (customerPreModel.isCreateCustomer == 0) {
                        callback.onError(customerPreModel.message);
                    } else {
                        // Views are bound to their custom fields before the model reaches the
                        // caller, so every view in the result already carries its field list.
                        bindViewCustomFields(customerPreModel);
                        callback.onResult(customerPreModel);
                    }
                }
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                // Only the error message is passed on; the error code is dropped.
                callback.onError(errorMsg);
            }
        }));
    }

    /**
     * 获取我的客户场景视图列表
     */
    public static void listMyScenes(Context context, int offset, int limit,
                                    final CustomerApiCallback callback) {
        // Offset and limit travel as string query parameters.
        Map<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));
        PelvaraRestClient.getResult(context, "crm/preference/scene/customer/feed/my", params, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String err, JSONObject resp, JSONArray array, String code) {
                if (!TextUtils.isEmpty(err)) {
                    callback.onError(err);
                } else {
                    List<CustomerSceneModel> customerSceneModelList = new ArrayList<>();
                    JSONArray itemArray = resp.optJSONArray("items");
                    if (itemArray != null) {
                        for (int i = 0; i < itemArray.length(); i++) {
                            JSONObject itemObject = itemArray.optJSONObject(i);
                            if (itemObject != null) {
                                CustomerSceneModel customerSceneModel = new CustomerSceneModel();
                                customerSceneModel.id = itemObject.optLong("id");
                                customerSceneModel.name = itemObject.optString("name");
                                customerSceneModel.isDefault = itemObject.optInt("isDefault");
                                JSONObject sceneJson = itemObject.optJSONObject("scene");
                                if (sceneJson != null) {
                                    // The scene's items object is kept as a raw JSONObject for
                                    // later use as filter conditions.
                                    customerSceneModel.condition = sceneJson.optJSONObject("items");
                                }
                                customerSceneModelList.add(customerSceneModel);
                            }
                        }
                    }
                    callback.onResult(customerSceneModelList);
                }
            }
        });
    }

    /**
     * 根据过滤条件查询所有客户在各个状态的个数
     */
    public static void getCustomerStatics(Context context,
                                          SearchCustomerCondition customerConditions,
                                          final CustomerApiCallback callback) {
        // The five condition lists are iterated directly, so the condition object must return
        // non-null lists, which may be empty.
        JSONObject params = new JSONObject();
        try {
            // Each selection is reduced to an array of ids under its own key; searchAllCustomers
            // builds the same five arrays.
            List<Contact> contactList = customerConditions.getContacts();
            JSONArray scope = new JSONArray();
            for (Contact contact : contactList) {
                scope.put(contact.getId());
            }
            params.put("scope", scope);

            List<DictItem> sourceItems = customerConditions.getSources();
            JSONArray sourceJsonArray = new JSONArray();
            for (DictItem sourceItem : sourceItems) {
                sourceJsonArray.put(sourceItem.getId());
            }
            params.put("source", sourceJsonArray);

            List<DictItem> categoryItems = customerConditions.getCategories();
            JSONArray categoryJsonArray = new JSONArray();
            for (DictItem categoryItem : categoryItems) {
                categoryJsonArray.put(categoryItem.getId());
            }
            params.put("category", categoryJsonArray);

            List<DictItem> levelItems = customerConditions.getLevels();
            JSONArray levelJsonArray = new JSONArray();
            for (DictItem levelItem : levelItems) {
                levelJsonArray.put(levelItem.getId());
            }
            params.put("level", levelJsonArray);

            List<DictItem> statusItems = customerConditions.getStatuses();
            JSONArray statusJsonArray = new JSONArray();
            for (DictItem statusItem : statusItems) {
                statusJsonArray.put(statusItem.getId());
            }
            params.put("status", statusJsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.postResult(context, "customer/statics", null, params.toString(), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String err, JSONObject resp, JSONArray array, String code) {
                // The success path also requires a non-null resp with an items key; each entry
                // becomes a CustomerStatusModel and the list is the only result.
                if (TextUtils.isEmpty(err) && resp != null && resp.has("items")) {
                    List<CustomerStatusModel> customerStatusModels = new ArrayList<>();
                    try {
                        JSONArray jsonArray = resp.getJSONArray("items");
                        int length = jsonArray.length();
                        for (int i = 0; i < length; i++) {
                            CustomerStatusModel model = Convert.fromJson(jsonArray.get(i).toString(), CustomerStatusModel.class);
                            customerStatusModels.add(model);
                        }
                        callback.onResult(customerStatusModels);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    callback.onError(err);
                }
            }
        });
    }

    /**
     * 获取我的客户视图列表
     */
    public static void getMyCustomerViews(Context context, final CustomerApiCallback callback) {
        // Typed request like getCustomerCreatePre; a null data payload is replaced with an empty
        // list before the all-views entry is considered.
        BaseRequest request = PelvaraRestClient.get("crm/view/customer/view/my");
        request.tag(context);
        ((GetRequest) request).execute(new WbgResponseCallback<WbgResponse<List<ViewModel>>>() {
            @Override
            public void onSuccess(WbgResponse<List<ViewModel>> response) {
                List<ViewModel> viewModelList = response.data;
                if (viewModelList == null) {
                    viewModelList = new ArrayList<>();
                }
                // The all-views entry appears only when the server returned at least two views and
                // none with id -1.
                insertAllViewOption(viewModelList);
                callback.onResult(viewModelList);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                callback.onError(errorMsg);
            }
        });
    }

    public static void searchNearbyCustomers(Context context,
                                             PoiData poiData,
                                             double distance,
                                             String term,
                                             String scene,
                                             int offset,
                                             int limit,
                                             final CustomerApiCallback callback) {
        // search 0 selects the caller's own customers and sends scene as the category.
        queryNearbyCustomers(context, poiData, distance, term, scene, offset, limit, 0, callback);
    }

    /**
     * Shared nearby search: search 0 queries the caller's own customers, any other value the
     * subordinates' customers.
     */
    private static void queryNearbyCustomers(Context context,
                                             PoiData poiData,
                                             double distance,
                                             String term,
                                             String scene,
                                             int offset,
                                             int limit,
                                             int search,
                                             final CustomerApiCallback callback) {
        String url;
        if (search == 0) {
            url = "customer/lbs/my";
        } else {
            //下属
            url = "customer/lbs/sub";
        }
        // A null location fails at once with a local message and no request is sent.
        if (null == poiData) {
            callback.onError("位置信息为空");
            return;
        }
        // Coordinates are sent as "lat,lon", for example 31.2 and 121.5 give "31.2,121.5";
        // distance is passed through without conversion.
        String coordinate = poiData.latitude + "," + poiData.longitude;
        JSONObject jo = new JSONObject();
        try {
            jo.put("coordinate", coordinate);
            jo.put("distance", distance);
            jo.put("offset", offset);
            jo.put("limit", limit);
            jo.put("item", term);
            // Only the caller's own search sends category; the subordinate variant has no such
            // key.
            if (search == 0) {
                jo.put("category", scene);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        PelvaraRestClient.postResult(context, url, null, jo.toString(), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String err, JSONObject resp, JSONArray array, String code) {
                if (TextUtils.isEmpty(err)) {
                    int total;
                    // The server's total is returned alongside the page, so callers can page
                    // without counting items themselves.
                    total = resp.optInt("total");
                    List<CustomerModel> customerModels = new ArrayList<>();
                    JSONArray items = resp.optJSONArray("items");
                    if (null != items && items.length() > 0) {
                        for (int i = 0; i < items.length(); i++) {
                            try {
                                JSONObject itemJson = items.getJSONObject(i);
                                CustomerModel customerModel = Convert.fromJson(itemJson.toString(), CustomerModel.class);
                                // Each customer gets a fresh PoiData; when the coordinate string
                                // does not split into two parts, latitude and longitude keep their
                                // default values.
                                PoiData poiData = new PoiData();
                                String[] split = itemJson.optString("coordinate").split(",");
                                if (split.length == 2) {
                                    double lat = StringUtils.toDouble(split[0]);
                                    double lon = StringUtils.toDouble(split[1]);
                                    poiData.latitude = lat;
                                    poiData.longitude = lon;
                                }
                                if (itemJson.has("place")) {
                                    poiData.addressDetail = itemJson.optString("place");
                                }
                                customerModel.setPoiData(poiData);
                                customerModels.add(customerModel);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.onError("数据解析出错");
                            }
                        }
                    }
                    // Two result slots: the total as a boxed int, then the List<CustomerModel>.
                    callback.onResult(total, customerModels);
                } else {
                    callback.onError(err);
                }
            }
        });
    }

    public static void searchNearbySubCustomers(Context context,
                                                PoiData poiData,
                                                double distance,
                                                String item,
                                                int offset,
                                                int limit,
                                                final CustomerApiCallback callback) {
        // search 1 routes to the subordinate endpoint; the empty scene is not sent there.
        queryNearbyCustomers(context, poiData, distance, item, "", offset, limit, 1, callback);
    }

    /**
     * 客户查重: customers whose name or numbers contain the keyword, in pages.
     */
    public static void getCheckingCustomers(Context context, String keyword, int offset, int limit,
                                            final CustomerApiCallback callback) {
        // Sends the keyword under item and posts to a different endpoint from searchCustomerFeed,
        // which sends term.
        JSONObject params = new JSONObject();
        try {
            params.put("item", keyword);
            params.put("offset", offset);
            params.put("limit", limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.postResult(context, "customer/search/check", null, params.toString(), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String err, JSONObject resp, JSONArray array, String code) {
                if (!TextUtils.isEmpty(err)) {
                    callback.onError(err);
                    return;
                }
                // A missing items array gives an empty list; the result is always a non-null
                // List<CustomerCheckingModel>.
                List<CustomerCheckingModel> models = new ArrayList<>();
                JSONArray items = resp.optJSONArray("items");
                if (items != null) {
                    List<CustomerCheckingModel> list = Convert.fromJson(items.toString(),
                            new TypeToken<List<CustomerCheckingModel>>() {
                            }.getType());
                    if (list != null) {
                        models.addAll(list);
                    }
                }
                callback.onResult(models);
            }
        });
    }

    public static void searchAllCustomers(Context context,
                                          SearchCustomerCondition customerConditions,
                                          int offset,
                                          int limit,
                                          final CustomerApiCallback callback) {
        // Same five id arrays as getCustomerStatics, plus fixed ordering values and paging.
        JSONObject params = new JSONObject();
        try {
            List<Contact> contactList = customerConditions.getContacts();
            JSONArray scope = new JSONArray();
            for (Contact contact : contactList) {
                scope.put(contact.getId());
            }
            params.put("scope", scope);

            List<DictItem> sourceItems = customerConditions.getSources();
            JSONArray sourceJsonArray = new JSONArray();
            for (DictItem sourceItem : sourceItems) {
                sourceJsonArray.put(sourceItem.getId());
            }
            params.put("source", sourceJsonArray);

            List<DictItem> categoryItems = customerConditions.getCategories();
            JSONArray categoryJsonArray = new JSONArray();
            for (DictItem categoryItem : categoryItems) {
                categoryJsonArray.put(categoryItem.getId());
            }
            params.put("category", categoryJsonArray);

            List<DictItem> levelItems = customerConditions.getLevels();
            JSONArray levelJsonArray = new JSONArray();
            for (DictItem levelItem : levelItems) {
                levelJsonArray.put(levelItem.getId());
            }
            params.put("level", levelJsonArray);

            List<DictItem> statusItems = customerConditions.getStatuses();
            JSONArray statusJsonArray = new JSONArray();
            for (DictItem statusItem : statusItems) {
                statusJsonArray.put(statusItem.getId());
            }
            params.put("status", statusJsonArray);

            // Both ordering values are fixed in code, so callers cannot choose the sort.
            params.put("orderType", 2);
            params.put("orderDirection", 2);
            params.put("offset", offset);
            params.put("limit", limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.postResult(context, "customer/search/all", null, params.toString(), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String err, JSONObject resp, JSONArray array, String code) {
                if (TextUtils.isEmpty(err)) {
                    List<CustomerModel> customerModels = new ArrayList<>();
                    try {
                        JSONArray jsonArray = resp.getJSONArray("items");
                        int length = jsonArray.length();
                        for (int i = 0; i < length; i++) {
                            CustomerModel model = Convert.fromJson(jsonArray.get(i).toString(), CustomerModel.class);
                            customerModels.add(model);
                        }
                        // The list reaches the caller only when every item parsed; any failure
                        // discards it and reports the local parse-error message.
                        callback.onResult(customerModels);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onError("数据解析出错");
                    }
                } else {
                    callback.onError(err);
                }
            }
        });
    }
}
