package com.pelvara.app.oa.crm.model;

import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.JsonSerializable;

import java.util.List;

/**
 * 回款计划 or 回款记录 of a contract; ContractPlanTypeAdapter maps it field by field.
 */
@JsonSerializable
public class ContractPlan extends CrmModel {

    private static final long serialVersionUID = 1L;

    public long id;
    public long contractId;
    public String contractName;
    public long owner;
    public UserMeta ownerInfo;
    public double paidAmount;   // 回款金额
    public int stage;           // 期数
    public double receivable;   // 应收金额
    public long paidDate;       // 回款日期
    public String description;
    public String attachments;
    public List<CommonFileModel> newAttachments;
    public int payType;         // 付款方式
    public int isInvoice;       // 是否开票
    public String customerName;
    public List<String> operations;
}
