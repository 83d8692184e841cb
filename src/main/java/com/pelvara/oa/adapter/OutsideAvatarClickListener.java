/*
 * A click opens UserContactDetailActivity from the adapter's mContext, with the check-in's author
 * as the "user" extra.
 */
package com.pelvara.oa.adapter;

import android.content.Intent;
import android.view.View;

import com.pelvara.oa.UserContactDetailActivity;
import com.pelvara.oa.dao.User;

/**
 * The avatar of a field check-in opens its author's contact card.
 */
public class OutsideAvatarClickListener implements View.OnClickListener {

    private final OutsideListAdapter adapter;
    private final User user;

    public OutsideAvatarClickListener(OutsideListAdapter adapter, User user) {
        this.adapter = adapter;
        this.user = user;
    }

    @Override
    public void onClick(View v) {
        // Without an author there is no card to show, so a null user makes the tap do nothing.
        if (user != null) {
            Intent intent = new Intent(adapter.mContext, UserContactDetailActivity.class);
            intent.putExtra("user", user);
            adapter.mContext.startActivity(intent);
        }
    }
}
