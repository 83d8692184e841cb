package com.pelvara.oa;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.pelvara.oa.dao.Organization;

/**
 * A department of ChooseParentOrgActivity: when picking several it is ticked or unticked (saved
 * with the save button); otherwise it is the parent department and goes back at once as
 * "selectedOrg" (result 1).
 */
class OrgItemClickListener implements AdapterView.OnItemClickListener {
    private final ChooseParentOrgActivity activity;

    OrgItemClickListener(ChooseParentOrgActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < 0 || position >= activity.orgs.size()) {
            return;
        }
        Organization org = activity.orgs.get(position);
        if (activity.checkable) {
            if (activity.selectedOrgs.contains(org)) {
                activity.selectedOrgs.remove(org);
            } else {
                activity.selectedOrgs.add(org);
            }
            ((android.widget.BaseAdapter) activity.listView.getAdapter()).notifyDataSetChanged();
            return;
        }
        Intent data = new Intent();
        data.putExtra("selectedOrg", org);
        activity.setResult(1, data);
        activity.finish();
    }
}
