/*
 * Reloads the fragment tagged with the current organization's id, so the lookup relies on each
 * fragment being tagged with its organization id.
 */
package com.pelvara.oa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.pelvara.oa.fragment.ContactNavigationFragment;

/**
 * "com.pelvara.oa.action.refreshdepartmentlist" on DepartmentNavigationFragmentActivity: the
 * department shown reloads.
 */
class DepartmentRefreshReceiver extends BroadcastReceiver {
    private final DepartmentNavigationFragmentActivity activity;

    DepartmentRefreshReceiver(DepartmentNavigationFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The null check also guards the id lookup below.
        if (activity.isFinishing() || activity.currentOrganization == null) {
            return;
        }
        Fragment fragment = activity.getSupportFragmentManager()
                .findFragmentByTag(activity.currentOrganization.getOrganizationId());
        // getView() is null before the fragment's view exists or after it is destroyed, and then
        // the reload is skipped.
        if (fragment instanceof ContactNavigationFragment && fragment.getView() != null) {
            ((ContactNavigationFragment) fragment).reload();
        }
    }
}
