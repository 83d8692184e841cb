/*
 * A scope picker for approval forms that closes on any ApprovalCloseEvent and builds its list
 * without type-0 contacts. Loading fetches users from disk, converts and filters them, sorts them,
 * adds the fixed department, group and company items, then starts ContactsLoadTask.
 */
package com.pelvara.oa.approval.element.activity;

import android.os.Bundle;

import com.pelvara.oa.ContactBookScopeActivity;
import com.pelvara.oa.ContactsLoadTask;
import com.pelvara.oa.approval.element.event.ApprovalCloseEvent;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.util.ContactComparator;

import java.util.Collections;
import java.util.List;

public class DepartmentScopeActivity extends ContactBookScopeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEvent(ApprovalCloseEvent event) {
        finish();
    }

    @Override
    protected final synchronized void loadContacts(boolean ifinitModel) {
        List<User> users = UserModel.getInstance(DepartmentScopeActivity.this).fetchFromDisk(ifinitModel);
        List<ContactsModel> contactsModels = UserModel.getInstance(DepartmentScopeActivity.this).convertUserToConactact(users);
        if (contactsModels != null && contactsModels.size() > 0) {
            contacts.clear();
            for (ContactsModel contactsModel : contactsModels) {
                // Contacts of type 0 are dropped and every other type is kept.
                if(contactsModel.getType() != 0){
                    contacts.add(contactsModel);
                }
            }
            Collections.sort(contacts, new ContactComparator());
            addDepartmentAndGroupItems();
            addCompanyAndOrganizations();
            new ContactsLoadTask(this).execute(contacts);
        }
    }

    @Override
    protected final void bindItemClickListener() {
        if (listView != null) {
            // multiSelect chooses between the two click listeners, while isSingleSelect still
            // reports true.
            if (multiSelect) {
                listView.setOnItemClickListener(new ScopeItemClickListener(this));
            } else {
                listView.setOnItemClickListener(new ScopeItemClickListenerAlt(this));
            }
        }
    }

    @Override
    protected final boolean isSingleSelect() {
        return true;
    }


    @Override
    protected final int getSearchType() {
        return 2;
    }
}
