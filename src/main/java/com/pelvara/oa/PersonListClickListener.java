package com.pelvara.oa;

import android.view.View;

import java.util.ArrayList;

/**
 * The read-receipt line of an ARADetailActivity lists who has read the item and who has not.
 */
class PersonListClickListener implements View.OnClickListener {
    private final ARADetailActivity activity;
    private final ArrayList<String> readIds;
    private final ArrayList<String> unreadIds;

    PersonListClickListener(ARADetailActivity activity, ArrayList<String> readIds, ArrayList<String> unreadIds) {
        this.activity = activity;
        this.readIds = readIds;
        this.unreadIds = unreadIds;
    }

    @Override
    public void onClick(View v) {
        PeopleListDialog.show(activity, readIds, unreadIds);
    }
}
