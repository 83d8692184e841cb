package com.pelvara.app.oa.projects.contract.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

/**
 * A payment term before and after one change of a contract.
 */
@JsonSerializable
public class ContractSpecDiffModel implements Serializable {

    public ContractSpec oldSpec;
    public ContractSpec newSpec;
}
