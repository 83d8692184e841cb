/*
 * Groups two ContractTotalModel summaries, one held as pay and one as receivables, in a
 * Serializable holder with plain getters and setters and no logic of its own.
 */
package com.pelvara.app.oa.projects.contract.model;

import java.io.Serializable;

public class ContractTotal implements Serializable {

    private ContractTotalModel pay;

    private ContractTotalModel receivables;

    public ContractTotalModel getPay() {
        return pay;
    }

    public ContractTotalModel getReceivables() {
        return receivables;
    }

    public void setPay(ContractTotalModel pay) {
        this.pay = pay;
    }

    public void setReceivables(ContractTotalModel receivables) {
        this.receivables = receivables;
    }
}
