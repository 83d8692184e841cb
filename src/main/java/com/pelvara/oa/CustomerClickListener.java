/*
 * Routes taps for whichever screen built it. Each constructor sets only one of the two activity
 * fields, so a non-null reportActivity selects the report branch. On the customer screen, the
 * title button either starts editing or, after the fields are verified, creates or updates the
 * customer. Each dictionary field opens the picker under its own request code.
 */
package com.pelvara.oa;

import android.view.View;

import com.pelvara.uicomp.DialogClickListener;

/**
 * Taps on two screens.
 * CrmCustomerActivity: back (asks before leaving an edit), save or start editing, and the four
 * dictionary fields (status, source, category, level), each picked in CustomerDictsActivity.
 * ReportDetailActivity: the report's customer row opens that customer.
 */
class CustomerClickListener extends DialogClickListener {
    private CrmCustomerActivity customerActivity;
    private ReportDetailActivity reportActivity;

    CustomerClickListener(CrmCustomerActivity activity) {
        this.customerActivity = activity;
    }

    CustomerClickListener(ReportDetailActivity activity) {
        this.reportActivity = activity;
    }

    @Override
    public void logic(View v) {
        // A report with no associated customer makes the tap do nothing.
        if (reportActivity != null) {
            if (reportActivity.detailModel != null && reportActivity.detailModel.associateCustomer != null) {
                CustomerOpener.open(reportActivity, reportActivity.detailModel.associateCustomer.id,
                        reportActivity.detailModel.associateCustomer.name);
            }
            return;
        }
        CrmCustomerActivity activity = customerActivity;
        int id = v.getId();
        if (id == R.id.back_button) {
            activity.onBackPressed();
        } else if (id == R.id.title_right_title) {
            if (!activity.editing) {
                activity.enterEditMode();
            } else if (CrmCustomerActivity.verifyFields(activity)) {
                activity.updateCustomerModel();
                // An id of -1 marks a customer the server hasn't created yet. Its answer arrives
                // in CreateCustomerCallback, which sets the real id.
                if (activity.customer.getId() == -1L) {
                    CrmCustomerActivity.createCustomer(activity);
                } else {
                    activity.saveCustomer();
                }
            }
        } else if (id == R.id.customer_status) {
            // The request codes 4103 to 4106 are all different, so the result handler can tell
            // which of the four fields the picked values belong to.
            pick(activity, CustomerDictsActivity.DictType.Status, activity.statusView, 4103);
        } else if (id == R.id.customer_source) {
            pick(activity, CustomerDictsActivity.DictType.Source, activity.sourceView, 4104);
        } else if (id == R.id.customer_category) {
            pick(activity, CustomerDictsActivity.DictType.Category, activity.categoryView, 4105);
        } else if (id == R.id.customer_level) {
            pick(activity, CustomerDictsActivity.DictType.Level, activity.levelView, 4106);
        }
    }

    private static void pick(CrmCustomerActivity activity, CustomerDictsActivity.DictType type,
                             com.pelvara.oa.crm.view.CrmCustomSelectItemView view, int requestCode) {
        // The picker starts from the field's current picks, so the user edits them instead of
        // starting empty.
        activity.startActivityForResult(CustomerDictsActivity.newIntent(activity, type,
                CrmCustomerActivity.selectedItems(view), true), requestCode);
    }
}
