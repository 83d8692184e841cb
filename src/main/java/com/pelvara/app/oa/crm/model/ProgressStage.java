/*
 * Describes a sales pipeline and its stage items, with helpers to count steps and to align the win
 * and lose stages.
 */
package com.pelvara.app.oa.crm.model;

import com.lanritor.contact.UserMeta;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProgressStage implements Serializable {

    public int id;
    public String progressName;
    public long createdAt;
    public int type;
    public String createdById;
    public UserMeta createdByIdInfo;
    public List<ProgressStageItem> progressStageItem;

    public ProgressStage() {
        progressStageItem = new ArrayList<>();
    }

    /**
     * Counts items of type 0 and adds one, so items of types 0, 0, 0, 1, 2 give 4, while an empty
     * or null list gives 0.
     */
    public int getProgressSum() {
        int numberStages = 0;
        if (this.progressStageItem == null || this.progressStageItem.size() == 0) {
            return numberStages;
        }
        for (ProgressStageItem stage : this.progressStageItem) {
            if (stage.type == 0) {
                numberStages++;
            }
        }
        numberStages++;
        return numberStages;
    }

    /**
     * Gives the lose stage the same order value as the win stage. If several items share a type,
     * the last one found is used, and nothing changes unless both exist.
     */
    public void handleProgress() {
        if (this.progressStageItem == null || this.progressStageItem.size() == 0) {
            return;
        }
        ProgressStageItem winItem = null;
        ProgressStageItem loseItem = null;
        for (ProgressStageItem progressStageItem : this.progressStageItem) {
            if (progressStageItem.type == Opportunity.OPPORTUNITY_LOSE) {
                loseItem = progressStageItem;
            }
            if (progressStageItem.type == Opportunity.OPPORTUNITY_WIN) {
                winItem = progressStageItem;
            }
        }
        if (winItem != null && loseItem != null) {
            loseItem.order = winItem.order;
        }
    }
}
