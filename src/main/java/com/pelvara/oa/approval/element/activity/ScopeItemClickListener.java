package com.pelvara.oa.approval.element.activity;

/**
 * Department picker of an approval form in multiple choice: taps work as in any scope picker.
 */
public class ScopeItemClickListener extends com.pelvara.oa.ScopeItemClickListener {

    public ScopeItemClickListener(DepartmentScopeActivity activity) {
        super(activity);
    }
}
