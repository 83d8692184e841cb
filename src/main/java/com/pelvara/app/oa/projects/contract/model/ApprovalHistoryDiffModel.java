package com.pelvara.app.oa.projects.contract.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.List;

/**
 * What one approval round changed in a contract: the contract before and after, and the
 * changed payment terms.
 */
@JsonSerializable
public class ApprovalHistoryDiffModel implements Serializable {

    public List<ContractSpecDiffModel> specDiffs;
    public ContractModel newContract;
    public ContractModel oldContract;
}
