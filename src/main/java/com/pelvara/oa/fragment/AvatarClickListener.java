package com.pelvara.oa.fragment;

import android.content.Intent;
import android.view.View;

import com.pelvara.oa.UserContactDetailActivity;
import com.pelvara.oa.dao.User;

/**
 * The avatar of a post opens its author's card; nothing when the author is not known locally.
 */
class AvatarClickListener implements View.OnClickListener {
    private final ShareListFragment$ActivityAdapter adapter;
    private final User user;

    AvatarClickListener(ShareListFragment$ActivityAdapter adapter, User user) {
        this.adapter = adapter;
        this.user = user;
    }

    @Override
    public void onClick(View v) {
        if (user == null) {
            return;
        }
        Intent intent = new Intent(adapter.mContext, UserContactDetailActivity.class);
        intent.putExtra("user", user);
        adapter.mContext.startActivity(intent);
    }
}
