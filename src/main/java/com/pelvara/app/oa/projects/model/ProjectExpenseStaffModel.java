/*
 * Holds a project's expenses per member as a list of name and amount pairs, read through getters
 * only because the fields are private.
 */
package com.pelvara.app.oa.projects.model;

import java.io.Serializable;
import java.util.List;

/**
 * A project's expenses per member.
 */
public class ProjectExpenseStaffModel implements Serializable {

    private List<UserExpenseBean> userExpense;

    public List<UserExpenseBean> getUserExpense() {
        return userExpense;
    }

    public static class UserExpenseBean implements Serializable {
        private String memberName;
        /**
         * The amount is kept as a string, so it is shown as given, with no arithmetic here.
         */
        private String money;

        public String getMemberName() {
            return memberName;
        }

        public String getMoney() {
            return money;
        }
    }
}
