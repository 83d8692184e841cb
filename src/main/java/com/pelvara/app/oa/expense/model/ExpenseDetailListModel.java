package com.pelvara.app.oa.expense.model;

import java.util.List;

/**
 * One page of expense/detailed/list with the count and sum of all matching expenses.
 */
public class ExpenseDetailListModel {

    public List<ExpenseDetailBean> expenseDetailedBean;
    public int total;
    public String totalMoney;
}
