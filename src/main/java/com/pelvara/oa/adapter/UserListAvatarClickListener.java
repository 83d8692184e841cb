package com.pelvara.oa.adapter;

import android.view.View;

import com.pelvara.oa.dao.User;

/**
 * The avatar of a user of the list opens his contact card.
 */
public class UserListAvatarClickListener implements View.OnClickListener {

    private final UserListAdapter adapter;
    private final User user;

    public UserListAvatarClickListener(UserListAdapter adapter, User user) {
        this.adapter = adapter;
        this.user = user;
    }

    @Override
    public void onClick(View v) {
        ContactCards.open(adapter.mContext, user);
    }
}
