/*
 * Serializable holder for one expense type: its id, name, amount and unclassified amount, all as
 * public fields.
 */
package com.pelvara.app.oa.expense.model;

import java.io.Serializable;

public class ProjectExpenseBean implements Serializable {
    public int expenseTypeId;
    public String expenseName;
    public String money ;
    public String notClassifyMoney;
}
