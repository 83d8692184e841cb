package com.pelvara.app.oa.expense.model;

/**
 * A reimbursement form with one of its subjects.
 */
public class IdNameTypeSubject {

    public String name;
    public String subjectId;
    public String subjectName;
}
