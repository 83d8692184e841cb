/*
 * Serializable snapshot of one approval record. It carries the owner and organization as ids
 * alongside their UserMeta details, the process definitions, the approvers, and review nodes
 * grouped into all, current and plain lists. It has getters only, so the object is read as
 * delivered and never changed here.
 */
package com.pelvara.app.oa.projects.contract.model.approval;

import com.lanritor.contact.UserMeta;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ApprovalModel implements Serializable {
    /**
     * Three separate ReviewNodesModel lists are kept (all, current, plain); nothing here relates
     * or merges them, so each is read as received.
     */
    private List<ReviewNodesModel> allReviewNodes;
    private List<ApprovalPeopleModel> approver;
    /**
     * Held as a String, the same type as ReviewNodesModel's flowIndex, so any matching of the
     * current step against nodes compares strings.
     */
    private String currentFlowIndex;
    private List<ReviewNodesModel> currentReviewNodes;
    private String detailId;
    private String id;
    /**
     * Maps a string key to a list of strings; this class neither builds nor checks it and returns
     * it by direct reference.
     */
    private Map<String, List<String>> mrMap;
    private String organizationId;
    private UserMeta organizationIdInfo;
    private String owner;
    private UserMeta ownerInfo;
    private String processId;
    /**
     * Both processes and usingProcess are ApprovalProcessModel instances and are stored
     * independently.
     */
    private ApprovalProcessModel processes;
    private List<ReviewNodesModel> reviewNodes;
    private String title;
    private ApprovalProcessModel usingProcess;

    public List<ReviewNodesModel> getAllReviewNodes() {
        return allReviewNodes;
    }

    public List<ApprovalPeopleModel> getApprover() {
        return approver;
    }

    public String getCurrentFlowIndex() {
        return currentFlowIndex;
    }

    public List<ReviewNodesModel> getCurrentReviewNodes() {
        return currentReviewNodes;
    }

    public String getDetailId() {
        return detailId;
    }

    public String getId() {
        return id;
    }

    public Map<String, List<String>> getMrMap() {
        return mrMap;
    }

    public String getOrganizationId() {
        return organizationId;
    }

    public UserMeta getOrganizationIdInfo() {
        return organizationIdInfo;
    }

    public String getOwner() {
        return owner;
    }

    public UserMeta getOwnerInfo() {
        return ownerInfo;
    }

    public String getProcessId() {
        return processId;
    }

    public ApprovalProcessModel getProcesses() {
        return processes;
    }

    public List<ReviewNodesModel> getReviewNodes() {
        return reviewNodes;
    }

    public String getTitle() {
        return title;
    }

    public ApprovalProcessModel getUsingProcess() {
        return usingProcess;
    }
}
