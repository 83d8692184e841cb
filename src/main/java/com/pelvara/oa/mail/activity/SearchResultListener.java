package com.pelvara.oa.mail.activity;

import com.pelvara.oa.mail.Account;
import com.pelvara.oa.mail.mail.Message;
import com.pelvara.oa.sdk.log.AppLogger;

import java.util.List;

/**
 * Controller callbacks for one search. Batches are added under the list lock, and the UI is
 * refreshed only on finish. A failure is only logged and posts no refresh. Once a newer search
 * has replaced this listener, its batches are dropped and its finish refreshes nothing.
 */
class SearchResultListener extends ActivityListener {
	final Search search;

	SearchResultListener(Search search) {
		super();
		this.search = search;
	}

	@Override
	public void listLocalMessagesAddMessages(Account account, String folder, List<Message> messages) {
		synchronized (search.searchResultMessages) {
			if (search.mListener != this) {
				return;
			}
			search.addMessages(messages);
		}
	}

	@Override
	public void listLocalMessagesFinished(Account account, String folder) {
		search.runOnUiThread(new SearchResultRefreshRunnable(this));
	}

	@Override
	public void listLocalMessagesFailed(Account account, String folder, String message) {
		AppLogger.error("Pelvara-MicroMail", message);
	}
}
