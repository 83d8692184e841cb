/*
 * Forwards a tapped row to SelectOnePick.pick. That method ignores anything that is not a
 * ContactsModel and refuses deleted accounts; otherwise it returns the pick and closes the screen.
 */
package com.pelvara.oa;

import android.view.View;
import android.widget.AdapterView;

/**
 * A person tapped on ContactBookSelectOneActivity is the pick.
 */
class SelectOneItemClickListener implements AdapterView.OnItemClickListener {
    private final ContactBookSelectOneActivity activity;

    SelectOneItemClickListener(ContactBookSelectOneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SelectOnePick.pick(activity, parent.getItemAtPosition(position));
    }
}
