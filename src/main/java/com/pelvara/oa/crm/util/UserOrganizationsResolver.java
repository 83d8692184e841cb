package com.pelvara.oa.crm.util;

import android.content.Context;

import com.pelvara.oa.dao.Organization;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.manager.CustomerStatusManager;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.model.CrmModel.CustomerModel;
import com.pelvara.oa.model.CrmModel.DictItem;
import com.pelvara.oa.model.OrganizationModel;
import com.pelvara.oa.model.UserModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Helpers of the customer filters.
 */
public final class UserOrganizationsResolver {

    private UserOrganizationsResolver() {
    }

    /**
     * The users that picked people and departments stand for: a person (type 0) is himself, a
     * department (type 3 or 4) is every user of it and of its sub-departments. Each user is listed
     * once, in the order found.
     */
    public static List<User> resolve(Context context, List<ContactsModel> contacts) {
        List<User> users = new ArrayList<User>();
        Set<String> seen = new HashSet<String>();
        UserModel userModel = UserModel.getInstance(context);
        for (ContactsModel contact : contacts) {
            if (contact.getType() == 3 || contact.getType() == 4) {
                List<String> orgIds = new ArrayList<String>();
                orgIds.add(contact.getContactId());
                for (Organization org : OrganizationModel.getInstance(context)
                        .queryOrganizationRecursion(contact.getContactId(), 0)) {
                    orgIds.add(org.getOrganizationId());
                }
                for (String orgId : orgIds) {
                    for (ContactsModel member : userModel.queryUsersByOrgId(orgId)) {
                        addUser(users, seen, userModel, member);
                    }
                }
            } else {
                addUser(users, seen, userModel, contact);
            }
        }
        return users;
    }

    private static void addUser(List<User> users, Set<String> seen, UserModel userModel, ContactsModel contact) {
        String userId = contact.getContactId();
        if (userId == null || !seen.add(userId)) {
            return;
        }
        User user = userModel.queryUserByUserId(userId);
        users.add(user != null ? user : userModel.convertToUser(contact));
    }

    /**
     * Whether some customer has a status that the current status dictionary lacks; such lists are
     * shown with the old status dictionary, which has an entry for the others.
     */
    public static boolean usesOldStatus(List<CustomerModel> customers) {
        if (customers == null || customers.isEmpty()) {
            return false;
        }
        List<DictItem> dicts = CustomerStatusManager.getInstance().getStatusDicts();
        Set<Integer> ids = new HashSet<Integer>();
        if (dicts != null) {
            for (DictItem item : dicts) {
                ids.add(item.getId());
            }
        }
        for (CustomerModel customer : customers) {
            if (!ids.contains(customer.getStatus())) {
                return true;
            }
        }
        return false;
    }
}
