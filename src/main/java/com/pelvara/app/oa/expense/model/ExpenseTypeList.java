package com.pelvara.app.oa.expense.model;

public class ExpenseTypeList {
}
