package com.pelvara.app.oa.expense.model;

import com.pelvara.app.oa.approval.model.IdName;

import java.util.List;

/**
 * An expense type with the forms that record expenses of it: reimbursement subjects, custom forms
 * and project contracts.
 */
public class ExpenseTypeView {

    public IdName expenseType;
    public List<IdNameTypeSubject> reimburse;
    public List<IdName> custom;
    public List<IdName> contract;
}
