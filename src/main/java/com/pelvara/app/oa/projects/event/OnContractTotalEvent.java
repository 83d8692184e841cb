package com.pelvara.app.oa.projects.event;

import com.pelvara.app.oa.projects.contract.model.ContractTotal;

/**
 * Carries the totals of the current contract search to the list screen.
 */
public class OnContractTotalEvent {

    private ContractTotal total;

    public OnContractTotalEvent(ContractTotal total) {
        this.total = total;
    }

    public ContractTotal getTotal() {
        return total;
    }
}
