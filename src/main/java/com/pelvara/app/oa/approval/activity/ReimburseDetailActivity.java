/*
 * Shows a reimbursement on a read-only MultiForm, layered on BaseDetailActivity. Launchers pick
 * submit mode, which passes the model through App's data store, or preview mode, which passes an
 * id and a type. Deep links arrive with a flag whose id and type override the others. initViews
 * creates the form, initExtras fills the base fields, and onDetailShown copies the first
 * category's relate control to each item before building the form in a ScrollView. The menu then
 * shows at most one action, chosen by mode and record state.
 */
package com.pelvara.app.oa.approval.activity;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.form.MultiForm;
import com.pelvara.app.oa.approval.model.ApprovalDetailModel;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.associate.model.RelateControlModel;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;

/**
 * 报销详情页
 */

public class ReimburseDetailActivity extends BaseDetailActivity {

    private MultiForm multiForm;

    /**
     * The model goes into App's data store keyed by this class, not into the intent; initExtras
     * reads it back only in submit mode.
     */
    public static void navReimburseDetailActivity(Context context, ApprovalDetailModel model) {
        Intent intent = new Intent(context, ReimburseDetailActivity.class);
        App.putData(ReimburseDetailActivity.class, model);
        intent.putExtra("id", model.id);
        intent.putExtra("_intent_detail_type", DETAIL_TYPE_SUBMIT);
        context.startActivity(intent);
    }

    public static void navReimburseDetailActivity(Context context, String id, String type) {
        Intent intent = new Intent(context, ReimburseDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra("_intent_detail_type", DETAIL_TYPE_PREVIEW);
        context.startActivity(intent);
    }

    /**
     * Preview intent without id or type; initExtras takes them from the intent when
     * is_deep_link_flag is true.
     */
    public static Intent intentForDeepLinkMethod(Context context) {
        Intent intent = new Intent(context, ReimburseDetailActivity.class);
        intent.putExtra("_intent_detail_type", DETAIL_TYPE_PREVIEW);
        return intent;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // One instance serves as the base class's form and as the local multiForm.
        form = multiForm = new MultiForm(this);
    }

    @Override
    protected void initExtras() {
        final Intent intent = getIntent();
        if (intent.hasExtra("_intent_detail_type")) {
            detailMode = intent.getIntExtra("_intent_detail_type", DETAIL_TYPE_SUBMIT);
        }
        if (DETAIL_TYPE_SUBMIT == detailMode) {
            Object object = App.getData(ReimburseDetailActivity.class);
            if (object instanceof ApprovalDetailModel) {
                detailModel = (ApprovalDetailModel) object;
            }
        }
        if (intent.hasExtra("id")) {
            approvalId = intent.getStringExtra("id");
        }
        if (intent.hasExtra("_intent_detail_type")) {
            approvalType = intent.getStringExtra("type");
        }
        // For deep links the type and id are read last, replacing the values set above.
        if (intent.getBooleanExtra("is_deep_link_flag", false)) {
            approvalType = intent.getStringExtra("type");
            approvalId = intent.getStringExtra("id");
        }
    }

    @Override
    protected void onDetailShown() {
        if (detailModel == null) {
            return;
        }
        // The first category's relate control is set on each grandchild item. Each child's
        // children list is iterated without a null check.
        if (!CollectionUtils.isEmpty(detailModel.categories)) {
            ApprovalOptionsModel model = detailModel.categories.get(0);
            RelateControlModel controlModel = model.getRelateControl();
            for (ApprovalOptionsModel child : model.getChildren()) {
                for (ApprovalOptionsModel item : child.getChildren()) {
                    item.setRelateControl(controlModel);
                }
            }
        }
        // Only submit mode adds the footer's measured height to the form's minimum height.
        int bottomHeight = 0;
        if (detailMode == DETAIL_TYPE_SUBMIT) {
            bottomHeight = footerView.getMeasuredHeight();
        }
        multiForm.setCalculateMinHeight(formContainer.getMeasuredHeight() + bottomHeight);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        multiForm.setLayoutParams(params);
        if (!CollectionUtils.isEmpty(detailModel.categories)) {
            multiForm.onCreate(detailModel.categories.get(0), false);
        } else {
            multiForm.onCreate(null, false);
        }
        // A view can have only one parent, so the form is detached before it is wrapped in the new
        // ScrollView.
        if (multiForm.getParent() != null) {
            ((ViewGroup)multiForm.getParent()).removeView(multiForm);
        }
        ScrollView view = new ScrollView(this);
        view.setOverScrollMode(View.OVER_SCROLL_NEVER);
        view.addView(multiForm);
        formContainer.addView(view, 0);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false shows no menu until the model is loaded.
        if (detailModel == null) {
            return false;
        }
        // The first matching branch makes one item visible. Hasten needs preview mode, a record in
        // process owned by the current user, and an owner who is not the current approval
        // operator. Edit needs preview mode, ownership and canReSubmit.
        if (detailMode == DETAIL_TYPE_SUBMIT) {
            menu.findItem(R.id.submit).setVisible(true);
        } else if (detailMode == DETAIL_TYPE_PREVIEW && detailModel.isProcessing() &&
                detailModel.currentUserIsOwner() && !detailModel.isCurrentApprovalOperator(detailModel.owner)) {
            menu.findItem(R.id.hasten).setVisible(true);
        } else if (detailMode == DETAIL_TYPE_PREVIEW &&
                detailModel.currentUserIsOwner() && detailModel.canReSubmit()) {
            menu.findItem(R.id.edit).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }
}
