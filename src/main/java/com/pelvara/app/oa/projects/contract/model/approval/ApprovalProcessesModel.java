/*
 * Serializable single step of an approval process: who is assigned, the conditions attached, a
 * list of string ids, and the step type held as a string. There are getters only.
 */
package com.pelvara.app.oa.projects.contract.model.approval;

import java.io.Serializable;
import java.util.List;

public class ApprovalProcessesModel implements Serializable {
    /**
     * Shares ApprovalPeopleModel with ApprovalModel's approver list, so the same person shape
     * appears in both places.
     */
    private List<ApprovalPeopleModel> assigneeList;
    private List<ApprovalConditionsModel> conditions;
    private List<String> partialEmptyMRIds;
    private String type;

    public List<ApprovalPeopleModel> getAssigneeList() {
        return assigneeList;
    }

    public List<ApprovalConditionsModel> getConditions() {
        return conditions;
    }

    public List<String> getPartialEmptyMRIds() {
        return partialEmptyMRIds;
    }

    public String getType() {
        return type;
    }
}
