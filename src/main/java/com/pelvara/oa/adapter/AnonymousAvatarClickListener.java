package com.pelvara.oa.adapter;

import android.view.View;

/**
 * The avatar of a colleague who is no longer in the directory has no card to open.
 */
public class AnonymousAvatarClickListener implements View.OnClickListener {

    private final ReportHeaderAdapter adapter;

    public AnonymousAvatarClickListener(ReportHeaderAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        ContactCards.open(adapter.mContext, null);
    }
}
