/*
 * Sends the account tapped in the sender picker back to the activity that started it, then closes
 * the picker.
 */
package com.pelvara.oa.mail.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.pelvara.oa.mail.Account;

class AccountPickItemClickListener implements AdapterView.OnItemClickListener {
	final PickFromActivity activity;
	AccountPickItemClickListener(PickFromActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The position indexes the same mItems list that the adapter draws its rows from.
		Account account = activity.mItems.get(position);

		Intent intent = new Intent();
		intent.putExtra("AccountUuid", account.getUuid());
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}
}
