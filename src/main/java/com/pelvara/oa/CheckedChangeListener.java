package com.pelvara.oa;

import android.widget.CompoundButton;

/**
 * The "private" box of a PhotoChooseActicity picker bar: remembered in selected.
 */
class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    private final PhotoChooseActicity activity;

    CheckedChangeListener(PhotoChooseActicity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.selected = isChecked;
    }
}
