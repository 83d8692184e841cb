package com.pelvara.oa.mail.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.pelvara.oa.mail.Account;

/**
 * A row click returns the picked account's uuid under the same key the caller used, then closes.
 * The position indexes mItems, which is the adapter's own list.
 */
class AccountPickItemClickListener implements AdapterView.OnItemClickListener {
	final PickFromActivity activity;
	AccountPickItemClickListener(PickFromActivity pickfromactivity) {
		activity = pickfromactivity;
	}

	@Override
	public void onItemClick(AdapterView adapterview, View view, int i, long l) {
		Account account = activity.mItems.get(i);

		Intent intent = new Intent();
		intent.putExtra("AccountUuid", account.getUuid());
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}
}
