package com.pelvara.app.oa.projects.event;

import com.pelvara.app.oa.projects.contract.model.SupplierCustomer;

import java.util.List;

/**
 * Carries the suppliers or customers picked for a contract filter.
 */
public class OnSelectContractSupplierEvent {

    public List<SupplierCustomer> selectedItems;
    public int type;

    public OnSelectContractSupplierEvent(List<SupplierCustomer> selectedItems, int type) {
        this.selectedItems = selectedItems;
        this.type = type;
    }
}
