/*
 * Reuses the group contact list for forwarding: item taps go to a transmit-specific click
 * listener, and the add-group button is hidden every time the screen resumes.
 */
package com.pelvara.oa;

import android.view.View;

public class ContactBookGroupForTransmitActivity extends ContactBookGroupActivity {

	@Override
	protected final void initViews() {
		super.initViews();
		listView.setOnItemClickListener(new GroupTransmitItemClickListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		View btnAddNewGroup = findViewById(R.id.btn_right);
		if (btnAddNewGroup != null) {
			btnAddNewGroup.setVisibility(View.GONE);
		}
	}

}
