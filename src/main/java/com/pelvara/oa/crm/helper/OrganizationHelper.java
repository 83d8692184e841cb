package com.pelvara.oa.crm.helper;

import android.content.Context;
import android.text.TextUtils;

import com.pelvara.oa.dao.Organization;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.OrganizationModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Organization look-ups of the CRM screens.
 */
public final class OrganizationHelper {

    private OrganizationHelper() {
    }

    /**
     * The departments of the user (all his department ids, comma separated) that he manages; a
     * department not in the local store is skipped. The list may be added to.
     */
    public static List<Organization> queryManagedOrganizations(Context context, User manager) {
        List<Organization> organizations = new ArrayList<Organization>();
        String ids = manager.getAllDepartmentIds();
        if (TextUtils.isEmpty(ids)) {
            ids = manager.getDepartmentId();
        }
        if (TextUtils.isEmpty(ids)) {
            return organizations;
        }
        for (String departmentId : ids.split(",")) {
            Organization organization = OrganizationModel.getInstance(context).queryOrganization(departmentId.trim());
            if (organization != null && TextUtils.equals(organization.getManagerId(), manager.getUserId())) {
                organizations.add(organization);
            }
        }
        return organizations;
    }
}
