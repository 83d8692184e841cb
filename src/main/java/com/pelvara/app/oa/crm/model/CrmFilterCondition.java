package com.pelvara.app.oa.crm.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter state of a CRM list: the filters, the sort and the search keyword (item).
 */
public class CrmFilterCondition {
    public List<Filter> filterList = new ArrayList<>();
    public String orderField;
    public String orderDirection;
    public String item;

    public CrmFilterCondition() {
    }

    public CrmFilterCondition(List<Filter> filterList, String orderField, String orderDirection) {
        this.filterList = filterList;
        this.orderField = orderField;
        this.orderDirection = orderDirection;
    }
}
