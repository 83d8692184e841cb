/*
 * A scope picker for notification recipients whose only change is its own row click listener.
 */
package com.pelvara.oa.approval.element.activity;

import com.pelvara.oa.ContactBookScopeActivity;

/**
 * 选择被通知人
 *
 */
public class NotifySelectActivity extends ContactBookScopeActivity {

	@Override
	protected final void bindItemClickListener() {
		listView.setOnItemClickListener(new NotifyItemClickListener(this));
	}

}
