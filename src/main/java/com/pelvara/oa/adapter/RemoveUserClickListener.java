package com.pelvara.oa.adapter;

import android.view.View;

import com.pelvara.oa.dao.User;

/**
 * The remove mark of a member: an existing group asks its screen to remove him, a group being
 * created just drops him.
 */
public class RemoveUserClickListener implements View.OnClickListener {

    private final GroupUserAdapter adapter;
    private final User user;

    public RemoveUserClickListener(GroupUserAdapter adapter, User user) {
        this.adapter = adapter;
        this.user = user;
    }

    @Override
    public void onClick(View v) {
        if (!adapter.isCreate && adapter.listener != null) {
            adapter.listener.removeMember(user);
        } else {
            adapter.userList.remove(user);
            adapter.notifyDataSetChanged();
        }
    }
}
