/*
 * Empties the search query when the delete icon is tapped. The field's TextWatcher sees this
 * change just as it sees typed input.
 */
package com.pelvara.oa.mail.activity;

import android.view.View;

class SearchClearClickListener implements View.OnClickListener {
	final Search search;

	SearchClearClickListener(Search search) {
		this.search = search;
	}

	@Override
	public void onClick(View view) {
		search.mQueryView.setText("");
	}
}
