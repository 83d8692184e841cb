package com.pelvara.oa;

import android.view.View;
import android.widget.AdapterView;

/**
 * A contact of ContactBookGroupAddUserActivity is picked or unpicked; members already in the
 * group stay as they are.
 */
class AddUserItemClickListener implements AdapterView.OnItemClickListener {
    private final ContactBookGroupAddUserActivity activity;

    AddUserItemClickListener(ContactBookGroupAddUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CheckableToggle.toggle(activity, parent.getItemAtPosition(position), activity.existContacts);
    }
}
