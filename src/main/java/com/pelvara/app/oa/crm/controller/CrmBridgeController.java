/*
 * Opens CRM detail screens from string ids. Approval, follow-up record, contact and order screens
 * open directly. Customer and opportunity ids are first resolved through the server, with a
 * loading dialog shown until the reply arrives. The activity is used for every intent, toast and
 * dialog, and loadingDialog holds the dialog from the most recent showLoading.
 */
package com.pelvara.app.oa.crm.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.activity.ContractDetailActivity;
import com.pelvara.app.oa.crm.activity.CrmApprovalDetailActivity;
import com.pelvara.app.oa.crm.activity.CrmContactActivity;
import com.pelvara.app.oa.crm.activity.CustomerDetailActivity;
import com.pelvara.app.oa.crm.activity.FollowRecordDetailActivity;
import com.pelvara.app.oa.crm.activity.OpportunityDetailActivity;
import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.Opportunity;
import com.pelvara.design.dialog.SmallLoadingDialog;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;

public class CrmBridgeController {
    private Activity activity;
    /**
     * Kept after dismissal, so isLoadingShowing checks isShowing and not only null.
     */
    private SmallLoadingDialog loadingDialog;

    public CrmBridgeController(Activity activity) {
        this.activity = activity;
    }


    /**
     * Closes the dialog only when one is on screen, so both callback paths can call it
     * unconditionally.
     */
    private void dismissLoading() {
        if (isLoadingShowing()) {
            loadingDialog.dismiss();
        }
    }

    private boolean isLoadingShowing() {
        // A dialog still on screen counts as showing even on a finishing activity, so
        // dismissLoading still closes it.
        return loadingDialog != null && loadingDialog.isShowing();
    }

    private void showLoading() {
        // The soft keyboard is hidden even when no new dialog is shown.
        Utils.hideSoftInput(activity);
        // At most one dialog exists at a time, and none is attached to an activity that is
        // finishing.
        if (isLoadingShowing() || activity.isFinishing()) {
            return;
        }
        loadingDialog = new SmallLoadingDialog(activity);
        loadingDialog.show();
    }

    private void navToCustomer(CustomerModel model) {
        if (model == null) {
            return;
        }
        CustomerDetailActivity.navToCustomerDetail(activity, model.getId());
    }

    private void navToOpportunity(Opportunity opportunity) {
        if (opportunity == null) {
            return;
        }
        // Along with the opportunity id, customerType 0 and a CustomerModel carrying only the
        // opportunity's customer id and name are passed; the model travels as a Serializable in
        // the bundle under the customer key.
        Intent intent = new Intent(activity, OpportunityDetailActivity.class);
        intent.putExtra("customerType", 0);
        intent.putExtra("opportunityId", opportunity.item.getId());
        Bundle bundle = new Bundle();
        CustomerModel model = new CustomerModel();
        model.setId(opportunity.item.getCustomerId());
        model.setName(opportunity.item.customerName);
        bundle.putSerializable("customer", model);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * The string id is converted with StringUtils.toLong before the intent is built, as in the
     * next two methods.
     */
    public void openApprovalDetail(String id) {
        activity.startActivity(CrmApprovalDetailActivity.buildIntent(activity,
                StringUtils.toLong(id)));
    }

    public void openFollowRecordDetail(String id) {
        activity.startActivity(FollowRecordDetailActivity.getIntent(activity, StringUtils.toLong(id)));
    }

    public void openContactDetail(String contactId) {
        activity.startActivity(CrmContactActivity.getIntent(activity, StringUtils.toLong(contactId)));
    }

    /**
     * An order is a CRM contract. The detail screen takes the model, with only its id set, through
     * App.putData keyed by its class.
     */
    public void openOrderDetail(String orderId) {
        ContractModel model = new ContractModel();
        model.id = StringUtils.toLong(orderId);
        App.putData(ContractDetailActivity.class, model);
        activity.startActivity(ContractDetailActivity.buildIntent(activity));
    }

    public void openCustomerById(String objectId) {
        // The dialog is shown before the lookup and dismissed first in both callbacks, before any
        // toast or navigation.
        showLoading();
        CustomerApiController.getCustomerByObjectId(activity, objectId, new CustomerApiController.CustomerApiCallback() {

            @Override
            public void onError(String message) {
                dismissLoading();
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResult(Object... data) {
                dismissLoading();
                CustomerModel model = (CustomerModel) data[0];
                // The customer opens only when its operations list contains CUSTOMER_ACCESS; a
                // null model or a null operations list gives the no-permission toast instead.
                if (model != null && model.getOperations() != null && model.getOperations().contains("CUSTOMER_ACCESS")) {
                    navToCustomer(model);
                } else {
                    Toast.makeText(activity, R.string.crm_no_permission_view_customer, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void openOpportunityById(String opportunityId) {
        showLoading();
        OpportunityApiController.getPortalByObjectId(activity, opportunityId, new OpportunityApiController.OpportunityApiCallback() {
            @Override
            public void onFailed(String message) {
                dismissLoading();
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object data) {
                // No operations check is made for opportunities; a null opportunity is ignored by
                // navToOpportunity after the dialog closes.
                dismissLoading();
                Opportunity opportunity = (Opportunity) data;
                navToOpportunity(opportunity);
            }
        });
    }
}
