/*
 * Wraps one Android View as a list item, with a clickable flag that starts true and callers can
 * change.
 */
package com.pelvara.oa.model;

import android.view.View;

public class ViewItem implements IListItem {
	private View mView;
	private boolean mClickable = true;

	public ViewItem(View view) {
		mView = view;
	}

	public View getView() {
		return mView;
	}

	@Override
	public boolean isClickable() {
		return mClickable;
	}

	@Override
	public void setClickable(boolean clickable) {
		mClickable = clickable;
	}

}
