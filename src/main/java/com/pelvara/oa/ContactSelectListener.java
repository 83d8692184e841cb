package com.pelvara.oa;

import android.view.View;

import com.pelvara.oa.crm.adapter.CrmImportContactsAdapter;

/**
 * CrmImportContactsActivity: the selection of the phone contacts changed, so the confirm button
 * shows the new count. GroupBookActivity: its back button, which closes the member picker
 * without a pick.
 */
class ContactSelectListener implements CrmImportContactsAdapter.OnItemSelectListener, View.OnClickListener {
    private CrmImportContactsActivity importActivity;
    private GroupBookActivity groupActivity;

    ContactSelectListener(CrmImportContactsActivity activity) {
        this.importActivity = activity;
    }

    ContactSelectListener(GroupBookActivity activity) {
        this.groupActivity = activity;
    }

    @Override
    public void onItemSelect() {
        if (importActivity != null) {
            importActivity.ensureCoverLayout();
        }
    }

    @Override
    public void onClick(View v) {
        if (groupActivity != null) {
            groupActivity.finish();
            groupActivity.overridePendingTransition(R.anim.new_in_left, R.anim.new_out_right);
        }
    }
}
