package com.pelvara.oa.adapter;

import android.view.View;

/**
 * The avatar of a colleague who is no longer in the directory has no card to open.
 */
public class CommittedAnonymousClickListener implements View.OnClickListener {

    private final ReportHeaderAdapter adapter;

    public CommittedAnonymousClickListener(ReportHeaderAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        ContactCards.open(adapter.mContext, null);
    }
}
