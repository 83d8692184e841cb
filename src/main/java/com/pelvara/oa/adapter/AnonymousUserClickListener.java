package com.pelvara.oa.adapter;

import android.view.View;

/**
 * The avatar of a user who is no longer in the directory has no card to open.
 */
public class AnonymousUserClickListener implements View.OnClickListener {

    private final UserListAdapter adapter;

    public AnonymousUserClickListener(UserListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        ContactCards.open(adapter.mContext, null);
    }
}
