/*
 * Reruns the search after every edit of the query text. The other two callbacks do nothing.
 */
package com.pelvara.oa.mail.activity;

import android.text.Editable;
import android.text.TextWatcher;

class SearchQueryWatcher implements TextWatcher {
	final Search search;

	SearchQueryWatcher(Search search) {
		this.search = search;
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int before, int count) {
	}

	@Override
	public void beforeTextChanged(CharSequence text, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable editable) {
		// Holds the lock of the Search instance, so onSearch cannot overlap other code that is
		// synchronized on it.
		synchronized (search) {
			search.onSearch();
		}
	}
}
