/*
 * Builds and pre-fills approval forms and reshapes approval detail data for display.
 * loadFormByType and loadOutdoorApproval turn caller parameters into a map keyed by form field
 * name and pass it to loadApprovalOptions. That method fetches the form definition, parses it with
 * gson in the background, fills matching fields through fillFormValues and fillSubformChildren,
 * then opens GeneralApprovalActivity. The static approvalCreatedCallback is shared state:
 * loadOutdoorApproval sets it just before calling loadApprovalOptions, which takes and clears it,
 * so one stored callback fires at most once. Other helpers write attachments and signatures as
 * JSON, build HTML-styled user names, check approver availability and sort options by weight.
 */
package com.pelvara.app.oa.approval.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.activity.GeneralApprovalActivity;
import com.pelvara.app.oa.approval.model.ApprovalDetailModel;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.History;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.view.AttachmentContainer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import bolts.Continuation;
import bolts.Task;

/**
 * 申请表单、详情的数据处理
 */

public class DataPreprocessUtil {
    /**
     * Notified after loadApprovalOptions has parsed a non-null form and started
     * GeneralApprovalActivity.
     */
    public interface OnCreateApprovalCallback {
        public void onApprovalCreated();
    }

    /**
     * Set by loadOutdoorApproval and taken by the next loadApprovalOptions call, which clears it.
     */
    static OnCreateApprovalCallback approvalCreatedCallback;

    static Gson gson = Convert.createGson(new GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation());

    /**
     * Field names that fillFormValues fills and then locks as forbidden. Like the other
     * resource-backed lists, it reads App.context when the class loads, so App.context must
     * already be set when this class is first used.
     */
    private static final List<String> hrmApprovalMap = Arrays.asList(App.context.getResources()
            .getStringArray(R.array.hrm_approval_map));

    /**
     * Field names that fillFormValues fills and always leaves editable.
     */
    private static final List<String> attendanceApprovalMap = Arrays.asList(App.context.getResources()
            .getStringArray(R.array.attendance_approval_map));

    /**
     * Indexed by the type argument of loadFormByType, so valid types are 0 to 3.
     */
    private static final String[] formTypes = {"vacate", "hrm_travel", "hrm_postCheckIn", "hrm_exception"};

    /**
     * Field names that are filled and whose forbidden flag then follows the option's own editable
     * property.
     */
    private static final List<String> outdoorApprovalMap = Arrays.asList(App.context.getResources()
            .getStringArray(R.array.outdoor_approval_map));

    /**
     * Form ids that fillFormValues acts on; forms with any other id pass through unchanged.
     */
    private static final List<String> hrmApprovalTypes = new ArrayList<>(Arrays.asList(App.context.getResources()
            .getStringArray(R.array.hrm_approval_type)));

    /**
     * Prepends a required numeric option with unit 元 that holds the given amount, so it is shown
     * as the first entry of the list.
     */
    private static void addAmountOption(List<ApprovalOptionsModel> options, String amount) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("required", true);
        properties.put("isAmount",true);
        properties.put("unit", "元");
        ApprovalOptionsModel ao = new ApprovalOptionsModel("_@amount_pre_add", "报销金额", "number", properties);
        ao.setValue(amount);
        CollectionUtils.insert(options, 0, ao);
    }

    /**
     * The pending callback is taken and cleared before the formId check, so even a call with an
     * empty formId discards a callback stored earlier. The params map supplies values keyed by
     * field name for fillFormValues.
     */
    public static void loadApprovalOptions(Context context, final String formId, final Map<String, Object> params) {
        final OnCreateApprovalCallback createdCallback = approvalCreatedCallback;
        approvalCreatedCallback = null;
        if (formId == null || TextUtils.isEmpty(formId)) {
            return;
        }

        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showDialog();
        }

        // The relative path asks for the option tree three levels deep; for example, formId
        // "vacate" gives "options/vacate?depth=3".
        String url = String.format("options/%s?depth=3", formId);
        PelvaraRestClient.getWithSuccess(context, url, null, new PelvaraRestClient.SuccessCallBack() {
            @Override
            public void onSuccessObject(String url, final JSONObject object) {
                super.onSuccessObject(url, object);
                // Parsing and filling run off the calling thread; the continuation runs once that
                // work has finished.
                Task.callInBackground(new Callable<ApprovalOptionsModel>() {
                    @Override
                    public ApprovalOptionsModel call() throws Exception {
                        ApprovalOptionsModel model = gson.fromJson(object.toString(), ApprovalOptionsModel.class);
                        // Filling is attempted only when the parsed model has children; the model
                        // is returned either way.
                        if (model != null && model.getChildren() != null) {
                            fillFormValues(formId, model, params);
                            return model;
                        }
                        return model;
                    }
                }).continueWith(new Continuation<ApprovalOptionsModel, Void>() {
                    @Override
                    public Void then(Task<ApprovalOptionsModel> task) throws Exception {
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).dismissDialog();
                        }
                        // A null result skips both the navigation and the callback, so a form that
                        // could not be built never reports creation.
                        if (task.getResult() != null) {
                            GeneralApprovalActivity.navGeneralApprovalActivity(context, task.getResult());
                            if (createdCallback != null) {
                                createdCallback.onApprovalCreated();
                            }
                        }
                        return null;
                    }
                });
            }
        });
    }

    /**
     * Maps type to a form id and builds field values from params. For example, type 0 with
     * startTime and endTime gives {period: {items: [{start, end}]}}. A missing time becomes the
     * text "null" through String.valueOf.
     */
    public static void loadFormByType(Context context, int type, Map<String, Object> params) {
        if (type < 0 || type > 3) {
            App.showToast("暂无对应类型的表单");
            return;
        }
        String formId = formTypes[type];
        // Keys are the form field names that fillFormValues looks up.
        Map database = new HashMap<>();
        if (TextUtils.equals(formId, "vacate")) {
            Map<String, Object> items = new HashMap<>();
            List<Map<String, String>> itemsList = new ArrayList<>();
            Map<String, String> item = new HashMap<>();
            item.put("start", String.valueOf(params.get("startTime")));
            item.put("end", String.valueOf(params.get("endTime")));
            itemsList.add(item);
            items.put("items", itemsList);
            database.put("period", items);
        } else if (TextUtils.equals(formId, "hrm_exception")) {
            // exceptionReasonTime is used twice: formatted as absenceDate and raw as dueCheckIn.
            // The cast needs it to be a String.
            database.put("absenceDate", DateUtils.formatDate((String) params.get("exceptionReasonTime")));
            database.put("checkInTime", params.get("exceptionReasonTimeStr"));
            database.put("dueCheckIn", params.get("exceptionReasonTime"));
            database.put("absenceResult", params.get("exceptionReasonStatus"));
        } else if (TextUtils.equals(formId, "hrm_travel")) {
            Map<String, Object> items = new HashMap<>();
            List<Map<String, String>> itemsList = new ArrayList<>();
            Map<String, String> item = new HashMap<>();
            item.put("start", String.valueOf(params.get("startTime")));
            item.put("end", String.valueOf(params.get("endTime")));
            itemsList.add(item);
            items.put("items", itemsList);
            database.put("period", items);
        } else if (TextUtils.equals(formId, "hrm_postCheckIn")) {
            database.put("postCheckInTime", params.get("forgetCheckInTime"));
        }
        loadApprovalOptions(context, formId, database);
    }

    /**
     * 填充设备信息
     */
    private static void fillDeviceInfo(ApprovalOptionsModel option, String field) {
        // Fallback used by fillFormValues when data has no value for the field. Only device_id and
        // device_name are handled; any other field leaves the option untouched.
        if (option == null) {
            return;
        }

        switch (field) {
            case "device_id":
                option.setValue(PelvaraRestClient.getParameter().getAppKey());
                break;
            case "device_name":
                // On a device without a Bluetooth adapter, the device_name value is left as it
                // was.
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter != null) {
                    option.setValue(adapter.getName());
                }
                break;
        }
    }

    /**
     * 文件信息模型转换
     */
    public static CommonFileModel toCommonFileModel(Map<String, String> data) {
        // Prefers url and falls back to src. The other fields are copied directly and are null
        // when their key is absent.
        CommonFileModel model = new CommonFileModel();
        if (data.containsKey("url")) {
            model.url = data.get("url");
        } else if (data.containsKey("src")) {
            model.url = data.get("src");
        }
        model.createdAt = data.get("createdAt");
        model.id = data.get("id");
        model.length = data.get("length");
        model.type = data.get("type");
        model.name = data.get("name");
        return model;
    }

    /**
     * Uploaded images go under "images", with the file url stored as imageUrl. Uploaded files go
     * under "attachments", each tagged with version "1". Each key is written only when its list is
     * non-null, and an empty list writes an empty array.
     */
    public static void putAttachments(JSONObject object, AttachmentContainer container) {
        // 图片
        JSONArray images = new JSONArray();
        if (container.getUploadedAttachments() != null) {
            for (CommonFileModel f : container.getUploadedAttachments()) {
                JSONObject image = new JSONObject();
                JsonHelp.put(image, "id", f.id);
                JsonHelp.put(image, "name", f.name);
                JsonHelp.put(image, "type", f.type);
                JsonHelp.put(image, "length", f.length);
                JsonHelp.put(image, "imageUrl", f.url);
                JsonHelp.append(images, image);
            }
            JsonHelp.put(object, "images", images);
        }

        // 文件
        JSONArray attachments = new JSONArray();
        if (container.getUploadedFiles() != null) {
            for (CommonFileModel f : container.getUploadedFiles()) {
                JSONObject attachment = new JSONObject();
                JsonHelp.put(attachment, "id", f.id);
                JsonHelp.put(attachment, "version", "1");
                JsonHelp.put(attachment, "name", f.name);
                JsonHelp.put(attachment, "type", f.type);
                JsonHelp.put(attachment, "length", f.length);
                JsonHelp.put(attachment, "createdAt", f.createdAt);
                JsonHelp.put(attachment, "url", f.url);
                JsonHelp.append(attachments, attachment);
            }
            JsonHelp.put(object, "attachments", attachments);
        }
    }

    /**
     * A null file leaves the object unchanged; otherwise the file's fields are written as a nested
     * "signature" object.
     */
    public static void putSignature(JSONObject object, CommonFileModel file) {
        if (file == null) {
            return;
        }
        JSONObject signatureObj = new JSONObject();
        JsonHelp.put(signatureObj, "id", file.id);
        JsonHelp.put(signatureObj, "name", file.name);
        JsonHelp.put(signatureObj, "type", file.type);
        JsonHelp.put(signatureObj, "length", file.length);
        JsonHelp.put(signatureObj, "url", file.url);
        JsonHelp.put(object, "signature", signatureObj);
    }

    /**
     * Linear scan that returns the first user whose id matches, or null if none does.
     */
    private static UserMeta findUserById(String id, List<UserMeta> users) {
        for (UserMeta meta : users) {
            if (TextUtils.equals(id, meta.id)) {
                return meta;
            }
        }
        return null;
    }

    /**
     * Returns an HTML fragment. The name of a type 15 or type 6 user is wrapped in a font-color
     * tag. At most one status label follows, chosen in the order blocked, deleted, unactivated,
     * left. Then comes the no-available-member label, and last a plain delegated label. For
     * example, a blocked type 6 user who is delegated gives a colored name, then a colored (已停用),
     * then (被委托).
     */
    public static String buildUserDisplayName(UserMeta userMeta, boolean delegated, boolean noAvailable) {
        if (userMeta == null) {
            return "";
        }

        StringBuilder builder = new StringBuilder();

        if (15 == userMeta.type ||
                6 == userMeta.type) {
            builder.append("<font color=\"#20d152\">");
        }

        builder.append(userMeta.fullname);

        if (15 == userMeta.type ||
                6 == userMeta.type) {
            builder.append("</font>");
        }

        if (userMeta.isBlocked()) {
            builder.append("<font color=\"#ff662b\">");
            builder.append("(已停用)");
            builder.append("</font>");
        } else if (userMeta.isDeleted()) {
            builder.append("<font color=\"#ff662b\">");
            // A deleted approval role gets its own label, distinct from a deleted user.
            builder.append(userMeta.isApprovalRole() ? "(角色已删除)" : "(已删除)");
            builder.append("</font>");
        } else if (userMeta.isUnActivated()) {
            builder.append("<font color=\"#ff662b\">");
            builder.append("(未激活)");
            builder.append("</font>");
        } else if (userMeta.isLeave()) {
            builder.append("<font color=\"#ff662b\">");
            builder.append("(已离职)");
            builder.append("</font>");
        }

        // Deleted users already carry a deleted label, so this label is skipped for them. It can
        // still follow a blocked, unactivated or left label.
        if (noAvailable && !userMeta.isDeleted()) {
            builder.append("<font color=\"#FF662B\">");
            builder.append("(无可用成员)");
            builder.append("</font>");
        }

        if (delegated) {
            builder.append("(被委托)");
        }
        return builder.toString();
    }

    /**
     * Collects the owner ids of the multi-approval history entries, converted to long. Returns
     * true when every id in allIds is among them. A null or empty history therefore returns true
     * only when allIds is empty.
     */
    public static boolean containsAllOwners(List<Long> allIds, History history) {
        List<Long> ids = new ArrayList<>();
        if (history != null &&
                history.getMultiApprovalHistory() != null &&
                history.getMultiApprovalHistory().getMultiHistory() != null) {
            for (History h : history.getMultiApprovalHistory().getMultiHistory()) {
                if (h != null) {
                    ids.add(StringUtils.toLong(h.getOwner()));
                }
            }
        }
        return ids.containsAll(allIds);
    }

    /**
     * Only type 15 or type 6 users with a non-empty approvers map are checked; every other case
     * returns false. The result is true when users is empty, when the user has no approver ids, or
     * when no listed id matches an available user. An id that is missing from users leaves den
     * unchanged, so it counts as unavailable. For example, ids [a, b] with a blocked and b absent
     * give true; if b is active, the result is false.
     */
    public static boolean isAllApproversUnavailable(UserMeta user, Map<String, List<String>> approvers, List<UserMeta> users) {
        if (user == null) {
            return false;
        }

        if (15 == user.type ||
                6 == user.type) {
            if (approvers == null || approvers.isEmpty()) {
                return false;
            }
        } else {
            return false;
        }

        if (CollectionUtils.isEmpty(users)) {
            return true;
        }

        boolean den = true;
        List<String> ids = approvers.get(user.id);
        if (CollectionUtils.isEmpty(ids)) {
            return true;
        }
        for (String id : ids) {
            UserMeta meta = findUserById(id, users);
            if (meta != null) {
                if (meta.isBlocked() || meta.isDeleted() || meta.isLeave() || meta.isUnActivated()) {
                    den = true;
                } else {
                    den = false;
                }
            }
            // The first available approver ends the scan with false.
            if (!den) {
                break;
            }
        }
        return den;
    }

    /**
     * 外勤签到
     */
    public static void loadOutdoorApproval(Context context, String formId, Map<String, Object> params, OnCreateApprovalCallback callback) {
        // A null params returns before the callback is stored, so that callback is never fired.
        if (params == null) {
            return;
        }

        // Stored only when a load follows, which takes and clears it.
        DataPreprocessUtil.approvalCreatedCallback = callback;

        // The five values are copied as they are and are null when a key is absent.
        Map database = new HashMap<>();
        database.put("outdoorTitle", params.get("outdoorTitle"));//签到主题
        database.put("sendTime", params.get("sendTime"));//外勤时间
        database.put("realStartTime", params.get("realStartTime"));//外勤时间
        database.put("realEndTime", params.get("realEndTime"));//外勤时间
        database.put("location", params.get("location"));//签到地点

        // Turns the time list into one single-key map per entry, the row shape that
        // fillSubformChildren reads. Elements that are not Long are dropped; for example, [1000L,
        // "x", 2000L] gives [{subDuePunchTime: 1000}, {subDuePunchTime: 2000}].
        if (params.get("subDuePunchTime") instanceof List) {
            List<Long> subDuePunchTime = (List<Long>) params.get("subDuePunchTime");//部分应签到时间

            List<Map<String, Object>> subDuePunchTimeList = new ArrayList<>();
            for (Object t : subDuePunchTime) {
                if (t instanceof Long) {
                    Map<String, Object> items = new HashMap<>();
                    items.put("subDuePunchTime", t);
                    subDuePunchTimeList.add(items);
                }
            }
            database.put("subDuePunchTime", subDuePunchTimeList);//部分应签到时间
        }
        loadApprovalOptions(context, formId, database);
    }

    /**
     * The first child is the row template. For each data map, a new row is appended after it. The
     * row takes the subform's id and the template's name and type, plus copies of the template's
     * children. Each copied child takes its value from the map under its own field name. The
     * template stays at index 0, properties are not copied, and empty data adds no rows.
     */
    private static void fillSubformChildren(ApprovalOptionsModel option, List<Map<String, Object>> data) {
        if (option == null || option.getChildren() == null ||
                option.getChildren().isEmpty() || data == null) {
            return;
        }

        ApprovalOptionsModel origin = option.getChildren().get(0);
        for (Map<String, Object> d : data) {
            ApprovalOptionsModel model = new ApprovalOptionsModel();
            model.setId(option.getId());
            model.setName(origin.getName());
            model.setType(origin.getType());

            ArrayList<ApprovalOptionsModel> children = new ArrayList<>();
            for (ApprovalOptionsModel child : origin.getChildren()) {
                ApprovalOptionsModel dup = new ApprovalOptionsModel();
                dup.setId(child.getId());
                dup.setName(child.getName());
                dup.setType(child.getType());
                // A key missing from the row leaves this child's value null.
                dup.setValue(d.get(child.propertiesFieldName()));
                children.add(dup);
            }
            model.setChildren(children);
            option.getChildren().add(model);
        }
    }

    /**
     * 填充申请表单
     *
     * @param formId 表单唯一标识
     * @param form   已格式化的表单模型
     * @param data   表单数据, 若为空, 则根据规则填充
     */
    public static void fillFormValues(String formId, ApprovalOptionsModel form, Map<String, Object> data) {
        // Only top-level children whose field name appears in one of the three resource lists are
        // touched, and nested options are reached only through subform rows.
        if (!hrmApprovalTypes.contains(formId)) {
            return;
        }

        // Rebuilt on each call by joining the three lists; a name in more than one list is matched
        // by the first branch below that contains it.
        List<String> fields = new ArrayList<>();
        // 假别
        fields.addAll(hrmApprovalMap);
        // 考勤
        fields.addAll(attendanceApprovalMap);
        // 外勤
        fields.addAll(outdoorApprovalMap);

        if (form != null && form.getChildren() != null) {
            for (ApprovalOptionsModel option : form.getChildren()) {
                if (option == null) {
                    continue;
                }

                if (!fields.contains(option.propertiesFieldName())) {
                    continue;
                }

                // A subform with no list in data gets an empty list, so it keeps only its
                // template.
                if ("subform".equals(option.getType())) {
                    List<Map<String, Object>> subforms = new ArrayList<>();
                    if (data != null && data.get(option.propertiesFieldName()) instanceof List) {
                        subforms = (List<Map<String, Object>>) data.get(option.propertiesFieldName());
                    }
                    fillSubformChildren(option, subforms);
                } else {
                    Object value = null;
                    if (data != null) {
                        value = data.get(option.propertiesFieldName());
                    }
                    // A missing or null value falls back to device info, which affects only the
                    // device fields.
                    if (value != null) {
                        option.setValue(value);
                    } else {
                        DataPreprocessUtil.fillDeviceInfo(option, option.propertiesFieldName());
                    }
                }

                // Attendance is checked before hrm, so a field listed in both stays editable.
                if (attendanceApprovalMap.contains(option.propertiesFieldName())) {
                    option.setPropertiesForbidden(false);
                } else if (hrmApprovalMap.contains(option.propertiesFieldName())) {
                    option.setPropertiesForbidden(true);
                } else {
                    option.setPropertiesForbidden(!option.propertiesEditable());
                }
            }
        }
    }

    /**
     * 预处理 ApprovalDetailModel
     * 针对报销理由的处理
     * 预处理后的数据可供GeneralApprovalActivity复用
     */
    public static ApprovalDetailModel preprocessReimburseDetail(ApprovalDetailModel model) {
        if (model != null && model.categories != null && !model.categories.isEmpty()) {
            if ("reimburse".equals(model.type)) {

                ApprovalOptionsModel option = model.categories.get(0);//实际只有一个，这里表示"报销理由"的根节点
                if (option != null && option.getChildren() != null) {//这个Children是"报销理由"下的多个子节点
                    option.setValue(option.getAmount());
                    for (ApprovalOptionsModel opt : option.getChildren()) {
                        if (opt != null) {
                            opt.setType("reimbursechildform");//节点下某个子节点的类型修改，然后能被element构建
                            opt.setValue(opt.getAmount());
                            if (opt.getChildren() != null) {
                                for (ApprovalOptionsModel ao : opt.getChildren()) {
                                    ao.setValue(ao.getAmount());
                                    ao.setType("childformitem");//子节点表单项类型修改，然后能被element构建
                                    if (ao.getProperties() != null)
                                        ao.getProperties().put("displayName", "");//子表单项显示名称置空，页面只显示值
                                    addAmountOption(ao.getChildren(), ao.getAmount());//特别地处理 "报销金额"

                                }
                            }
                        }
                    }
                }
            }
            // Sorting runs for any detail type with non-empty categories, not only reimburse. It
            // reorders only the first category's direct children.
            sortChildren(model.categories.get(0));
        }
        return model;
    }

    /**
     * 针对人资的处理
     *
     * @return int[0,0]的标识位：标识位含义：getChildren中是否包含vacate节点，是否包含reimburse节点
     */
    public static int[] extractVacateAndReimburse(ApprovalOptionsModel approvalOptionsModel) {
        // Removes vacate and reimburse children from the model in place and flags their presence.
        // The loop stops after two removals, so at most two nodes go. For example, children
        // [vacate, text, reimburse] give {1, 1} and leave [text]. Children [vacate, vacate,
        // reimburse] give {1, 0} and keep the reimburse node.
        int[] flag = new int[]{0, 0};//标识位：标识位含义：getChildren中是否包含vacate节点，是否包含reimburse节点
        if (approvalOptionsModel != null && approvalOptionsModel.getChildren() != null) {
            int removeCount = 0;
            Iterator<ApprovalOptionsModel> iterator = approvalOptionsModel.getChildren().iterator();
            while (iterator.hasNext()) {
                ApprovalOptionsModel child = iterator.next();
                if (child != null && "vacate".equals(child.getType())) {
                    flag[0] = 1;
                    iterator.remove();
                    removeCount++;
                } else if (child != null && "reimburse".equals(child.getType())) {
                    flag[1] = 1;
                    iterator.remove();
                    removeCount++;
                }
                if (removeCount == 2)
                    break;
            }
        }
        return flag;
    }

    /**
     * Sorts children in place by ascending propertiesWeight; Collections.sort is stable, so equal
     * weights keep their order.
     */
    public static void sortChildren(ApprovalOptionsModel approvalOptionsModel) {
        if (approvalOptionsModel != null && approvalOptionsModel.getChildren() != null) {
            Collections.sort(approvalOptionsModel.getChildren(), new ApprovalOptionComp());
        }
    }

    /**
     * The same weight ordering applied to a flat list, in place; a null list is ignored.
     */
    public static void sortOptions(List<ApprovalOptionsModel> approvalOptionsList) {
        if (approvalOptionsList != null) {
            Collections.sort(approvalOptionsList, new ApprovalOptionComp());
        }
    }

    private static class ApprovalOptionComp implements Comparator<ApprovalOptionsModel>, Serializable {

        @Override
        public int compare(ApprovalOptionsModel lhs, ApprovalOptionsModel rhs) {
            if (lhs == null || rhs == null) {
                return -1;
            }

            // For example, weights 3, 1, 2 sort to 1, 2, 3.
            int lhsWeight = lhs.propertiesWeight();
            int rhsWeight = rhs.propertiesWeight();
            if (lhsWeight < rhsWeight) {
                return -1;
            } else if (lhsWeight == rhsWeight) {
                return 0;
            } else {
                return 1;
            }
        }
    }

}
