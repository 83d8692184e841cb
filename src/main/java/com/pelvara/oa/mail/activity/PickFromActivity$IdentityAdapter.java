/*
 * Supplies the rows of the sender picker. The constructor gathers the accounts that share the
 * default account's group id and stores them in the activity's mItems, which getCount, getItem and
 * getView then read. Each row shows an account's email, in blue when it equals the activity's
 * mAccount email and dark otherwise.
 */
package com.pelvara.oa.mail.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.R;
import com.pelvara.oa.mail.Account;
import com.pelvara.oa.mail.PreferencesManager;
import com.pelvara.oa.mail.global.GlobalField;

import java.util.ArrayList;
import java.util.List;

class PickFromActivity$IdentityAdapter extends BaseAdapter {
	final PickFromActivity activity;

	public PickFromActivity$IdentityAdapter(PickFromActivity pickfromactivity) {
		activity = pickfromactivity;

		List<Account> items = new ArrayList<Account>();
		PreferencesManager manager = PreferencesManager.getPreferences(PelvaraOAApplication.getContext());
		Account account = manager.getDefaultAccount();

		// Only accounts in the same group as the default account can be picked
		List<Account> sameClusterGroupAccounts = new ArrayList<Account>();
		// An account with a null group id is never added. If the default account's own group id is
		// null, equals receives null and no account matches, so the list is empty.
		for (Account defaultAccount : manager.getAccounts()) {
			if (defaultAccount.getGroupid() != null && defaultAccount.getGroupid().equals(account.getGroupid())) {
				sameClusterGroupAccounts.add(defaultAccount);
			}
		}
		Account[] accounts = sameClusterGroupAccounts.toArray(PickFromActivity.EMPTY_ACCOUNT_ARRAY);
		for (Account a : accounts) {
			items.add(a);
		}
		// Filling mItems here is a side effect that the click listener also relies on, so this
		// constructor must run before any row is drawn or tapped.
		pickfromactivity.mItems = items;
	}

	@Override
	public int getCount() {
		return activity.mItems.size();
	}

	@Override
	public Object getItem(int i) {
		return activity.mItems.get(i);
	}

	@Override
	public long getItemId(int i) {
		return (long) i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		Object obj = activity.mItems.get(i);
		PickFromActivity$IdentityAdapter$AccountHolder holder;
		// A new row is inflated with a fresh holder as its tag, and a recycled row reuses the
		// holder it already carries.
		if (view == null) {
			view = View.inflate(PelvaraOAApplication.getContext(), R.layout.mail_pickfrom_listitem, null);
			holder = new PickFromActivity$IdentityAdapter$AccountHolder(this);
			holder.name = (TextView) view.findViewById(R.id.mail_pickfrom_listitem_name);
			view.setTag(holder);
		} else {
			holder = (PickFromActivity$IdentityAdapter$AccountHolder) view.getTag();
		}
		Account account = (Account) obj;
		holder.name.setText(account.getEmail());
		int color;
		// Rows are compared by email string rather than by Account instance, so the account that
		// was looked up by uuid is still highlighted.
		if( activity.mAccount.getEmail().equals(account.getEmail()) ) {
			color = PelvaraOAApplication.getContext().getResources().getColor(GlobalField.themeMode.getId(R.color.micromail_listview_item_blue_text_color));
		}
		else {
			color = PelvaraOAApplication.getContext().getResources().getColor(GlobalField.themeMode.getId(R.color.micromail_listview_item_dark_text_color));
		}
		holder.name.setTextColor(color);
		return view;
	}
}
