/*
 * Pairs a list type code with a filter condition; a receiving list applies it only when the code
 * equals its mode.
 */
package com.pelvara.oa.crm.event;

import com.pelvara.oa.crm.SearchCustomerCondition;

/**
 * 对客户列表重新选择筛选条件
 */
public class OnCustomerFilteEvent {
    public int type;
    public SearchCustomerCondition condition;

    public OnCustomerFilteEvent(int _t, SearchCustomerCondition _c) {
        type = _t;
        condition = _c;
    }
}
