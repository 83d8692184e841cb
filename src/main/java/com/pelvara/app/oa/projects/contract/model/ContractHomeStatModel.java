package com.pelvara.app.oa.projects.contract.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

/**
 * Counts shown on the contract home page.
 */
@JsonSerializable
public class ContractHomeStatModel implements Serializable {

    public int contractCount;
    public int payRecordCount;
    public int invoiceCount;
}
