package com.pelvara.oa.adapter;

import android.view.View;

/**
 * The add cell of the joint follow-up people asks the screen to pick more.
 */
public class AddUserClickListener3 implements View.OnClickListener {

    private final JointFollowUpAdapter adapter;

    public AddUserClickListener3(JointFollowUpAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
            adapter.listener.onAddUsers();
        }
    }
}
