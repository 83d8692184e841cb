/*
 * A multi-contact picker for approval forms. On the OK button it posts the chosen contacts, with
 * the "_key" extra, as an ApprovalSelectedEvent and closes.
 */
package com.pelvara.oa.approval.element.activity;

import android.os.Bundle;
import android.view.View;

import com.pelvara.oa.ContactBookGroupAddUserActivity;
import com.pelvara.oa.R;
import com.pelvara.oa.approval.element.event.ApprovalSelectedEvent;
import com.pelvara.oa.sdk.event.EventBus;

public class ContactSelectActivity extends ContactBookGroupAddUserActivity{
	
	private String selectKey;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		selectKey = getIntent().getStringExtra("_key");
	}

	@Override
	public void onClick(View v) {
		// Clicks on other views do nothing, because the base onClick is not called.
		if(v.getId() == R.id.button_ok){
			EventBus.getDefault().post(new ApprovalSelectedEvent(selectKey,selectedContacts2));
			finish();
		}
	}

	@Override
	protected final int getSearchType() {
		return 1;
	}
}
