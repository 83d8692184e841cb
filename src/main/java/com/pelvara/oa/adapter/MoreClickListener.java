package com.pelvara.oa.adapter;

import android.view.View;

/**
 * The "more" cell switches the remove marks of the joint follow-up people on or off.
 */
public class MoreClickListener implements View.OnClickListener {

    private final JointFollowUpAdapter adapter;

    public MoreClickListener(JointFollowUpAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        adapter.editStatus = !adapter.editStatus;
        adapter.notifyDataSetChanged();
    }
}
