/*
 * Opens UserContactDetailActivity for the comment author passed in, putting the user under the
 * "user" extra and starting it from the adapter's context. A null user makes the tap do nothing.
 */
package com.pelvara.oa.views.customlistview;

import android.content.Intent;
import android.view.View;

import com.pelvara.oa.UserContactDetailActivity;
import com.pelvara.oa.dao.User;

/**
 * The avatar of a comment opens its author's contact card.
 */
public class UserAvatarClickListener implements View.OnClickListener {

    private final HeaderAdapter adapter;
    private final User user;

    public UserAvatarClickListener(HeaderAdapter adapter, User user) {
        this.adapter = adapter;
        this.user = user;
    }

    @Override
    public void onClick(View v) {
        if (user != null) {
            Intent intent = new Intent(adapter.mContext, UserContactDetailActivity.class);
            intent.putExtra("user", user);
            adapter.mContext.startActivity(intent);
        }
    }
}
