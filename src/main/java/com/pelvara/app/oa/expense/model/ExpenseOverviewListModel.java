package com.pelvara.app.oa.expense.model;

import java.util.List;

/**
 * One page of expense/detailed/project/expense/list with the totals over all projects.
 */
public class ExpenseOverviewListModel {

    public List<ExpenseOverviewModel> items;
    public String totalAmountUse;
    public String totalBudgetMoney;
}
