package com.pelvara.oa.crm.controller;

import com.pelvara.oa.model.CrmModel.CustomerModel;

import java.io.Serializable;
import java.util.Comparator;

/**
 * One way of ordering the customer list. sortType decides which date the rows show (1 and 2 the
 * update time, 3 the creation time, 4 the last follow-up); title is the text of the sort tab.
 * A null comparator orders by sortType (see CustomerListController).
 */
public class CustomerSortOption implements Serializable {
    public final int sortType;
    public final String title;
    /** The CustomerModel field the list is ordered by, e.g. "updatedAt". */
    public final String field;
    /** "desc" or "asc". */
    public final String order;
    public final Comparator<CustomerModel> comparator;

    public CustomerSortOption(int sortType, String title, String field, String order,
                              Comparator<CustomerModel> comparator) {
        this.sortType = sortType;
        this.title = title;
        this.field = field;
        this.order = order;
        this.comparator = comparator;
    }
}
