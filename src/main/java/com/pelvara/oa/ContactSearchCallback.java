package com.pelvara.oa;

import android.view.View;

/**
 * After each search on InvitationContactBookActivity the "no result" hint follows the number of
 * matches.
 */
class ContactSearchCallback implements BaseContactBookActivity.SearchCallback {
    private final InvitationContactBookActivity activity;

    ContactSearchCallback(InvitationContactBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSearchResult(String keyword, int count) {
        if (activity.hintView != null) {
            activity.hintView.setVisibility(keyword != null && keyword.trim().length() > 0 && count == 0
                    ? View.VISIBLE : View.GONE);
        }
    }
}
