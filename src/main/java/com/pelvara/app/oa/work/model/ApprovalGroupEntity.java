/*
 * Serializable pair of an approval id and a name, set only by the constructor and read back
 * through getters, with no setters.
 */
package com.pelvara.app.oa.work.model;

import java.io.Serializable;

public class ApprovalGroupEntity implements Serializable {
    private String approvalId;
    private String name;
    public ApprovalGroupEntity(String approvalId, String name) {
        this.approvalId = approvalId;
        this.name = name;
    }

    public String getApprovalId() {
        return approvalId;
    }

    public String getName() {
        return name;
    }
}
