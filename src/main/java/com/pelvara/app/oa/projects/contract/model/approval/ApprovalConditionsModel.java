/*
 * Read-only serializable value holding one approval condition's id, name, type and value as
 * strings plus a boolean flag; it has getters only, and no code here writes the fields.
 */
package com.pelvara.app.oa.projects.contract.model.approval;

import java.io.Serializable;

public class ApprovalConditionsModel implements Serializable {
    private String conditionId;
    private String conditionName;
    private String conditionType;
    private String conditionValue;
    private boolean conditionLogic;

    public String getConditionId() {
        return conditionId;
    }

    public String getConditionName() {
        return conditionName;
    }

    public String getConditionType() {
        return conditionType;
    }

    public String getConditionValue() {
        return conditionValue;
    }

    public boolean isConditionLogic() {
        return conditionLogic;
    }
}
