package com.pelvara.app.oa.crm.model;

/**
 * One period of a contract curve: count1 is the paid amount, count2 the total or receivable amount.
 */
public class ContractStatisticModel {
    public int index;
    public double count1;
    public double count2;
}
