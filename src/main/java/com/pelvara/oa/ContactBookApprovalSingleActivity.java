/*
 * Single-choice contact picker for approval flows. onCreate takes an optional contact id from the
 * intent. loadContacts builds the list from stored users, leaves out those already chosen and that
 * id, sorts it and hands it to a ContactsLoadTask. initViews replaces the inherited list click and
 * search touch handlers with approval-specific ones.
 */
package com.pelvara.oa;

import android.os.Bundle;
import android.text.TextUtils;

import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.util.ContactComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 用于审批流选取人单选
 */

public class ContactBookApprovalSingleActivity extends ContactBookSelectOneActivity {
    private String searchKeyword = "";

    List<ContactsModel> contactModels = new ArrayList<ContactsModel>();

    List<String> filterKeywords = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The keyword is read before super.onCreate, so it is already set when the base class
        // starts its own setup.
        if (getIntent().hasExtra("_intent_filter")) {
            searchKeyword = getIntent().getStringExtra("_intent_filter");
            if (!TextUtils.isEmpty(searchKeyword)) {
                filterKeywords.add(searchKeyword);
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected final void initViews() {
        super.initViews();
        // 设置事件监听器
        listView.setOnItemClickListener(new ApprovalItemClickListener(this));

        searchEdit.setOnTouchListener(new ApprovalTouchListener(this));
    }

    @Override
    protected final void loadContacts(boolean isAdmin) {
        List<User> users;
        users = UserModel.getInstance(this).fetchFromDisk(isAdmin);

        List<ContactsModel> convertedContacts = UserModel.getInstance(this).convertUserToConactact(users);

        if (convertedContacts != null && convertedContacts.size() > 0) {
            contacts.clear();

            // 需要从最终的contacts里面将已经选中的联系人list删除掉
            if (existingContacts != null && existingContacts.size() > 0) {
                for (ContactsModel model : existingContacts) {
                    convertedContacts.remove(model);
                }
            }

            // 判断过滤关键字,在这里添加过滤
            if (!TextUtils.isEmpty(searchKeyword)) {
                for (ContactsModel model : convertedContacts) {
                    if (!searchKeyword.equals(model.getContactId())) {
                        contacts.add(model);
                    }
                }
            } else {
                contacts.addAll(convertedContacts);
            }

            Collections.sort(contacts, new ContactComparator());
            ContactsLoadTask task = new ContactsLoadTask(this);
            task.execute(contacts);
        }
    }

    @Override
    protected final int getSearchType() {
        return 1;
    }
}
