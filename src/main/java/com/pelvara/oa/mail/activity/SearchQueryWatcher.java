package com.pelvara.oa.mail.activity;

import android.text.Editable;
import android.text.TextWatcher;

class SearchQueryWatcher implements TextWatcher {
	final Search search;

	SearchQueryWatcher(Search search1) {
		search = search1;
	}

	@Override
	public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
	}

	@Override
	public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
	}

	@Override
	public void afterTextChanged(Editable editable) {
		synchronized (search) {
			search.onSearch();
		}
	}
}
