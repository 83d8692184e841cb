/*
 * Carries two ints, an order type and an order direction, copied into public fields by the
 * constructor.
 */
package com.pelvara.app.oa.crm.event;

public class OnCustomerSortChangedEvent {
    public OnCustomerSortChangedEvent(int orderType, int orderDirection) {
        mOrderType = orderType;
        mOrderDirection = orderDirection;
    }

    public int mOrderType;
    public int mOrderDirection;
}
