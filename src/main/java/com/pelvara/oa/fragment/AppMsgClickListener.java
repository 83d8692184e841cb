package com.pelvara.oa.fragment;

import android.view.View;

/**
 * The new-posts bar of ShareListFragment: hides itself, goes to the top and loads the first page.
 */
class AppMsgClickListener implements View.OnClickListener {
    private final ShareListFragment fragment;

    AppMsgClickListener(ShareListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.appMsgView.dissMissMsg();
        if (fragment.listView != null) {
            fragment.listView.setSelection(0);
        }
        fragment.loadData(true, false);
    }
}
