package com.pelvara.app.oa.expense.model;

import com.pelvara.app.oa.projects.model.ProjectModel;

import java.util.List;

/**
 * A project's budget, what it has spent, and its spending per expense type.
 */
public class ExpenseOverviewModel {

    public ProjectModel project;
    public String projectBudgetTotalMoney;
    public String produceMoney;
    public List<ProjectExpenseBean> projectExpenseBean;
}
