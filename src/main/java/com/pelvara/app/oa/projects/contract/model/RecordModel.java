/*
 * Plain Serializable record with public fields and no behaviour, shaped like InvoiceModel but with
 * payPsn, payType, payTypeId, payDate, specId, contractSpec and name in place of the
 * invoice-specific fields.
 */
package com.pelvara.app.oa.projects.contract.model;

import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.List;

@JsonSerializable
public class RecordModel implements Serializable {

    public UserMeta payPsnInfo;

    public UserMeta createdByIdInfo;

    public ContractTypeModel contractTypeInfo;

    public ContractSpec contractSpec;

    public UserMeta contractPrincipalInfo;

    public long tenantId;
    public String id;
    public boolean newPayRecord;
    public String contractPrincipal;
    public String payTypeId;
    public long createdById;
    public long createdAt;
    public long updatedById;
    public long updatedAt;
    public String amount;
    public int status;
    public String name;
    public String contractId;
    public String contractName;
    public String specId;
    public int type;
    public String payType;
    /**
     * payPsn and payDate are primitive longs, so an unset value reads as 0 rather than null,
     * unlike the reference fields.
     */
    public long payPsn;
    public long payDate;
    public String remark;
    public List<ContractApprovalHistory> reviews;

    //审批流程数据
    public List<Long> process;

    //旧版附件列表字段
    public List<String> attachments;
    //新版附件列表
    public List<CommonFileModel> newAttachments;
    public int permission;

}
