/*
 * When the search screen's subject tab becomes checked, resets the tab colours and then paints the
 * subject tab in the theme's blue.
 */
package com.pelvara.oa.mail.activity;

import android.widget.CompoundButton;

import com.pelvara.oa.R;
import com.pelvara.oa.mail.global.GlobalField;

class SubjectTabCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final Search search;

	SubjectTabCheckedListener(Search search) {
		this.search = search;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		if (!isChecked) {
			return;
		} else {
			// The reset runs first so the blue set next is the colour that remains.
			search.resetRadioButtonColorToNormal();
			search.tabSubject.setTextColor(search.getResources().getColor(GlobalField.themeMode.getId(R.color.micromail_listview_item_blue_text_color)));
			return;
		}
	}
}
