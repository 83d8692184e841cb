package com.pelvara.oa.adapter;

import android.view.View;

import com.pelvara.oa.dao.User;

/**
 * The avatar of a colleague in the report overview opens his contact card.
 */
public class CommittedUserClickListener implements View.OnClickListener {

    private final ReportHeaderAdapter adapter;
    private final User user;

    public CommittedUserClickListener(ReportHeaderAdapter adapter, User user) {
        this.adapter = adapter;
        this.user = user;
    }

    @Override
    public void onClick(View v) {
        ContactCards.open(adapter.mContext, user);
    }
}
