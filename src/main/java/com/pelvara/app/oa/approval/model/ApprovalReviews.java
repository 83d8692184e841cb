/*
 * Holds the selectable approval flows together with the ids of roles that have no members.
 */
package com.pelvara.app.oa.approval.model;

import com.lanritor.gson.JsonSerializable;

import java.util.List;

/**
 * 一个审批可选的审批流, 以及没有成员的角色 id
 */
@JsonSerializable
public class ApprovalReviews {
    public List<ApprovalFlow> items;
    public List<String> emptyMRIds;
}
