/*
 * Shows one approval's form, builds the intents that open it, and checks the form before
 * submitting. The static nav methods set the id, the type and a detail mode. In submit mode the
 * model itself goes through the App data cache and initExtras reads it back. onDetailShown lays
 * out baseForm, adds it to formContainer when a field is viewable, and posts a markNotice request.
 * Each FormEditEvent merges its changed values into formData, writes them onto the model and calls
 * onDetailShown again. nextCheck runs the required-field checks, then a time-group step chosen by
 * the model type, then the business-data check, and only after that calls submit.
 */
package com.pelvara.app.oa.approval.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.core.IDataFinish;
import com.pelvara.app.oa.approval.element.TimeGroupElement;
import com.pelvara.app.oa.approval.event.FormEditEvent;
import com.pelvara.app.oa.approval.form.BaseForm;
import com.pelvara.app.oa.approval.model.ApprovalDetailModel;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.WckModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseBodyRequest;
import com.pelvara.lib.sdk.net.request.PostRequest;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述 审批详情页面
 */
public class ApprovalDetailActivity extends BaseDetailActivity {
    /**
     * Holds the same object as the inherited form field, typed as BaseForm so BaseForm-only
     * methods need no cast; it is set in initViews.
     */
    private BaseForm baseForm;

    /**
     * Builds the intent without starting it and sets only the detail type, 2. No id or type extras
     * are added here.
     */
    public static Intent intentForDeepLinkMethod(Context context) {
        Intent intent = new Intent(context, ApprovalDetailActivity.class);
        int detailType = 2;
        intent.putExtra("_intent_detail_type", detailType);
        return intent;
    }

    /**
     * Estimates the space left for the form: screen height minus status bar, app bar, header and
     * footer. A view that is missing or not yet measured reports 0, and its dimension resource is
     * used instead. Example: screen 1920, status bar 60, app bar 168, header 200 and footer 150
     * give 1920 - 60 - 168 - 200 - 150 = 1342 pixels.
     */
    private int computeMinHeight() {
        int appBarHeight;
        View child = findViewById(R.id.appbar);
        if (child == null)
            appBarHeight = 0;
        else
            appBarHeight = child.getMeasuredHeight();
        if (appBarHeight == 0) {
            appBarHeight = getResources().getDimensionPixelOffset(R.dimen.toolbar_minsize);
        }

        View headerChild = findViewById(R.id.header_view);
        int headerHeight;
        if (headerChild == null) {
            headerHeight = 0;
        } else {
            headerHeight = headerChild.getMeasuredHeight();
        }
        if (headerHeight == 0) {
            headerHeight = getResources().getDimensionPixelOffset(R.dimen.approval_header_minimum);
        }

        View footerChild = findViewById(R.id.footer_view);
        int footerHeight;
        if (footerChild == null) {
            footerHeight = 0;
        } else {
            footerHeight = footerChild.getMeasuredHeight();
        }
        if (footerHeight == 0) {
            footerHeight = getResources().getDimensionPixelOffset(R.dimen.approval_footer_minimum);
        }

        int totalHeight = (int) (Utils.getScreenHeight(this) - Utils.getStatusBarHeight(this));

        return totalHeight - appBarHeight - headerHeight - footerHeight;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // form and baseForm must point at the same object. The time-group steps read the form
        // through form, while onDetailShown and checkBusinessAndSubmit use baseForm.
        form = new BaseForm(this);
        baseForm = (BaseForm) form;
    }

    /**
     * Submit mode: the whole model is stored in the App data cache, keyed by this class, and only
     * id and type go into the intent. initExtras takes the model back only when the mode is
     * DETAIL_TYPE_SUBMIT.
     */
    public static void navApprovalDetailActivity(Context context, ApprovalDetailModel model) {
        Intent intent = new Intent(context, ApprovalDetailActivity.class);
        App.putData(ApprovalDetailActivity.class, model);
        intent.putExtra("id", model.id);
        intent.putExtra("type", model.type);
        intent.putExtra("_intent_detail_type", DETAIL_TYPE_SUBMIT);
        context.startActivity(intent);
    }

    /**
     * Preview mode passes only id and type, so initExtras does not fill detailModel from the
     * cache.
     */
    public static void navApprovalDetailActivity(Context context, String approvalId, String approvalType) {
        Intent intent = new Intent(context, ApprovalDetailActivity.class);
        intent.putExtra("id", approvalId);
        intent.putExtra("type", approvalType);
        intent.putExtra("_intent_detail_type", DETAIL_TYPE_PREVIEW);
        context.startActivity(intent);
    }

    /**
     * Carries the same extras as the preview variant but uses DETAIL_TYPE_DIALOG.
     * onPrepareOptionsMenu never tests that mode by name, so only its last branch can apply.
     */
    public static void navApprovalDetailActivityFromDialog(Context context, String approvalId, String approvalType) {
        Intent intent = new Intent(context, ApprovalDetailActivity.class);
        intent.putExtra("id", approvalId);
        intent.putExtra("type", approvalType);
        intent.putExtra("_intent_detail_type", DETAIL_TYPE_DIALOG);
        context.startActivity(intent);
    }

    @Override
    protected void initExtras() {
        Intent intent = getIntent();
        // The default 1 is used only if the key exists but holds no int. Without the key,
        // detailMode keeps its inherited value.
        if (intent.hasExtra("_intent_detail_type")) {
            int defaultType = 1;
            detailMode = intent.getIntExtra("_intent_detail_type", defaultType);
        }
        // The cached model is taken only in submit mode. An object of another type is ignored and
        // detailModel stays unchanged.
        if (DETAIL_TYPE_SUBMIT == detailMode) {
            //从application缓存获取
            Object object = App.getData(ApprovalDetailActivity.class);
            if (object instanceof ApprovalDetailModel) {
                detailModel = (ApprovalDetailModel) object;
            }
        }
        if (intent.hasExtra("id")) {
            approvalId = intent.getStringExtra("id");
        }
        if (intent.hasExtra("type")) {
            approvalType = intent.getStringExtra("type");
        }
        // With the deep-link flag set, type and id are read again without hasExtra checks, so a
        // missing extra sets them to null.
        if (intent.getBooleanExtra("is_deep_link_flag", false)) {
            approvalType = intent.getStringExtra("type");
            approvalId = intent.getStringExtra("id");
        }
    }

    @Override
    protected void onDetailShown() {
        // Nothing is built until a model exists, because every later step dereferences it.
        if (detailModel == null) {
            return;
        }
        // A container height of 0 means it has not been measured yet, so the estimate from
        // computeMinHeight is used. Otherwise the measured height is used, plus the footer height
        // in submit mode only.
        if (formContainer.getMeasuredHeight() == 0) {
            baseForm.setCalculateMinHeight(computeMinHeight());
        } else {
            int footerHeight = detailMode == DETAIL_TYPE_SUBMIT ? footerView.getMeasuredHeight() : 0;
            int minHeight = formContainer.getMeasuredHeight() + footerHeight;
            baseForm.setCalculateMinHeight(minHeight);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        baseForm.setLayoutParams(params);
        // Only the first category is shown. With no categories the form is created with null.
        if (!CollectionUtils.isEmpty(detailModel.categories)) {
            baseForm.onCreate(detailModel.categories.get(0), false);
        } else {
            baseForm.onCreate(null, false);
        }
        baseForm.setAssociateData(detailModel.relate);
        // Associated data is set first. The associate section is then hidden when the model has
        // none, and shown read-only otherwise.
        if (!detailModel.hasAssociate()) {
            baseForm.hideAssociate();
        } else {
            baseForm.setAssociateEditable(false);
        }

        // A view may have only one parent, and this method re-runs on edits. Detach baseForm before
        // adding it again, or addView throws.
        if (baseForm.getParent() != null) {
            ((ViewGroup) baseForm.getParent()).removeView(baseForm);
        }
        // When no child of the first category is viewable, the form is not added and the
        // no-permission view is shown instead.
        if (hasViewableField()) {
            formContainer.addView(baseForm, 0);
        } else {
            findViewById(R.id.no_permission_view).setVisibility(View.VISIBLE);
        }

        // A markNotice POST with an empty JSON body goes out on every call, including each re-run
        // after a FormEditEvent. The path is the type then the id, each passed through
        // pathSegment.
        final BaseBodyRequest request = PelvaraRestClient.post(String.format(
                "%s/%s/markNotice", pathSegment(approvalType), pathSegment(approvalId)));
        request.body("{}");
        ((PostRequest) request).execute(new WbgResponseCallback<>());
    }

    /**
     * Percent-encodes one path segment with Uri.encode. Dots pass through encoding unchanged, so
     * the whole values . and .. become %2E and %2E%2E and cannot act as relative path steps; a
     * value such as a.b keeps its dot.
     */
    private static String pathSegment(String value) {
        String encoded = Uri.encode(value);
        if (".".equals(encoded) || "..".equals(encoded)) {
            return encoded.replace(".", "%2E");
        }
        return encoded;
    }

    /**
     * Requires detailModel to be set, since it is dereferenced directly.
     */
    public boolean needFetch() {
        return detailModel.currentUserIsOwner() && detailModel.canReSubmit();
    }

    @Override
    public void nextCheck() {
        validateRequiredFields();
    }

    /**
     * formData accumulates across events: each event's changed entries overwrite matching keys and
     * other keys stay. Values go onto the first category's top-level fields, then onto subform
     * rows, and the form is rebuilt through onDetailShown.
     */
    public void onEvent(FormEditEvent event) {
        if (formData == null) {
            formData = new HashMap<>();
        }
        formData.putAll(event.getChanged());

        ApprovalOptionsModel approvalOptionsModel = detailModel.categories.get(0);

        applyValues(approvalOptionsModel, formData);

        // A subform value is a list of row maps, each holding an int rowno and a properties map.
        // Row rowno sits at children index rowno + 1, because index 0 is skipped here just as in
        // hasRequiredSubformField; so rowno 0 updates children.get(1).
        for (ApprovalOptionsModel optionsModel : approvalOptionsModel.children) {
            if ("subform".equals(optionsModel.type) && formData.containsKey(optionsModel.id)) {
                try {
                    ArrayList<Map> childrenProperties = (ArrayList<Map>) formData.get(optionsModel.id);
                    for (Map map : childrenProperties) {
                        int rowno = (Integer) map.get("rowno");
                        Map properties = (Map) map.get("properties");
                        applyValues(optionsModel.children.get(rowno + 1), properties);
                    }
                } catch (ClassCastException cce) {
                    break;
                } catch (IndexOutOfBoundsException oobe) {
                    break;
                }
            }
        }
        onDetailShown();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (null == detailModel) {
            return false;
        }

        if (detailMode == DETAIL_TYPE_SUBMIT) {
            menu.findItem(R.id.submit).setVisible(true);
        } else if (detailMode == DETAIL_TYPE_PREVIEW && detailModel.isProcessing()
                && detailModel.currentUserIsOwner() && !detailModel.isCurrentApprovalOperator(detailModel.owner)) {
            // Hasten needs preview mode, an approval still processing, ownership by the current
            // user, and the owner not being the current operator.
            menu.findItem(R.id.hasten).setVisible(true);
        } else if (detailMode == DETAIL_TYPE_PREVIEW && detailModel.currentUserIsOwner() && detailModel.canReSubmit() && !hasWckField) {
            // Edit is reached only when hasten did not match. It needs a resubmittable approval
            // owned by the user and no wck field.
            menu.findItem(R.id.edit).setVisible(true);
        } else if (detailModel.isProcessing() && detailModel.currentUserIsOperater() && hasEditableField()
                && !hasWckField) {
            // re_edit applies in any mode, dialog included. It needs a processing approval, the
            // current user as operator, at least one editable field and no wck field.
            menu.findItem(R.id.re_edit).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Returns true at the first viewable child of the first category. Null or empty categories, or
     * null or empty children, give false.
     */
    private boolean hasViewableField() {
        if (detailModel.categories != null && !detailModel.categories.isEmpty() &&
                detailModel.categories.get(0) != null && ArrayUtils.isNotEmpty(detailModel.categories.get(0).children)) {
            for (ApprovalOptionsModel optionsModel : detailModel.categories.get(0).children) {
                if (optionsModel.viewable) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same scan as hasViewableField but for editable children; only onPrepareOptionsMenu uses it.
     */
    private boolean hasEditableField() {
        if (detailModel.categories != null && !detailModel.categories.isEmpty() &&
                detailModel.categories.get(0) != null && ArrayUtils.isNotEmpty(detailModel.categories.get(0).children)) {
            for (ApprovalOptionsModel optionsModel : detailModel.categories.get(0).children) {
                if (optionsModel.editable) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A true result means the subform counts as empty. That happens when it has no children or
     * fewer than two, or when a required sub-field in a row from index 1 on is empty by
     * isFieldEmpty; index 0 is never checked. Example: children [c0, c1] with a required empty
     * field in c1 give true.
     */
    private boolean hasRequiredSubformField(ApprovalOptionsModel optionsModel) {
        if (optionsModel.getChildren() == null) {
            return true;
        }
        if (optionsModel.getChildren().size() < 2) {
            return true;
        }
        for (int i = 1; i < optionsModel.getChildren().size(); i++) {
            ApprovalOptionsModel row = optionsModel.getChildren().get(i);
            for (ApprovalOptionsModel subField : row.getChildren()) {
                if (subField != null && subField.propertiesRequird() && isFieldEmpty(subField)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A true result means the field counts as empty. That happens when the controlled-field list
     * is null, or when a required controlled field's key is absent from the value map. Only String
     * keys are copied, and a non-map value leaves the map empty. Example: value {a: 1} with
     * required keys a and b gives true.
     */
    private boolean hasRequiredControlField(ApprovalOptionsModel optionsModel) {
        List<ApprovalOptionsModel> controlledFields = optionsModel.propertiesChildren();
        if (controlledFields == null) {
            return true;
        }

        Map<String, Object> map = new HashMap<>();
        if (optionsModel.getValue() instanceof Map) {
            Map object = (Map) optionsModel.getValue();
            for (Object entry : object.entrySet()) {
                Map.Entry item = (Map.Entry) entry;
                if (item.getKey() instanceof String) {
                    map.put((String) item.getKey(), item.getValue());
                }
            }
        }

        for (ApprovalOptionsModel controlledField : controlledFields) {
            if (controlledField.propertiesRequird()
                    && !map.containsKey(controlledField.getKey())) {
                return true;
            }
        }
        return false;
    }

    private boolean hasRequiredWckField(ApprovalOptionsModel optionsModel) {
        // Turns the children property into WckModel objects by serialising it to JSON and parsing
        // it back. A required entry counts as missing when the value map is null or has no
        // non-null entry under its key with spaces removed. For example, key "Start Date" is
        // looked up as "StartDate".
        Gson gson = new Gson();
        List<WckModel> children = gson.fromJson(gson.toJson(
                optionsModel.properties.get("children")),
                new TypeToken<ArrayList<WckModel>>() {
                }.getType());
        Map<String, Object> wckMap = (Map<String, Object>) optionsModel.getValue();
        for (int i = 0; i < children.size(); i++) {
            WckModel wckModel = children.get(i);
            boolean isRequired = wckModel.isRequired();
            if (isRequired && (wckMap == null || (ArrayList<Object>) wckMap.get(wckModel.getKey().replace(" ", "")) == null)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Subform, control and wck types return their own check. For other types, null and empty lists
     * count as empty, then the value is compared with that type's empty markers, and a map whose
     * items entry is null counts as empty. Example: a select holding the string "-1" is empty, but
     * the integer -1 is not, since only the string is listed.
     */
    private boolean isFieldEmpty(ApprovalOptionsModel optionsModel) {

        if (optionsModel.getType().equals("subform")) {
            return hasRequiredSubformField(optionsModel);
        }

        if (optionsModel.getType().equals("control")) {
            return hasRequiredControlField(optionsModel);
        }

        if (optionsModel.getType().equals("wck")) {
            return hasRequiredWckField(optionsModel);
        }

        if (optionsModel.getValue() == null) {
            return true;
        }
        if (optionsModel.getValue() instanceof List) {
            if (((List) optionsModel.getValue()).isEmpty()) {
                return true;
            }
        }
        Object[] emptyValues;
        switch (optionsModel.getType()) {
            case "amount":
            case "number":
            case "textarea":
            case "string":
            case "url":
            case "text":
                emptyValues = new Object[]{"", "[]", "null"};
                break;
            case "select":
            case "list":
            case "radio":
                emptyValues = new Object[]{"", "-1"};
                break;
            case "period":
            case "img":
            case "checkbox":
                emptyValues = new Object[]{"", "[]"};
                break;
            case "org":
            case "cascade":
            case "contactSelect":
            case "departmentSelect":
            case "datetime":
            case "date":
            case "time":
            case "scopeList":
            case "administrativeCascade":
            case "externalData":
            case "backfile":
                emptyValues = new Object[]{""};
                break;
            default:
                emptyValues = new Object[0];
                break;
        }
        for (Object value : emptyValues) {
            if (optionsModel.getValue().equals(value)) {
                return true;
            }
        }
        return optionsModel.getValue() instanceof Map
                && ((Map) optionsModel.getValue()).containsKey("items")
                && ((Map) optionsModel.getValue()).get("items") == null;
    }

    /**
     * Checks only the first category's top-level fields. The first required empty field shows a
     * dialog asking the user to edit and resubmit, and the chain ends there. With no first
     * category nothing happens: no dialog and no submit.
     */
    private void validateRequiredFields() {
        if (detailModel.categories != null && !detailModel.categories.isEmpty() && detailModel.categories.get(0) != null) {
            for (ApprovalOptionsModel optionsModel : detailModel.categories.get(0).getChildren()) {
                if (optionsModel != null && optionsModel.propertiesRequird() && isFieldEmpty(optionsModel)) {
                    MaterialDialog dialog = new MaterialDialog.Builder(this)
                            .title("提示")
                            .content("该表单存在必填项未填，请进行编辑后再次提交")
                            .positiveText("确定").build();
                    dialog.show();
                    return;
                }
            }

            // check group
            if ("vacate".equals(detailModel.type)) {
                submitAfterTimeGroupCheck();
            } else if ("hrm_travel".equals(detailModel.type) || "hrm_overtime".equals(detailModel.type)) {
                // Travel and overtime submit the time group without the validity check that vacate
                // uses.
                submitAfterTimeGroupLoad();
            } else {
                checkBusinessAndSubmit();
            }
        }
    }

    /**
     * Used for vacate. With no time group element the business check runs at once, and an invalid
     * group stops the chain with nothing submitted. A valid group is submitted first, and the
     * business check follows only from onDataReceived, since onFinish does nothing.
     */
    private void submitAfterTimeGroupCheck() {
        if (form instanceof BaseForm) {
            TimeGroupElement timeGroup = ((BaseForm) form).getTimeGroupElement();
            if (timeGroup == null) {
                checkBusinessAndSubmit();
            } else if (timeGroup.isValid()) {
                timeGroup.submit(new IDataFinish<Object>() {

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onDataReceived(Object dataList) {
                        checkBusinessAndSubmit();
                    }
                }, detailModel.categories.get(0).getType());
            }
        } else {
            checkBusinessAndSubmit();
        }
    }

    /**
     * Works like submitAfterTimeGroupCheck but skips isValid, so an existing group is always
     * submitted before the chain continues.
     */
    private void submitAfterTimeGroupLoad() {
        if (form instanceof BaseForm) {
            TimeGroupElement timeGroup = ((BaseForm) form).getTimeGroupElement();
            if (timeGroup == null) {
                checkBusinessAndSubmit();
            } else {
                timeGroup.submit(new IDataFinish<Object>() {

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onDataReceived(Object dataList) {
                        checkBusinessAndSubmit();
                    }
                }, detailModel.categories.get(0).getType());
            }
        } else {
            checkBusinessAndSubmit();
        }
    }

    /**
     * Last gate before submit. If checkBusinessData fails, a toast says the subform's reported
     * finance amount differs from the allocation tab total, and nothing is submitted.
     */
    private void checkBusinessAndSubmit() {
        if (baseForm.checkBusinessData()) {
            submit();
        } else {
            App.showToast("子表单财务核报金额与分摊信息页签总金额不一致");
        }
    }

    /**
     * Writes values onto direct children whose id appears in data. Subform children are skipped
     * because onEvent fills their rows, and children with no entry keep their value.
     */
    private void applyValues(ApprovalOptionsModel approvalOptionsModel,
                             Map<String, Object> data) {
        for (ApprovalOptionsModel model : approvalOptionsModel.children) {
            if ("subform".equals(model.type)) {
                continue;
            }
            if (data.containsKey(model.id)) {
                model.setValue(data.get(model.id));
            }
        }
    }
}
