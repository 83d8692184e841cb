/*
 * Plain request body that callers fill field by field; paging and sort values are held as strings,
 * and status, signPsn, supplierIds and principalIds each take a list of values.
 */
package com.pelvara.app.oa.projects.contract.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of project/contract/search/list: paging, view type, sort orders and the filter values.
 * Fields left null are not sent.
 */
public class ContractRequestFilterModel {

    public String offset;
    public String limit;
    public String viewType;
    public String amountSort;
    public String signTimeSort;
    public String name;
    public String amount;
    public String number;
    public String projectId;
    public List<String> signPsn;
    public String signTimeStart;
    public String signTimeFinish;
    public String type;
    public String customSigner;
    public String invoiceReceivables;
    public String invoiceReceived;
    public List<Integer> status;
    public ContractTypeModel contractType;
    public String payReceiveReceived;
    public String noPaymentAmount;
    public List<String> supplierIds;
    public List<String> principalIds;
    /**
     * Starts as an empty list, unlike the other lists, so custom field conditions can be added
     * without creating it first.
     */
    public List<CustomFieldsBean> customField = new ArrayList<>();
}
