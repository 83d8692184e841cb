/*
 * Each entry view in the picked-contacts strip carries its ContactsModel as its tag; a tap removes
 * that contact from the selection, then refreshes the confirm text and the visible department's
 * checkboxes.
 */
package com.pelvara.oa;

import android.support.v4.app.Fragment;
import android.view.View;

import com.pelvara.oa.fragment.ContactNavigationCheckableFragment;
import com.pelvara.oa.model.ContactsModel;

/**
 * A picked entry in DepartmentNavigationFragmentActivity's strip is unpicked; the department
 * shown redraws its checkboxes.
 */
class DepartmentSelectedItemClickListener implements View.OnClickListener {
    private final DepartmentNavigationFragmentActivity activity;

    DepartmentSelectedItemClickListener(DepartmentNavigationFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Views with no ContactsModel tag, including a null tag, are ignored.
        if (!(v.getTag() instanceof ContactsModel)) {
            return;
        }
        activity.removeSelectedView((ContactsModel) v.getTag());
        activity.updateConfirmText();
        if (activity.currentOrganization != null) {
            Fragment fragment = activity.getSupportFragmentManager()
                    .findFragmentByTag(activity.currentOrganization.getOrganizationId());
            // Only the checkable fragment shows checkboxes; a plain fragment under that tag is
            // left alone.
            if (fragment instanceof ContactNavigationCheckableFragment) {
                ((ContactNavigationCheckableFragment) fragment).refreshSelection();
            }
        }
    }
}
