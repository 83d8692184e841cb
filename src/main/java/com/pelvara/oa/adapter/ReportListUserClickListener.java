/*
 * A click hands the author captured at binding, together with the adapter's mContext, to
 * ContactCards.open, which decides how the card opens.
 */
package com.pelvara.oa.adapter;

import android.view.View;

import com.pelvara.oa.dao.User;

/**
 * The avatar of a report's author opens his contact card.
 */
public class ReportListUserClickListener implements View.OnClickListener {

    private final ReportListAdapter adapter;
    private final User user;

    public ReportListUserClickListener(ReportListAdapter adapter, User user) {
        this.adapter = adapter;
        this.user = user;
    }

    @Override
    public void onClick(View v) {
        ContactCards.open(adapter.mContext, user);
    }
}
