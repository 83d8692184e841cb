/*
 * Serializable person entry for an approval step: an id, the assignee's UserMeta details, and an
 * int type code that nothing here interprets.
 */
package com.pelvara.app.oa.projects.contract.model.approval;

import com.lanritor.contact.UserMeta;

import java.io.Serializable;

public class ApprovalPeopleModel implements Serializable {
    private UserMeta assigneeInfo;
    private String id;
    private int type;

    public UserMeta getAssigneeInfo() {
        return assigneeInfo;
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }
}
