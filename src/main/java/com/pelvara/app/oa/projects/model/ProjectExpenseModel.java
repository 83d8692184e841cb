package com.pelvara.app.oa.projects.model;

import java.io.Serializable;
import java.util.List;

/**
 * A project's budget per expense type, with the amount used of each.
 */
public class ProjectExpenseModel implements Serializable {

    private List<ProjectBudgetViewsBean> projectBudgetViews;

    public List<ProjectBudgetViewsBean> getProjectBudgetViews() {
        return projectBudgetViews;
    }

    public static class ProjectBudgetViewsBean implements Serializable {
        private String expenseName;
        private String money;
        private String amountUse;
        /**
         * Share of the budget already used, as a fraction: 0.25 is 25%.
         */
        private double percentage;

        public String getExpenseName() {
            return expenseName;
        }

        public String getMoney() {
            return money;
        }

        public double getPercentage() {
            return percentage;
        }

        public String getAmountUse() {
            return amountUse;
        }
    }
}
