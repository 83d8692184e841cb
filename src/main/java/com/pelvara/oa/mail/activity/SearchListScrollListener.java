package com.pelvara.oa.mail.activity;

import android.widget.AbsListView;

class SearchListScrollListener implements AbsListView.OnScrollListener {
	final Search search;

	SearchListScrollListener(Search search) {
		this.search = search;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Once scrolling starts, focus moves to the list and away from the query field.
		if (scrollState != SCROLL_STATE_IDLE) {
			search.listView.requestFocus();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
