/*
 * Jumps DepartmentNavigationFragmentActivity to the user's own company, as found by
 * ContactRows.company, through the screen's onNavItemClick.
 */
package com.pelvara.oa;

import android.view.View;

import com.pelvara.oa.dao.Organization;

/**
 * The home icon of DepartmentNavigationFragmentActivity goes to the user's own company.
 */
class HomeIconClickListener implements View.OnClickListener {
    private final DepartmentNavigationFragmentActivity activity;

    HomeIconClickListener(DepartmentNavigationFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Organization company = ContactRows.company(activity);
        // Without a company the tap does nothing.
        if (company != null) {
            activity.onNavItemClick(company);
        }
    }
}
