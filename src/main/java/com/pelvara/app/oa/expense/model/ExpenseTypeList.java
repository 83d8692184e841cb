/*
 * Wraps the list of expense types together with their related forms, as read from a response.
 */
package com.pelvara.app.oa.expense.model;

import java.util.List;

public class ExpenseTypeList {

    public List<ExpenseTypeView> expenseTypeView;
}
