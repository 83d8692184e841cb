package com.pelvara.oa.adapter;

import android.view.View;

/**
 * The add cell of the joint follow-up people asks the screen to pick more.
 */
public class JointFollowUpAddUserClickListener implements View.OnClickListener {

    private final JointFollowUpAdapter adapter;

    public JointFollowUpAddUserClickListener(JointFollowUpAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
            adapter.listener.onAddUsers();
        }
    }
}
