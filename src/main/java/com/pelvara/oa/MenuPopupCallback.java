/*
 * Handles an index picked in ContactBookDefaultActivity's menu popup. It dismisses the popup
 * first, then index 0 opens InviteMembersActivity, 1 opens DepartmentInfoActivity with flag_type
 * 0, and 2 opens DepartmentNavigationFragmentActivity for the company. Any other index only
 * dismisses the popup.
 */
package com.pelvara.oa;

import android.content.Intent;

import com.pelvara.oa.dao.Organization;
import com.pelvara.oa.views.MenuPopupBase;

/**
 * The administrator's menu of ContactBookDefaultActivity: 0 invites colleagues, 1 creates a
 * department, 2 opens the company's structure to manage it.
 */
class MenuPopupCallback implements MenuPopupBase.OnMenuItemClickListener {
    private final ContactBookDefaultActivity activity;

    MenuPopupCallback(ContactBookDefaultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMenuItemClick(int index) {
        // menuPopup may be null here, and then there is nothing to dismiss.
        if (activity.menuPopup != null) {
            activity.menuPopup.dismiss();
        }
        switch (index) {
            case 0:
                activity.startActivity(new Intent(activity, InviteMembersActivity.class));
                break;
            case 1: {
                Intent intent = new Intent(activity, DepartmentInfoActivity.class);
                intent.putExtra("flag_type", 0);
                activity.startActivity(intent);
                break;
            }
            case 2: {
                // When ContactRows.company returns null, nothing is opened.
                Organization company = ContactRows.company(activity);
                if (company != null) {
                    DepartmentNavigationFragmentActivity.start(activity, company);
                }
                break;
            }
            default:
                break;
        }
    }
}
