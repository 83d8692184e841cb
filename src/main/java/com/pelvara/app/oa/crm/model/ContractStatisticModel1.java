package com.pelvara.app.oa.crm.model;

import com.lanritor.gson.JsonSerializable;

/**
 * Contract amount of one period; ContractStatisticModel1TypeAdapter maps it.
 */
@JsonSerializable
public class ContractStatisticModel1 {
    public long date;
    public int index;
    public double totalAmount;
    public double paidAmount;
}
