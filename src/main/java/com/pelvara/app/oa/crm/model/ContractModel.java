/*
 * Contract record with its amounts, dates, people, attachments, custom fields and allowed
 * operations. It also converts to and from AssociateData, whose meta string carries the whole
 * contract as JSON while id and title mirror the id and name.
 */
package com.pelvara.app.oa.crm.model;

import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.JsonSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * 合同
 */
@JsonSerializable
public class ContractModel extends CrmModel {

    private static final long serialVersionUID = -4566737393582235226L;

    public long id;
    public long createdAt; // 创建时间
    public long updatedAt; // 更新时间

    public String name;
    public String contractNum;
    public long customerId;
    public String customerName;
    public long opportunityId;
    public String opportunityName;
    public UserMeta customerOwnerIdInfo;
    public double paidAmount;
    public double unPaidAmount;
    public double totalAmount;
    public double discount;
    public long signedDate;
    public UserMeta signedPersonInfo;
    public String customerSignedPerson;
    public int payType;
    public long startDate;
    public long endDate;
    public String description;
    public String attachments;             // 附件
    public List<CommonFileModel> newAttachments; // 附件
    public int dealStatus;
    public List<CrmCustomFieldModel> crmCustomFieldModels;
    public int lockEdit;
    /**
     * Starts as an empty list, so a contract built with new has a non-null operations list.
     */
    public List<String> operations = new ArrayList<>();

    /**
     * Null data yields a blank contract; otherwise meta, if present, is parsed into a new
     * contract. Then id and name are always taken from data's id and title, so those two win over
     * any values inside meta.
     */
    public static ContractModel convertAssociate(AssociateData data) {
        ContractModel contractModel = new ContractModel();
        if (data == null) {
            return contractModel;
        }
        if (data.meta != null) {
            contractModel = Convert.fromJson(data.meta, ContractModel.class);
        }
        contractModel.id = StringUtils.toLong(data.id);
        contractModel.name = data.title;
        return contractModel;
    }

    /**
     * Inverse of the method above: an id of 42 becomes "42", the name becomes the title, and the
     * full contract is written to meta as JSON.
     */
    public static AssociateData convertAssociate(ContractModel contractModel) {
        AssociateData data = new AssociateData();
        data.id = String.valueOf(contractModel.id);
        data.title = contractModel.name;
        data.meta = Convert.toJson(contractModel);
        return data;
    }

    /**
     * A null input list gives an empty result; otherwise each contract is converted in order.
     */
    public static List<AssociateData> convertAssociate(List<ContractModel> contractModels) {
        List<AssociateData> result = new ArrayList<>();
        if (contractModels != null) {
            for (ContractModel contractModel : contractModels) {
                result.add(convertAssociate(contractModel));
            }
        }
        return result;
    }

    /**
     * Named differently from the list overload above because both would have the same erasure,
     * List, and Java rejects two such overloads.
     */
    public static List<ContractModel> convertAssociate2(List<AssociateData> datas) {
        List<ContractModel> results = new ArrayList<>();
        if (datas != null) {
            for (AssociateData data : datas) {
                results.add(convertAssociate(data));
            }
        }
        return results;
    }
}
