/*
 * Keeps every customer of one list and rebuilds the shown rows on each change of models, filter or
 * sort. refresh keeps the customers that pass matches, orders them when a sort is set, and hands
 * the result and the sort to the view. setListView does not refresh, so a view set later stays
 * empty until the next setModels, applyFilter or applySort.
 */
package com.pelvara.oa.crm.controller;

import android.text.TextUtils;

import com.pelvara.oa.crm.SearchCustomerCondition;
import com.pelvara.oa.crm.view.CustomerListView;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.CrmModel.CustomerModel;
import com.pelvara.oa.model.CrmModel.DictItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps the customers of one list and shows them in its CustomerListView, filtered by the current
 * SearchCustomerCondition and ordered by the current CustomerSortOption.
 */
public class CustomerListController {
    private CustomerListView listView;
    /**
     * Holds the unfiltered customers. The filter and the sort never change this list.
     */
    private final List<CustomerModel> models = new ArrayList<>();
    private SearchCustomerCondition condition;
    private CustomerSortOption sort;

    public void setListView(CustomerListView listView) {
        this.listView = listView;
    }

    /** Replaces the customers (null empties the list) and shows them. */
    public void setModels(List<CustomerModel> customers) {
        models.clear();
        if (customers != null) {
            models.addAll(customers);
        }
        refresh();
    }

    /**
     * Returns the live unfiltered list, not a copy.
     */
    public List<CustomerModel> getModels() {
        return models;
    }

    /** A null or empty condition shows every customer. */
    public void applyFilter(SearchCustomerCondition condition) {
        this.condition = condition;
        refresh();
    }

    public void applySort(CustomerSortOption sort) {
        this.sort = sort;
        refresh();
    }

    private void refresh() {
        if (listView == null) {
            // With no view, the condition or sort is still stored and is used at the next refresh
            // after a view is set.
            return;
        }
        List<CustomerModel> shown = new ArrayList<>();
        for (CustomerModel model : models) {
            if (matches(model)) {
                shown.add(model);
            }
        }
        if (sort != null) {
            // The option's own comparator wins. Otherwise the order comes from sortType.
            Collections.sort(shown, sort.comparator != null ? sort.comparator : comparatorOf(sort.sortType));
        }
        listView.setCustomers(shown);
        // The sort is passed on so the view can choose which date the rows show.
        listView.refresh(sort);
    }

    private boolean matches(CustomerModel model) {
        if (condition == null) {
            return true;
        }
        String name = condition.getCustomerName();
        // This is a case-sensitive substring test, and a customer without a name fails it.
        if (!TextUtils.isEmpty(name) && (model.getName() == null || !model.getName().contains(name))) {
            return false;
        }
        // Each dictionary filter must hold. An empty selection lets every value pass.
        if (!containsId(condition.getStatuses(), model.getStatus())
                || !containsId(condition.getLevels(), model.getLevel())
                || !containsId(condition.getSources(), model.getSource())
                || !containsId(condition.getCategories(), model.getCategory())) {
            return false;
        }
        List<User> users = condition.getUsers();
        // The selected users filter by owner only when contacts are also selected. Then a customer
        // passes if its owner id, as a string, is one of the users' ids. With contacts but no
        // users, no customer passes.
        if (!condition.getContacts().isEmpty()) {
            Set<String> ownerIds = new HashSet<>();
            for (User user : users) {
                ownerIds.add(user.getUserId());
            }
            return ownerIds.contains(Integer.toString(model.getOwner()));
        }
        return true;
    }

    /** An empty list of items lets every id pass. */
    private static boolean containsId(List<DictItem> items, int id) {
        if (items.isEmpty()) {
            return true;
        }
        for (DictItem item : items) {
            if (item.getId() == id) {
                return true;
            }
        }
        return false;
    }

    /** 1 newest update first, 2 oldest update first, 3 newest first, 4 latest follow-up first. */
    static Comparator<CustomerModel> comparatorOf(final int sortType) {
        return new Comparator<CustomerModel>() {
            @Override
            public int compare(CustomerModel a, CustomerModel b) {
                switch (sortType) {
                    case 2:
                        return compareLong(a.updatedAt, b.updatedAt);
                    case 3:
                        return compareLong(b.createdAt, a.createdAt);
                    case 4:
                        return compareLong(b.followupAt, a.followupAt);
                    default:
                        return compareLong(b.updatedAt, a.updatedAt);
                }
            }
        };
    }

    private static int compareLong(long x, long y) {
        // This avoids subtraction, so large timestamps cannot overflow the int result.
        return x < y ? -1 : (x == y ? 0 : 1);
    }
}
