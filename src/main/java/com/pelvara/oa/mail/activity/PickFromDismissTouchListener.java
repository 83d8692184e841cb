/*
 * Closes the sender picker as soon as a finger goes down on its main area and consumes that touch.
 * Other touch actions pass through unhandled.
 */
package com.pelvara.oa.mail.activity;

import android.view.MotionEvent;
import android.view.View;

class PickFromDismissTouchListener implements View.OnTouchListener {
	final PickFromActivity activity;

	PickFromDismissTouchListener(PickFromActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			activity.finish();
			return true;
		}
		return false;
	}
}
