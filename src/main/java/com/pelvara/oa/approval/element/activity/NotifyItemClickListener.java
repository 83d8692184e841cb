package com.pelvara.oa.approval.element.activity;

/**
 * Picker of the people an approval notifies: taps work as in any scope picker.
 */
public class NotifyItemClickListener extends com.pelvara.oa.ScopeItemClickListener {

    public NotifyItemClickListener(NotifySelectActivity activity) {
        super(activity);
    }
}
