package com.pelvara.oa.mail.activity;

import android.widget.RadioGroup;

class SearchTabChangeListener implements RadioGroup.OnCheckedChangeListener {
	final Search search;

	SearchTabChangeListener(Search search1) {
		search = search1;
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int i) {
		// A tab change reruns the current query with that tab's fields.
		search.onSearch();
	}
}
