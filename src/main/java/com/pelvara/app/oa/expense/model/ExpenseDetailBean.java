package com.pelvara.app.oa.expense.model;

import com.pelvara.app.oa.approval.model.IdName;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.lanritor.contact.UserMeta;

/**
 * One expense row with its applicant, project, expense type and approval state.
 */
public class ExpenseDetailBean {

    public UserMeta applyUserInfo;
    public ExpenseDetailed expenseDetailed;
    public ProjectModel project;
    public String approvalState;
    public IdName expenseTypeInfo;

    /**
     * The expense itself: its form number, amount and time of application.
     */
    public static class ExpenseDetailed {
        public String singleNumber;
        public String money;
        public long applyAt;
    }
}
