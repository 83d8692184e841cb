/*
 * Shows a work-report approval record as a form and keeps that form in step with edits. The launch
 * helpers put the detail type, id and type into the intent, and submit mode also passes the model
 * through App.putData, and initExtras reads these back. onDetailShown sizes the BaseForm, builds
 * it from the first category, attaches it, posts a markNotice request and reads the expense hint.
 * onEvent merges each edit into formData, writes the values into the option models and calls
 * onDetailShown again to rebuild the form. onPrepareOptionsMenu reveals at most one of four menu
 * items based on the mode and the model's state. checkAndSubmit, called by the listener classes,
 * submits only when the form's business-data check passes.
 */
package com.pelvara.app.oa.workreport.activity;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.activity.BaseDetailActivity;
import com.pelvara.app.oa.approval.event.FormEditEvent;
import com.pelvara.app.oa.approval.form.BaseForm;
import com.pelvara.app.oa.approval.model.ApprovalDetailModel;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.HintModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.workreport.Model.report.WorkTimeEntity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 审批详情页
 */
public class WorkReportApprovalActivity extends BaseDetailActivity {

    /**
     * Detail type 2 leaves detailModel unset in initExtras. id and type are read there only
     * when the deep-link flag extra is true.
     */
    public static Intent intentForDeepLinkMethod(Context context) {
        // The intent is only built here and never started, so the caller must start it.
        Intent intent = new Intent(context, WorkReportApprovalActivity.class);
        intent.putExtra("_intent_detail_type", DETAIL_TYPE_PREVIEW);
        return intent;
    }

    /**
     * Type 1 hands the model over through App.putData, not the intent. initExtras reads it
     * back only for type 1.
     */
    public static void navWorkReportApprovalActivity(Context context, ApprovalDetailModel approvalDetailModel) {
        Intent intent = new Intent(context, WorkReportApprovalActivity.class);
        App.putData(WorkReportApprovalActivity.class, approvalDetailModel);
        intent.putExtra("id", approvalDetailModel.id);
        intent.putExtra("type", approvalDetailModel.type);
        intent.putExtra("_intent_detail_type", DETAIL_TYPE_SUBMIT);
        context.startActivity(intent);
    }

    /**
     * Preview mode passes only the id and type, so initExtras does not take a model from App here.
     */
    public static void navWorkReportApprovalActivity(Context context, String approvalId, String approvalType) {
        Intent intent = new Intent(context, WorkReportApprovalActivity.class);
        intent.putExtra("id", approvalId);
        intent.putExtra("type", approvalType);
        intent.putExtra("_intent_detail_type", DETAIL_TYPE_PREVIEW);
        context.startActivity(intent);
    }

    /**
     * Dialog mode matches none of the mode-specific menu branches, so only the adjust-subform item
     * can appear for it.
     */
    public static void navWorkReportApprovalActivityFromDialog(Context context, String approvalId, String approvalType) {
        Intent intent = new Intent(context, WorkReportApprovalActivity.class);
        intent.putExtra("id", approvalId);
        intent.putExtra("type", approvalType);
        intent.putExtra("_intent_detail_type", DETAIL_TYPE_DIALOG);
        context.startActivity(intent);
    }

    private BaseForm reportForm;
    /**
     * Set to false by checkExpenseHint, and no code here sets it back to true.
     */
    private boolean checkExpenseControl = true;

    @Override
    protected void initViews() {
        // The base setup runs first, and the form is created after it.
        super.initViews();
        // reportForm is the same object as form, typed so BaseForm methods can be called
        // without a cast.
        form = new BaseForm(this);
        reportForm = (BaseForm) form;
    }

    /**
     * Edits build up across events. Each event merges into formData, so a field keeps its
     * latest value and earlier edits to other fields remain.
     */
    public void onEvent(FormEditEvent event) {
        // formData starts empty on the first edit, and later edits merge into it.
        if (formData == null) {
            formData = new HashMap<>();
        }
        formData.putAll(event.getChanged());

        // This assumes detailModel is set and has at least one category.
        ApprovalOptionsModel categoryOptions = detailModel.categories.get(0);
        this.applyValues(categoryOptions, formData);

        // Subform children are skipped by applyValues, so they are filled in here one row at a
        // time.
        for (ApprovalOptionsModel options : categoryOptions.children) {
            if ("subform".equals(options.type) && formData.containsKey(options.id)) {
                // One malformed or out-of-range row stops all later subform processing. onDetailShown
                // still runs with whatever was already applied.
                try {
                    ArrayList<Map<String, Object>> subformList = (ArrayList<Map<String, Object>>) formData.get(options.id);
                    for (Map data : subformList) {
                        // rowno is matched to the child one position later, so rowno 0 maps to
                        // children.get(1) and rowno 2 maps to children.get(3).
                        int row = (Integer) data.get("rowno");
                        Map<String, Object> map = (Map<String, Object>) data.get("properties");
                        this.applyValues(options.children.get(row + 1), map);
                    }
                } catch (ClassCastException e) {
                    // malformed subform data
                    break;
                } catch (IndexOutOfBoundsException e) {
                    // row not found
                    break;
                }
            }
        }
        // The form is rebuilt in full from the updated option models after every edit.
        onDetailShown();
    }

    /**
     * Only keys present in values change an option, so options without a matching key keep their
     * current value.
     */
    private void applyValues(ApprovalOptionsModel rootOptions, Map<String, Object> values) {
        for (ApprovalOptionsModel options : rootOptions.children) {
            if ("subform".equals(options.type)) {
                continue;
            }
            if (values.containsKey(options.id)) {
                options.setValue(values.get(options.id));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        if (detailModel == null)
            return false;
        // The branches are tested in order and the first match wins, so one call reveals at most
        // one item. For example, submit mode shows only menu_sec even when the record is
        // processing.
        if (detailMode == DETAIL_TYPE_SUBMIT) {
            MenuItem menuItem = menu.findItem(R.id.menu_sec);
            menuItem.setVisible(true);
        } else if (detailMode == DETAIL_TYPE_PREVIEW && detailModel.isProcessing() && detailModel.currentUserIsOwner() &&
                !detailModel.isCurrentApprovalOperator(detailModel.owner)) {
            MenuItem menuItem = menu.findItem(R.id.menu_withdraw);
            menuItem.setVisible(true);
        } else if (detailMode == DETAIL_TYPE_PREVIEW && detailModel.currentUserIsOwner() && detailModel.canReSubmit()
                && !this.isMultiProjectReport(detailModel)) {
            MenuItem menuItem = menu.findItem(R.id.menu_resubmit);
            menuItem.setVisible(true);
        } else if (detailModel.isProcessing() && detailModel.currentUserIsOperater() && this.hasEditableField()) {
            // This last branch does not check detailMode, so it can apply in any mode that the
            // earlier branches did not match.
            MenuItem menuItem = menu.findItem(R.id.menu_adjust_subform);
            menuItem.setVisible(true);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Returns true only when the type is "work_report", the first category exists, and one of its
     * children holds a multi-project list.
     */
    private Boolean isMultiProjectReport(ApprovalDetailModel approvalDetailModel) {
        if (approvalDetailModel.type.equals("work_report")) {
            if (!approvalDetailModel.categories.isEmpty()) {
                ApprovalOptionsModel approvalOptionsModel = approvalDetailModel.categories.get(0);
                List<ApprovalOptionsModel> options = approvalOptionsModel.getChildren();
                if (this.hasMultiProjectEntries(options)) {
                    return true;
                }
            }
        }
        return false;
    }

    private Boolean hasMultiProjectEntries(List<ApprovalOptionsModel> modelList) {
        for (int i = 0; i < modelList.size(); i++) {
            ApprovalOptionsModel options = modelList.get(i);
            if ("reportWorkList".equals(options.getType())) {
                // The option value is converted to JSON and parsed back into WorkTimeEntity
                // objects, so any value shape that Gson can map is accepted.
                Gson gson = new Gson();
                ArrayList<WorkTimeEntity> list = gson.fromJson(
                        gson.toJson(options.getValue()), new TypeToken<ArrayList<WorkTimeEntity>>() {}.getType());
                // Only the first entry's project count is checked. For example, entries with 1 and
                // then 3 projects give false.
                if (list != null && !list.isEmpty() && list.get(0).getWorkProjects().size() > 1) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onDetailShown() {
        if (detailModel == null) return;

        // A measured height of 0 means the container has not been laid out yet, so an estimated
        // height is used in its place.
        if (formContainer.getMeasuredHeight() == 0) {
            reportForm.setCalculateMinHeight(calculateFormHeight());
        } else {
            // Type 1 also shows footerView, so its height is added.
            reportForm.setCalculateMinHeight(formContainer.getMeasuredHeight() + (detailMode == DETAIL_TYPE_SUBMIT ? footerView.getMeasuredHeight() : 0));
        }

        // The form fills its parent in both directions.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        reportForm.setLayoutParams(param);

        // When there are no categories, the form is created with null.
        if (!CollectionUtils.isEmpty(detailModel.categories))
            reportForm.onCreate(detailModel.categories.get(0), false);
        else
            reportForm.onCreate(null, false);
        reportForm.setAssociateData(detailModel.relate);

        if (!detailModel.hasAssociate()) {
            reportForm.hideAssociate();
        } else {
            reportForm.setAssociateEditable(false);
        }
        // A view can have only one parent. onDetailShown runs again after every edit event, so the form
        // is detached before it is re-added.
        if (reportForm.getParent() != null) {
            ((ViewGroup) reportForm.getParent()).removeView(reportForm);
        }
        if (hasViewableField()) {
            formContainer.addView(reportForm, 0);
        } else {
            // When no field is viewable, this view is shown instead of the form.
            findViewById(R.id.customer_contacts).setVisibility(View.VISIBLE);
        }

        // The path is built as "approvalType/approvalId/markNotice", and this request is sent
        // again each time an edit triggers onDetailShown.
        PelvaraRestClient.post(String.format("%s/%s/markNotice", approvalType, approvalId))
                .body("{}")
                .execute(new WbgResponseCallback());
        checkExpenseHint();
    }

    @Override
    protected void initExtras() {
        Intent data = getIntent();

        // Without this extra, detailMode keeps its previous value.
        if (data.hasExtra("_intent_detail_type")) {
            // The default of DETAIL_TYPE_SUBMIT is used only when the extra is present but cannot
            // be read as an int.
            detailMode = data.getIntExtra("_intent_detail_type", DETAIL_TYPE_SUBMIT);
        }

        if (DETAIL_TYPE_SUBMIT == detailMode) {
            Object object = App.getData(WorkReportApprovalActivity.class);
            // If App holds no ApprovalDetailModel, detailModel keeps whatever value it already
            // had.
            if (object instanceof ApprovalDetailModel) {
                detailModel = (ApprovalDetailModel) object;
            }
        }

        if (data.hasExtra("id")) {
            approvalId = data.getStringExtra("id");
        }
        // Reading approvalType depends on the detail-type extra, not on a "type" extra, so it can
        // be set to null when "type" is missing.
        if (data.hasExtra("_intent_detail_type")) {
            approvalType = data.getStringExtra("type");
        }

        // This runs last, so deep-link values replace any id and type read above.
        if (data.getBooleanExtra("is_deep_link_flag", false)) {
            approvalType = data.getStringExtra("type");
            approvalId = data.getStringExtra("id");
        }
    }

    private int calculateFormHeight() {
        // Each of the three heights falls back to a dimension resource when its view is missing or
        // not yet measured.
        View view = findViewById(R.id.tv_hint);
        int contentMinimum = view == null ? 0 : view.getMeasuredHeight();
        if (contentMinimum == 0) {
            contentMinimum = getResources().getDimensionPixelOffset(R.dimen.toolbar_minsize);
        }

        view = findViewById(R.id.contact_hint);
        int detailMinimum = view == null ? 0 : view.getMeasuredHeight();
        if (detailMinimum == 0) {
            detailMinimum = getResources().getDimensionPixelOffset(R.dimen.approval_header_minimum);
        }

        view = findViewById(R.id.tv_audio_mode);
        int buttonMinimum = view == null ? 0 : view.getMeasuredHeight();
        if (buttonMinimum == 0) {
            buttonMinimum = getResources().getDimensionPixelOffset(R.dimen.approval_footer_minimum);
        }

        int minimum = (int) (Utils.getScreenHeight(this) - Utils.getStatusBarHeight(this));
        // For example, with a screen of 1920, a status bar of 60 and heights of 112, 200 and 150,
        // the result is 1920 - 60 - 112 - 200 - 150 = 1398.
        return minimum - contentMinimum - detailMinimum - buttonMinimum;
    }

    /**
     * This assumes detailModel is not null.
     */
    public boolean needFetch() {
        return detailModel.currentUserIsOwner() && detailModel.canReSubmit();
    }

    /**
     * Returns false when categories is null or empty, when the first category is null, or when it
     * has no children. Otherwise it returns true as soon as any child is viewable.
     */
    private boolean hasViewableField() {
        if (null != detailModel.categories && !detailModel.categories.isEmpty() && null != detailModel.categories.get(0)
                && ArrayUtils.isNotEmpty(detailModel.categories.get(0).children)) {
            for (ApprovalOptionsModel approvalOptionsModel : detailModel.categories.get(0).children) {
                if (approvalOptionsModel.viewable) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses the same guards as hasViewableField but tests the editable flag instead, and it
     * controls whether the adjust-subform menu item can appear.
     */
    private boolean hasEditableField() {
        if (null != detailModel.categories && !detailModel.categories.isEmpty() && null != detailModel.categories.get(0)
                && ArrayUtils.isNotEmpty(detailModel.categories.get(0).children)) {
            for (ApprovalOptionsModel approvalOptionsModel : detailModel.categories.get(0).children) {
                if (approvalOptionsModel.editable) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * When the check fails, a toast is shown and nothing is submitted.
     */
    final void checkAndSubmit() {
        if (reportForm.checkBusinessData()) {
            submit();
        } else {
            App.showToast("子表单财务核报金额与分摊信息页签总金额不一致");
        }
    }

    private void checkExpenseHint() {
        if (!(CollectionUtils.isEmpty(detailModel.hints)) && detailModel.hints != null) {
            // Only the first hint is read, and an expense-control value of "2" turns
            // checkExpenseControl off.
            if (((HintModel) detailModel.hints.get(0)).getExpenseControl().equals("2")) {
                checkExpenseControl = false;
            }
        }
    }

}
