package com.pelvara.oa.adapter;

import android.view.View;

import com.pelvara.oa.dao.User;

/**
 * The remove mark of a joint follow-up person asks the screen to remove him.
 */
public class RemoveClickListener implements View.OnClickListener {

    private final JointFollowUpAdapter adapter;
    private final User user;

    public RemoveClickListener(JointFollowUpAdapter adapter, User user) {
        this.adapter = adapter;
        this.user = user;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
            adapter.listener.onDeleteUser(user);
        }
    }
}
