/*
 * Exposes a single expense-control flag through a getter, with no setter.
 */
package com.pelvara.app.oa.approval.model;

import java.io.Serializable;

/**
 * 审批详情中的提示, expenseControl 为 "2" 时不校验费用控制
 */
public class HintModel implements Serializable {
    private String expenseControl;

    public String getExpenseControl() {
        return expenseControl;
    }
}
