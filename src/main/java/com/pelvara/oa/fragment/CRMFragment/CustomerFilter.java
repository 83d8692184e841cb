package com.pelvara.oa.fragment.CRMFragment;

import com.pelvara.oa.crm.SearchCustomerCondition;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.CrmModel.CustomerModel;
import com.pelvara.oa.model.CrmModel.DictItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The customer filter of one mode of a CRM chart: it keeps the last condition given, so later
 * calls without one filter the same way. A customer passes when its name contains the search
 * name and its owner, status, level, source and category are among the chosen ones (an empty
 * choice lets all through).
 */
class CustomerFilter {
    private SearchCustomerCondition condition;

    List<CustomerModel> apply(List<CustomerModel> customers) {
        return apply(customers, condition);
    }

    List<CustomerModel> apply(List<CustomerModel> customers, SearchCustomerCondition newCondition) {
        condition = newCondition;
        List<CustomerModel> result = new ArrayList<>();
        if (customers == null) {
            return result;
        }
        for (CustomerModel customer : customers) {
            if (matches(customer)) {
                result.add(customer);
            }
        }
        return result;
    }

    private boolean matches(CustomerModel customer) {
        if (condition == null) {
            return true;
        }
        String name = condition.getCustomerName();
        if (name != null && name.length() > 0
                && (customer.getName() == null || !customer.getName().contains(name))) {
            return false;
        }
        if (!condition.getUsers().isEmpty()) {
            boolean owned = false;
            for (User user : condition.getUsers()) {
                if (String.valueOf(customer.getOwner()).equals(user.getUserId())) {
                    owned = true;
                    break;
                }
            }
            if (!owned) {
                return false;
            }
        }
        return in(condition.getStatuses(), customer.getStatus())
                && in(condition.getLevels(), customer.getLevel())
                && in(condition.getSources(), customer.getSource())
                && in(condition.getCategories(), customer.getCategory());
    }

    private static boolean in(List<DictItem> items, int id) {
        if (items == null || items.isEmpty()) {
            return true;
        }
        for (DictItem item : items) {
            if (item.getId() == id) {
                return true;
            }
        }
        return false;
    }
}
