package com.pelvara.app.oa.projects.contract.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

/**
 * Money totals of a contract list: amounts received and receivable, and the paid/pay and
 * receive totals.
 */
@JsonSerializable
public class ContractStat implements Serializable {

    public int count;
    public String received;
    public String receivables;
    public double payTotal;
    public double receiveTotal;
    public double paid;
    public double toPay;
    public double toReceive;
}
