/*
 * Wraps the list of nodes an approval can be rejected back to.
 */
package com.pelvara.app.oa.approval.model;

import com.lanritor.gson.JsonSerializable;

import java.util.List;

/**
 * 可驳回到的节点列表
 */
@JsonSerializable
public class RejectApprovalHistory {
    public List<RejectItem> items;
}
