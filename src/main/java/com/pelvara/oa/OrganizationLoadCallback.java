package com.pelvara.oa;

import android.view.View;

import com.pelvara.oa.dao.Organization;

/**
 * The back button of DepartmentNavigationFragmentActivity goes up one department; at the
 * department the screen opened with it leaves (a picker hands its selection back, as the
 * breadcrumb's root entry does).
 */
class OrganizationLoadCallback implements View.OnClickListener {
    private final DepartmentNavigationFragmentActivity activity;

    OrganizationLoadCallback(DepartmentNavigationFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Organization current = activity.currentOrganization;
        boolean atStart = current == null || activity.rootOrganization == null
                || current.getOrganizationId().equals(activity.rootOrganization.getOrganizationId());
        int size = activity.navOrganizations == null ? 0 : activity.navOrganizations.size();
        if (!atStart && size >= 2) {
            activity.onNavItemClick(activity.navOrganizations.get(size - 2));
        } else {
            Organization root = new Organization();
            root.setOrganizationId("0");
            activity.onNavItemClick(root);
        }
    }
}
