/*
 * Paints the To search tab in the theme's blue text color when it becomes checked. Losing the
 * check does nothing, because the newly checked tab's own listener repaints the tabs.
 */
package com.pelvara.oa.mail.activity;

import android.widget.CompoundButton;

import com.pelvara.oa.R;
import com.pelvara.oa.mail.global.GlobalField;

class ToTabCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final Search search;

	ToTabCheckedListener(Search search) {
		this.search = search;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		if (!isChecked) {
			return;
		} else {
			// The reset runs first so that it does not overwrite the blue color set next.
			search.resetRadioButtonColorToNormal();
			search.tabTo.setTextColor(search.getResources().getColor(GlobalField.themeMode.getId(R.color.micromail_listview_item_blue_text_color)));
			return;
		}
	}
}
