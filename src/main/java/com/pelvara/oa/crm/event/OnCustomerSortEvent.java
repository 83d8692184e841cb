/*
 * Pairs a list type code with a sort option; only a list whose mode equals the code applies it.
 */
package com.pelvara.oa.crm.event;

import com.pelvara.oa.crm.controller.CustomerSortOption;

/**
 * 对客户列表重新选择排序
 */
public class OnCustomerSortEvent {
    public int type;
    public CustomerSortOption sort;

    public OnCustomerSortEvent(int _t, CustomerSortOption _s) {
        type = _t;
        sort = _s;
    }
}
