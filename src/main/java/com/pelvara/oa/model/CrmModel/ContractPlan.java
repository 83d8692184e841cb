package com.pelvara.oa.model.CrmModel;

import com.pelvara.oa.dao.MyFile;

import java.util.List;

/**
 * Payment plan entry of a contract. It links to the contract by contractId and does not hold the
 * contract object.
 */
public class ContractPlan extends CrmModel {

    public long id;//主键ID

    public long owner;//owner

    public int isInvoice;//是否开票

    public long paidDate;//到期时间

    public long contractId;//合同ID

    public int payType;//付款方式

    public String description;//描述

    public double receivable;//应收比例

    public double paidAmount;//到期金额

    public int stage;//阶段

    public String attachments;

    public List<MyFile> newAttachments;//附件
}
