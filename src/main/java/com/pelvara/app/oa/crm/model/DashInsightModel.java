/*
 * Holds a goal status string and a list of insight strings, with plain getters and setters.
 */
package com.pelvara.app.oa.crm.model;

import java.io.Serializable;
import java.util.List;

public class DashInsightModel implements Serializable{

    String goal_status;
    List<String> insight;

    public String getGoal_status() {
        return goal_status;
    }

    public List<String> getInsight() {
        return insight;
    }

    public void setGoal_status(String goal_status) {
        this.goal_status = goal_status;
    }

    public void setInsight(List<String> insight) {
        this.insight = insight;
    }
}
