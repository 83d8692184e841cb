/*
 * Opens the contact detail screen of one liker when the avatar is tapped, using the context of the
 * adapter that built the cell.
 */
package com.pelvara.oa.crm.dialog;

import android.content.Intent;
import android.view.View;

import com.pelvara.oa.UserContactDetailActivity;
import com.pelvara.oa.dao.User;

/**
 * The avatar of a liker opens his contact card.
 */
class AvatarClickListener implements View.OnClickListener {
    private final LikerAdapter adapter;
    private final User user;

    AvatarClickListener(LikerAdapter adapter, User user) {
        this.adapter = adapter;
        this.user = user;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.mContext, UserContactDetailActivity.class);
        // The user is passed whole as the "user" extra, so User must be a type an Intent can
        // carry.
        intent.putExtra("user", user);
        adapter.mContext.startActivity(intent);
    }
}
