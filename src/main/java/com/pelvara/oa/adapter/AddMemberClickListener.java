/*
 * Converts each non-null user of the chat adapter into a ContactsModel. It then opens
 * ContactBookCreateGroupActivity with that list as the members already present.
 */
package com.pelvara.oa.adapter;

import android.content.Intent;
import android.view.View;

import com.pelvara.oa.ContactBookCreateGroupActivity;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.model.UserModel;

import java.util.ArrayList;

/**
 * The add cell of a one-to-one chat's members starts a group chat with the present members.
 */
public class AddMemberClickListener implements View.OnClickListener {

    private final ChatUserAdapter adapter;

    public AddMemberClickListener(ChatUserAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        ArrayList<ContactsModel> members = new ArrayList<ContactsModel>();
        // Null users are skipped; an empty list still opens the group screen, just with no preset
        // members.
        for (User user : adapter.userList) {
            if (user != null) {
                members.add(UserModel.getInstance(adapter.mContext).converToContact(user));
            }
        }
        Intent intent = new Intent(adapter.mContext, ContactBookCreateGroupActivity.class);
        intent.putExtra("isFromChatUser", true);
        intent.putExtra("mExistsContacts", members);
        adapter.mContext.startActivity(intent);
    }
}
