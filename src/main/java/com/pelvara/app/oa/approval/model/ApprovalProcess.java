/*
 * Holds one flow node's approvers as either a single id or an id list, each with matching user
 * info, plus the sign mode and auth flag.
 */
package com.pelvara.app.oa.approval.model;

import com.lanritor.contact.UserMeta;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.List;

/**
 * 审批流中的一个节点, 可以是多个人(multiIds), 也可以是单个人(id)
 */
@JsonSerializable
public class ApprovalProcess implements Serializable {
    /**
     * Used for a single approver; multiIds and multiIdsInfo carry the multi-person case.
     */
    public long id;
    public List<Long> multiIds;
    //1 会签, 2 或签
    public int processType;
    //审批时是否需要身份验证
    public boolean authRequired;
    public UserMeta idInfo;
    public List<UserMeta> multiIdsInfo;
}
