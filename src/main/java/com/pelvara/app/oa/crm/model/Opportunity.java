/*
 * Bundles an opportunity record with its stage pipeline, allowed operations and field rules, and
 * answers win/lose questions by scanning the pipeline's stage items. Every lookup first needs
 * item, progressStage and its item list to be non-null; otherwise it returns an empty string, null
 * or false. The win and lose stages are the items whose type equals OPPORTUNITY_WIN or
 * OPPORTUNITY_LOSE.
 */
package com.pelvara.app.oa.crm.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Opportunity implements Serializable {

    /**
     * Stage item type codes compared against ProgressStageItem.type; ProgressStage.handleProgress
     * uses the same values.
     */
    public static final int OPPORTUNITY_LOSE = 1;// 输单
    public static final int OPPORTUNITY_WIN = 2;// 赢单

    public OpportunityModel item;
    public List<String> operations;
    public ProgressStage progressStage;
    public FieldRuleModel fieldRule;

    /**
     * Builds an instance whose four members are all non-null, so the lookup methods get past their
     * null checks.
     */
    public static Opportunity createEmpty() {
        Opportunity op = new Opportunity();
        op.item = new OpportunityModel();
        op.operations = new ArrayList<>();
        op.progressStage = new ProgressStage();
        op.fieldRule = new FieldRuleModel();
        return op;
    }

    public String getLoseName() {
        if (this.item != null && progressStage != null && progressStage.progressStageItem != null) {
            for (ProgressStageItem item : progressStage.progressStageItem) {
                if (item.type == OPPORTUNITY_LOSE) {
                    return item.stageName;
                }
            }
        }
        return "";
    }

    /**
     * Returns the first stage item whose id matches, or null when none does or the pipeline is
     * missing.
     */
    public ProgressStageItem getProgressById(int id) {
        if (this.item != null && progressStage != null && progressStage.progressStageItem != null) {
            for (ProgressStageItem item : progressStage.progressStageItem) {
                if (item.id == id) {
                    return item;
                }
            }
        }
        return null;
    }

    public String getProgressNameById(int id) {
        if (this.item != null && progressStage != null && progressStage.progressStageItem != null) {
            for (ProgressStageItem item : progressStage.progressStageItem) {
                if (item.id == id) {
                    return item.stageName;
                }
            }
        }
        return "";
    }

    public String getWinName() {
        if (this.item != null && progressStage != null && progressStage.progressStageItem != null) {
            for (ProgressStageItem item : progressStage.progressStageItem) {
                if (item.type == OPPORTUNITY_WIN) {
                    return item.stageName;
                }
            }
        }
        return "";
    }

    /**
     * Checks only the first lose-type item: for items [id 10 type 0, id 20 type 1] and
     * item.stageId 20 it returns true, and with stageId 10 it returns false.
     */
    public boolean isLose() {
        if (this.item != null && progressStage != null && progressStage.progressStageItem != null) {
            for (ProgressStageItem item : progressStage.progressStageItem) {
                if (item.type == OPPORTUNITY_LOSE)
                    return this.item.stageId == item.id;
            }
        }
        return false;
    }

    public boolean isWin() {
        if (this.item != null && progressStage != null && progressStage.progressStageItem != null) {
            for (ProgressStageItem item : progressStage.progressStageItem) {
                if (item.type == OPPORTUNITY_WIN)
                    return this.item.stageId == item.id;
            }
        }
        return false;
    }
}
