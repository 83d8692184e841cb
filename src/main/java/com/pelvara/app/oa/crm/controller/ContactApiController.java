/*
 * Wraps the CRM contact endpoints as static calls that each build query parameters or a JSON body,
 * send them through PelvaraRestClient, parse the reply and report through a callback.
 * buildContactJson turns a ContactModel, including its custom field values, into the body used by
 * both createContact and updateContact. loadCreatePrecheck and loadContactDetail return the custom
 * field layout and field rules that go with a create or view screen. List calls parse items arrays
 * into ContactModel lists with Convert.fromJson and a TypeToken, and searchMyContacts instead uses
 * the typed WbgResponse callback path.
 */
package com.pelvara.app.oa.crm.controller;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.ContactModel;
import com.pelvara.app.oa.crm.model.CrmCustomFieldModel;
import com.pelvara.app.oa.crm.model.CrmFilterCondition;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.app.oa.crm.model.FieldRule;
import com.pelvara.app.oa.crm.model.PhoneContact;
import com.pelvara.app.oa.crm.utils.FilterUtils;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseBodyRequest;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.PostRequest;
import com.pelvara.lib.sdk.utils.JsonHelp;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactApiController {

    /**
     * companyId goes both into the path and the customerId query value, and curPage is sent as-is
     * as offset. Result is onResult(List<ContactModel>, List<String> operations).
     */
    public static void loadCustomerFeed(Context context, String companyId, int curPage, int pageNum, final OnContactApiCallback callback) {

        HashMap<String, String> params = new HashMap<>();
        params.put("customerId", companyId);
        params.put("offset", String.valueOf(curPage));
        params.put("limit", String.valueOf(pageNum));

        PelvaraRestClient.getResult(context, String.format("contact/feed/customer/%s", companyId), params,
                new PelvaraRestClient.IHttpResult() {
                    @Override
                    public void onResult(String error, final JSONObject jsonObject, JSONArray jsonArray, String s) {
                        if (TextUtils.isEmpty(error)) {
                            List<ContactModel> contactModels = new ArrayList<>();
                            List<String> operations = new ArrayList<>();
                            // A missing operations array leaves the list empty rather than
                            // failing.
                            JSONArray jsonArray1 = jsonObject.optJSONArray("operations");
                            if (jsonArray1 != null) {
                                int operationArrayLength = jsonArray1.length();
                                for (int i = 0; i < operationArrayLength; i++) {
                                    operations.add(jsonArray1.optString(i));
                                }
                            }
                            try {
                                JSONArray contactModelsJsonJsonArray = jsonObject.optJSONArray("items");
                                if (contactModelsJsonJsonArray != null) {
                                    // Any exception while parsing items, including from Convert,
                                    // is reported as onError instead of onResult.
                                    List<ContactModel> items = Convert.fromJson(contactModelsJsonJsonArray.toString(), new TypeToken<List<ContactModel>>() {
                                    }.getType());
                                    if (items != null) {
                                        contactModels.addAll(items);
                                    }
                                }
                                callback.onResult(contactModels, operations);
                            } catch (Exception e) {
                                e.printStackTrace();
                                callback.onError("数据解析出错");
                            }

                        } else {
                            callback.onError(error);
                        }

                    }
                });
    }


    /**
     * Has no elements and, with SOURCE retention, is dropped at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ContactType {
    }


    /**
     * onResult arguments differ by caller: (contacts, operations) for the customer feed,
     * (customFieldView, rules) for the precheck, (ids) for import, (operations, model, rules) for
     * detail, (id) for create and nothing for update.
     */
    public interface OnContactApiCallback {

        void onError(String errorMsg);

        void onResult(Object... objects);
    }


    /**
     * The body always carries customValueList with a customValueItemList array, which is empty
     * when the model has no custom fields.
     */
    public static JSONObject buildContactJson(ContactModel model) {

        long customerId = model.getCustomerId();
        String name = model.getName();
        String phone = model.getPhone();
        String title = model.getTitle();
        String email = model.getEmail();
        String description = model.getDescription();
        String department = model.getDepartment();
        String address = model.getAddress();
        String ID = model.getCard();

        JSONObject postJson = new JSONObject();
        try {

            // 0 and -1 both mean no customer and leave the key out.
            if (customerId != 0 && customerId != -1) {
                postJson.put("customerId", customerId);
            }
            // JSONObject.put with a null value removes the key, so null model fields are left out
            // of the body rather than sent as null.
            postJson.put("name", name);
            postJson.put("phone", phone);
            postJson.put("title", title);
            postJson.put("email", email);
            postJson.put("description", description);
            postJson.put("department", department);
            postJson.put("address", address);
            postJson.put("card", ID);
            //自定义字段构造
            ArrayList<CrmCustomFieldModel> customFieldModels = model.getCrmCustomFieldModels();
            JSONArray customValueItemListArray = new JSONArray();
            if (customFieldModels != null) {
                for (CrmCustomFieldModel customFieldModel : customFieldModels) {
                    JSONObject object = new JSONObject();
                    // Types 1, 4 and 7 send the raw value; every other type sends the ids of the
                    // selected options.
                    int type = customFieldModel.type;
                    // 类型 1、4、7 直接提交 value，其余类型提交选中项 id
                    if (type == 1
                            || type == 4
                            || type == 7) {

                        object.put("id", customFieldModel.id);
                        object.put("type", customFieldModel.type);
                        object.put("value", customFieldModel.value);
                    } else {
                        object.put("id", customFieldModel.id);
                        object.put("type", customFieldModel.type);
                        List<DictItem> selectedItemList = customFieldModel.optionList.selectedItemList;
                        // With nothing selected the item still carries id and type but has no
                        // value key.
                        if (selectedItemList != null && selectedItemList.size() > 0) {
                            StringBuilder sb = new StringBuilder();
                            for (DictItem dictItem : selectedItemList) {
                                sb.append(dictItem.getId());
                                sb.append(",");
                            }
                            // Drops the trailing comma; for example, selected ids 3 and 8 build
                            // "3,8," and end as "3,8".
                            sb.deleteCharAt(sb.length() - 1);
                            object.put("value", sb.toString());
                        }
                    }
                    customValueItemListArray.put(object);
                }
            }
            JSONObject customValueListObject = new JSONObject();
            customValueListObject.put("customValueItemList", customValueItemListArray);
            postJson.put("customValueList", customValueListObject);

        } catch (JSONException e) {
            // The exception is only logged, so whatever had been added before it is still
            // returned.
            e.printStackTrace();
        }
        return postJson;
    }

    /**
     * 创建联系人前置校验
     *
     * @param customerId 客户id，为 0 时不传
     */
    public static void loadCreatePrecheck(Context context, long customerId, @NonNull final OnContactApiCallback callback) {
        // Result on success is onResult(String customFieldView, String rules), where rules is the
        // raw items text or an empty string when fieldRule is missing.
        Map<String, String> params = new HashMap<>();
        if (customerId != 0) {
            params.put("customerId", String.valueOf(customerId));
        }
        PelvaraRestClient.getResult(context, "crm/contact/create/pre", params, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject data, JSONArray data1, String code) {
                // Only a null error counts as success here; an empty error string would go to the
                // data branch.
                if (error != null) {
                    callback.onError(error);
                } else {
                    int isCreate = data.optInt("isCreate", 0);
                    // An isCreate of 0, or no isCreate key, means creation is refused and the
                    // server message goes to onError.
                    if (isCreate != 0) {
                        String customFieldView = data.optString("customFieldView");

                        JSONObject fieldRule = data.optJSONObject("fieldRule");
                        String rules = "";
                        if (fieldRule != null) {
                            rules = fieldRule.optString("items");
                        }
                        callback.onResult(customFieldView, rules);
                    } else {
                        callback.onError(data.optString("message"));
                    }

                }
            }
        });
    }


    /**
     * Posts the filter JSON from FilterUtils plus type, offset and limit. The callback may be
     * null, and success gives onResult(List<ContactModel>).
     */
    public static void filterMyContacts(Context context, CrmFilterCondition condition, String operation, int offset, int limit, final CrmApiCallback callback) {
        JSONObject object = FilterUtils.buildFilterJson(condition);
        JsonHelp.put(object, "type", operation);
        JsonHelp.put(object, "offset", offset);
        JsonHelp.put(object, "limit", limit);
        PelvaraRestClient.postResult(context, "contact/filter/my", null, String.valueOf(object), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject data, JSONArray data1, String code) {
                if (error != null) {
                    if (callback != null) {
                        callback.onError(error);
                    }
                } else {
                    List<ContactModel> resultList = new ArrayList<ContactModel>();
                    try {
                        // getJSONArray throws when items is missing; the exception is logged and
                        // an empty list is still delivered.
                        JSONArray resultListArray = data.getJSONArray("items");
                        List<ContactModel> list = Convert.fromJson(resultListArray.toString(), new TypeToken<List<ContactModel>>() {
                        }.getType());
                        if (list != null) {
                            resultList.addAll(list);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (callback != null) {
                        callback.onResult(resultList);
                    }
                }
            }
        });
    }


    /**
     * Sends the same body shape as filterMyContacts to a different endpoint through the request
     * builder, and reports response.data.items as given. The listener is called without a null
     * check.
     */
    public static void searchMyContacts(Context context, CrmFilterCondition condition, String type, int pageIndex, int pageSize, final CrmApiCallback listener) {
        JSONObject object = FilterUtils.buildFilterJson(condition);
        try {
            object.put("type", type);
            object.put("offset", pageIndex);
            object.put("limit", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BaseRequest request = PelvaraRestClient.post("crm/contact/search/my/sub");
        request.tag(context);
        // Both casts rely on post returning a PostRequest; any other request type would throw
        // ClassCastException here.
        BaseBodyRequest bodyRequest = (PostRequest) request;
        bodyRequest.body(object.toString());
        ((PostRequest) bodyRequest).execute(new WbgResponseCallback<WbgResponse<WbgListModel<ContactModel>>>() {
            @Override
            public void onSuccess(WbgResponse<WbgListModel<ContactModel>> response) {
                if (response != null && response.data != null) {
                    listener.onResult(response.data.items);
                } else {
                    // A reply without a data object is reported as a parse error.
                    listener.onError("数据解析出错");
                }
            }

            @Override
            public void onError(String code, String msg) {
                listener.onError(msg);
            }
        });
    }


    /**
     * 手机通讯录导入联系人到CRM
     */
    public static void importContacts(Context context, List<PhoneContact> phoneContacts, @NonNull final OnContactApiCallback callback) {
        // A null list is treated as empty, so an items array with no entries is posted.
        if (phoneContacts == null) {
            phoneContacts = Collections.emptyList();
        }
        JSONObject postJson = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            for (PhoneContact contact : phoneContacts) {
                jsonArray.put(contact.toJsonObject());
            }
            postJson.put("items", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.postResult(context, "contact/import", null, postJson.toString(), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject data, JSONArray data1, String code) {
                // Success gives onResult(List<String> ids) read from the top-level array of the
                // reply.
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                    return;
                }
                // When that array is missing or empty, neither onResult nor onError is called.
                if (data1 != null && data1.length() > 0) {
                    int arrayLength = data1.length();
                    List<String> idsList = new ArrayList<>();
                    for (int i = 0; i < arrayLength; i++) {
                        try {
                            idsList.add(data1.getString(i));
                        } catch (JSONException e) {
                            // An entry that cannot be read as a string is skipped, and the rest
                            // are still collected.
                            e.printStackTrace();
                        }
                    }
                    callback.onResult(idsList);
                }
            }
        });
    }

    /**
     * 联系人详情
     */
    public static void loadContactDetail(Context context, long contactId, @NonNull final OnContactApiCallback callback) {
        // Success gives onResult(operations, model, rules), with model null and rules empty unless
        // the operations include CONTACT_ACCESS.
        PelvaraRestClient.getResult(context, String.format("crm/contact/%s/view", contactId), null, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject jsonObject, JSONArray jsonArray, String s) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                    return;
                }
                try {
                    ContactModel model = null;
                    List<String> operations = new ArrayList<>();
                    List<FieldRule> rules = new ArrayList<>();
                    JSONArray operationArray = jsonObject.optJSONArray("operations");
                    if (operationArray != null && operationArray.length() > 0) {
                        int arrayLength = operationArray.length();
                        for (int i = 0; i < arrayLength; i++) {
                            operations.add(operationArray.optString(i));
                        }
                    }
                    //拥有读取权限
                    JSONObject item = jsonObject.optJSONObject("item");
                    // Without CONTACT_ACCESS the item is not parsed at all, and only the
                    // operations are reported.
                    if (operations.contains("CONTACT_ACCESS")) {
                        model = Convert.fromJson(String.valueOf(item), ContactModel.class);
                        if (model != null) {
                            model.setOperations(operations);
                            String customFieldTitleString = item.optString("customFieldList");
                            String customFieldValueString = item.optString("customField");
                            // Field titles from customFieldList and stored values from customField
                            // are merged into one list of custom field models.
                            ArrayList<CrmCustomFieldModel> customFieldModels = CrmCustomFieldController.parseFields(customFieldTitleString, customFieldValueString);
                            model.setCrmCustomFieldModels(customFieldModels);
                        }
                        JSONObject fieldRule = jsonObject.optJSONObject("fieldRule");
                        if (fieldRule != null) {
                            JSONArray rulesArray = fieldRule.optJSONArray("items");
                            // String.valueOf turns a missing items array into the text "null"
                            // before it is parsed.
                            rules = CrmCustomFieldController.parseFieldRules(String.valueOf(rulesArray));
                        }
                    }
                    callback.onResult(operations, model, rules);
                } catch (Exception e) {
                    // Any exception here, such as a null item when access is granted, ends in
                    // onError rather than a partial result.
                    e.printStackTrace();
                    callback.onError("数据解析出错");
                }
            }
        });
    }


    /**
     * The new contact id is read from the data key and is 0 when the key is absent. The listener
     * may be null.
     */
    public static void createContact(Context context, final ContactModel model, final OnContactApiCallback listener) {
        JSONObject postJson = buildContactJson(model);
        PelvaraRestClient.postResult(context, "contact/create", null, postJson.toString(), new PelvaraRestClient.IHttpResult() {

            @Override
            public void onResult(String error, JSONObject data, JSONArray data1, String code) {
                if (error != null) {
                    if (listener != null) {
                        listener.onError(error);
                    }
                } else {
                    long id = data.optLong("data", 0L);
                    if (listener != null) {
                        listener.onResult(id);
                    }
                }
            }
        });
    }

    public static void updateContact(Context context, final ContactModel model, @NonNull final OnContactApiCallback listener) {
        JSONObject postJson = buildContactJson(model);
        // The contact id goes into the path, and the body is built the same way as for create.
        PelvaraRestClient.postResult(context, String.format("contact/%s/update", model.getId()), null, postJson.toString(), new PelvaraRestClient.IHttpResult() {

            @Override
            public void onResult(String error, JSONObject data, JSONArray data1, String code) {
                // Unlike createContact, an empty error string counts as success here, and onResult
                // is called with no arguments.
                if (TextUtils.isEmpty(error)) {
                    listener.onResult();
                } else {
                    listener.onError(error);
                }
            }
        });
    }
}
