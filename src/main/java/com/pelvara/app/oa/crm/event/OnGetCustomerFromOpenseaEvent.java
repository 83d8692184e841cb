/*
 * Carries a single boolean, shouldRefresh, which the constructor sets.
 */
package com.pelvara.app.oa.crm.event;

public class OnGetCustomerFromOpenseaEvent {
    public boolean shouldRefresh;

    public OnGetCustomerFromOpenseaEvent(boolean shouldRefresh) {
        this.shouldRefresh = shouldRefresh;
    }
}
