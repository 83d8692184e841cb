/*
 * Bound to one joint follow-up person; a tap opens UserContactDetailActivity with that User under
 * the key user. Unlike the group avatar handler, it gets its context through the adapter's
 * getContext() both to build and to start the intent.
 */
package com.pelvara.oa.adapter;

import android.content.Intent;
import android.view.View;

import com.pelvara.oa.UserContactDetailActivity;
import com.pelvara.oa.dao.User;

/**
 * A joint follow-up person's avatar opens his contact card.
 */
public class JointFollowUpAvatarClickListener implements View.OnClickListener {

    private final JointFollowUpAdapter adapter;
    private final User user;

    public JointFollowUpAvatarClickListener(JointFollowUpAdapter adapter, User user) {
        this.adapter = adapter;
        this.user = user;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.getContext(), UserContactDetailActivity.class);
        intent.putExtra("user", user);
        adapter.getContext().startActivity(intent);
    }
}
