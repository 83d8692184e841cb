/*
 * Reruns the search whenever the checked search tab changes, so the current text is queried
 * against the new tab's columns.
 */
package com.pelvara.oa.mail.activity;

import android.widget.RadioGroup;

class SearchTabChangeListener implements RadioGroup.OnCheckedChangeListener {
	final Search search;

	SearchTabChangeListener(Search search) {
		this.search = search;
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		search.onSearch();
	}
}
