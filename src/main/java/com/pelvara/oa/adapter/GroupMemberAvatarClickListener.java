/*
 * Bound to one member when the row is built, so the card opened is always that member's, whatever
 * later happens to the list.
 */
package com.pelvara.oa.adapter;

import android.content.Intent;
import android.view.View;

import com.pelvara.oa.UserContactDetailActivity;
import com.pelvara.oa.dao.User;

/**
 * A group member's avatar opens his contact card.
 */
public class GroupMemberAvatarClickListener implements View.OnClickListener {

    private final GroupUserAdapter adapter;
    private final User user;

    public GroupMemberAvatarClickListener(GroupUserAdapter adapter, User user) {
        this.adapter = adapter;
        this.user = user;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.mContext, UserContactDetailActivity.class);
        // The whole User goes under the key user, so the detail screen must read it back with that
        // same key.
        intent.putExtra("user", user);
        adapter.mContext.startActivity(intent);
    }
}
