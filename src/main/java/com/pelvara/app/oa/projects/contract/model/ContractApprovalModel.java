package com.pelvara.app.oa.projects.contract.model;

import com.lanritor.contact.UserMeta;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

/**
 * One contract, payment record or invoice waiting for approval, or approved.
 */
@JsonSerializable
public class ContractApprovalModel implements Serializable {

    public String id;
    public String title;
    public int type;
    public int modelType;
    public ContractTypeModel contractType;
    public String amount;
    public int status;
    public long ownerId;
    public UserMeta ownerIdInfo;
    public long createdAt;
}
