package com.pelvara.oa.mail.activity;

import com.pelvara.oa.mail.view.QiduoListView;

/**
 * Posted to the UI thread once a search finishes. It rebuilds the adapter from the whole result
 * list under its lock, so it never sees a half-added batch. A finish of a search that a newer one
 * has replaced changes nothing.
 */
class SearchResultRefreshRunnable implements Runnable {
	final SearchResultListener listener;

	SearchResultRefreshRunnable(SearchResultListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		if (listener.search.mListener != listener) {
			return;
		}
		listener.search.adapter.clear();
		synchronized (listener.search.searchResultMessages) {
			for (MessageInfoHolder holder : listener.search.searchResultMessages) {
				listener.search.adapter.add(new QiduoListView.QiduoListItem<MessageInfoHolder>(holder));
			}
		}

		listener.search.adapter.notifyDataSetChanged();
	}
}
