/*
 * Shows a picker of the accounts in the default account's group and returns the chosen account's
 * uuid to the caller. The caller's uuid arrives in the intent and is resolved to mAccount for
 * highlighting. The adapter then fills mItems. Tapping a row returns that row's uuid with
 * RESULT_OK. Touching the main area finishes without setting a result, so the caller gets
 * Activity's default cancelled result.
 */
package com.pelvara.oa.mail.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.R;
import com.pelvara.oa.mail.Account;
import com.pelvara.oa.mail.PreferencesManager;
import com.pelvara.oa.mail.global.GlobalField;

import java.util.List;

public class PickFromActivity extends Activity {
	/**
	 * The same key carries the caller's uuid in and the picked uuid back out.
	 */
	private static final String EXTRA_ACCOUNT = "AccountUuid";
	static final Account[] EMPTY_ACCOUNT_ARRAY = new Account[0];
	private ListView listView;
	private View mainView;
	private View divideView;
	private TextView titleView;
	Account mAccount;
	List<Account> mItems;

	/**
	 * The context is cast to Activity to start for a result, so it must be one. The caller must
	 * match request code 40 in onActivityResult.
	 */
	public static void actionPickFromActivity(Context context, String uuid) {
		Intent intent = new Intent(context, PickFromActivity.class);
		intent.putExtra(EXTRA_ACCOUNT, uuid);
		((Activity) context).startActivityForResult(intent, 40);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pickfrom);
		String uuid = getIntent().getStringExtra(EXTRA_ACCOUNT);
		// This is resolved before the adapter is created, because getView compares every row
		// against it.
		mAccount = PreferencesManager.getPreferences(PelvaraOAApplication.getContext()).getAccount(uuid);

		titleView = findViewById(R.id.micromail_composewindow_mail_folder_name);
		divideView = findViewById(R.id.pickfrom_divide);
		mainView = findViewById(R.id.pickfrom_main);

		listView = findViewById(R.id.listview);
		// Creating the adapter fills mItems before the click listener can read it.
		listView.setAdapter(new PickFromActivity$IdentityAdapter(this));
		listView.setOnItemClickListener(new AccountPickItemClickListener(this));
		mainView.setOnTouchListener(new PickFromDismissTouchListener(this));
	}

	@Override
	protected void onResume() {
		// Reapplies the current GlobalField.themeMode every time the picker comes to the
		// foreground. It depends on the views bound in onCreate.
		resetTheme();
		super.onResume();
	}

	private void resetTheme() {
		findViewById(R.id.pickfrom_topbrand).setBackgroundResource(GlobalField.themeMode.getId(R.drawable.micromail_listview_header_title_bg));
		divideView.setBackgroundResource(GlobalField.themeMode.getId(R.drawable.micromail_dash_line_horizontal));
		listView.setDivider(getResources().getDrawable(GlobalField.themeMode.getId(R.drawable.micromail_dash_line_horizontal)));
		listView.setSelector(GlobalField.themeMode.getId(R.drawable.micromail_listview_item_selector_drawable_zwq));
		titleView.setTextColor(PelvaraOAApplication.getContext().getResources().getColor(GlobalField.themeMode.getId(R.color.micromail_listview_item_dark_text_color)));
	}
}
