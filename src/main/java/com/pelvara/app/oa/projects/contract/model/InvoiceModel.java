/*
 * Plain Serializable invoice record with public fields and no behaviour; its JSON form is read and
 * written field by field by InvoiceModelTypeAdapter.
 */
package com.pelvara.app.oa.projects.contract.model;

import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.List;

@JsonSerializable
public class InvoiceModel implements Serializable {

    public UserMeta contractPrincipalInfo;

    public UserMeta createdByIdInfo;

    public ContractTypeModel contractTypeInfo;

    public long tenantId;
    public String id;
    public boolean newInvoice;
    public long createdById;
    public long createdAt;
    public long updatedById;
    public long updatedAt;
    /**
     * amount is kept as text, while the created and updated ids and times and invoiceDate are
     * longs that stay 0 when the JSON omits them.
     */
    public String amount;
    public int status;
    public String number;
    public String contractId;
    public String contractName;
    public int type;
    public String invoiceType;
    public String invoiceTypeId;
    public long invoiceDate;
    public String remark;
    public List<ContractApprovalHistory> reviews;

    //审批流程数据
    public List<Long> process;

    //旧版附件列表字段
    public List<String> attachments;
    //新版附件列表
    public List<CommonFileModel> newAttachments;
    /**
     * permission, like status and type, is an int narrowed from the long that the adapter reads.
     */
    public int permission;

    public String contractPrincipal;

}
