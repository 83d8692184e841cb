package com.pelvara.app.oa.crm.model;

import com.lanritor.gson.JsonSerializable;

/**
 * Paid and receivable amount of one period; ContractStatisticModel2TypeAdapter maps it.
 */
@JsonSerializable
public class ContractStatisticModel2 {
    public long date;
    public int index;
    public double paidAmount;
    public double receivable;
}
