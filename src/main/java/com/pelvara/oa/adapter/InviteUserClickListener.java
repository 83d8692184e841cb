package com.pelvara.oa.adapter;

import android.content.Intent;
import android.view.View;

import com.pelvara.oa.InviteMembersActivity;

/**
 * The invite cell of a group opens the screen that invites colleagues.
 */
public class InviteUserClickListener implements View.OnClickListener {

    private final GroupUserAdapter adapter;

    public InviteUserClickListener(GroupUserAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        adapter.mContext.startActivity(new Intent(adapter.mContext, InviteMembersActivity.class));
    }
}
