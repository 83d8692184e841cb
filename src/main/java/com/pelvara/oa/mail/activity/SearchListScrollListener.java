package com.pelvara.oa.mail.activity;

import android.widget.AbsListView;

class SearchListScrollListener implements AbsListView.OnScrollListener {
	final Search search;

	SearchListScrollListener(Search search1) {
		search = search1;
	}

	@Override
	public void onScrollStateChanged(AbsListView abslistview, int i) {
		// 0 is SCROLL_STATE_IDLE. Once scrolling starts, focus moves to the list and away from the
		// query field.
		if (i != 0) {
			search.listView.requestFocus();
		}
	}

	@Override
	public void onScroll(AbsListView abslistview, int i, int j, int k) {
	}
}
