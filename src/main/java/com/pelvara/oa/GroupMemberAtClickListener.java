/*
 * Returns a group member chosen in GroupBookActivity's list to the caller as the "atName" extra
 * with result code 200, then closes the picker; InputTextWatcher opens this picker with request
 * 100 when "@" is typed.
 */
package com.pelvara.oa;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.pelvara.oa.model.ContactsModel;

/**
 * A member picked on GroupBookActivity (the "@" picker of a group chat) goes back as "atName"
 * (result 200).
 */
class GroupMemberAtClickListener implements AdapterView.OnItemClickListener {
    private final GroupBookActivity activity;

    GroupMemberAtClickListener(GroupBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Rows that are not contacts are ignored, and the picker stays open.
        if (!(item instanceof ContactsModel)) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("atName", ((ContactsModel) item).getFullname());
        activity.setResult(200, data);
        activity.finish();
    }
}
