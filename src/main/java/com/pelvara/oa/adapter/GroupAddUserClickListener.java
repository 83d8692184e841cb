/*
 * Click handler for the add cell of a group's member grid. It converts each current member of the
 * adapter's userList into a ContactsModel through UserModel, passes that list to the add-user
 * screen as the extra mExistsContacts, and starts that screen for a result.
 */
package com.pelvara.oa.adapter;

import android.content.Intent;
import android.view.View;

import com.pelvara.oa.ContactBookGroupAddUserActivity;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.model.UserModel;

import java.util.ArrayList;

/**
 * The add cell of a group picks more members; the present ones come pre-marked (request 1000).
 */
public class GroupAddUserClickListener implements View.OnClickListener {

    private final GroupUserAdapter adapter;

    public GroupAddUserClickListener(GroupUserAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        ArrayList<ContactsModel> members = new ArrayList<ContactsModel>();
        // An empty userList sends an empty list, so no one comes pre-marked.
        for (User user : adapter.userList) {
            members.add(UserModel.getInstance(adapter.mContext).converToContact(user));
        }
        Intent intent = new Intent(adapter.mContext, ContactBookGroupAddUserActivity.class);
        intent.putExtra("mExistsContacts", members);
        // The calling screen must match this request code in onActivityResult to read the people
        // picked.
        adapter.mContext.startActivityForResult(intent, 1000);
    }
}
