/*
 * Serializable contract record whose public fields are populated by Gson, including where
 * ApprovalHistoryDiffModelTypeAdapter reads the old and new contracts of a diff. The getters turn
 * the status code, the review list and the invoice statistics into display strings, each with a
 * fallback for missing data.
 */
package com.pelvara.app.oa.projects.contract.model;

import android.text.TextUtils;

import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonSerializable
public class ContractModel implements Serializable {
    /**
     * The fixed value keeps Java-serialized instances readable as fields are added. Changing it
     * makes previously serialized objects fail to deserialize.
     */
    public static final long serialVersionUID = -639212550107955765L;

    public String id;
    public long projectId;
    public long tenantId;
    public String name;
    public String number;
    public int permission;
    public String remark;
    public List<String> attachments;
    public List<CommonFileModel> newAttachments;
    public List<CommonFileModel> images;
    public List<CommonFileModel> files;
    public long createdAt;
    public long updatedAt;
    public long createdById;
    public long updatedById;
    public UserMeta createdByIdInfo;
    public int status;
    public ContractTypeModel contractType;
    public String amount;
    public boolean draft;
    public long customDate;
    public String customSigner;
    /**
     * Starts as an empty list on construction, so code creating a ContractModel directly can add
     * fields without a null check.
     */
    public List<ContractFieldModel.CustomFieldsBean> customFields = new ArrayList<>();

    public int type;

    //公共字段
    public List<Long> process;//审批信息
    public SupplierCustomer supplier;//供应商或客户
    public UserMeta signPsnInfo;//签约人
    public long signPsn;//签约人
    public long principalById;
    public UserMeta principalByIdInfo;//委托人
    public long signDate;//签订日期
    public long dueDate;//到期日
    /**
     * Only element 0 is read by getCurrApprovalStatus, so it is treated as the current review.
     */
    public List<ContractApprovalHistory> reviews;
    public String projectName;


    //收/付
    public String supplierId;


    public ContractStat invoice;
    public ContractStat payReceive;


    //修改记录
    public List<ContractSpec> spec;//合同规格列表
    public boolean oldContract;
    public boolean newContract;

    /**
     * A null or empty list gives "". Otherwise the result is the first review's getResult, which
     * may be null for an unmapped code.
     */
    public String getCurrApprovalStatus() {
        if (reviews != null && reviews.size() > 0) {
            return reviews.get(0).getResult();
        }
        return "";
    }

    /**
     * Falls back to "0.00" when invoice is null or its receivables is null or empty. Any other
     * string is returned unformatted.
     */
    public String getInvoiceReceivables(){
        if (invoice == null){
            return "0.00";
        }
        if (TextUtils.isEmpty(invoice.receivables)){
            return "0.00";
        }
        return invoice.receivables;
    }

    /**
     * Any status without a case, such as 0 or 7, returns the empty string.
     */
    public String getStatusText() {
        String statusText = "";
        switch (status) {
            case -1:
                statusText = "删除";
                break;
            case 1:
                statusText = "未提交";
                break;
            case 2:
                statusText = "审批中";
                break;
            case 3:
                statusText = "已通过";
                break;
            case 4:
                statusText = "已完成";
                break;
            case 5:
                statusText = "被驳回";
                break;
            case 6:
                statusText = "作废";
                break;

            case 8:
                statusText = "申请修改后";
                break;
        }
        return statusText;
    }
}
