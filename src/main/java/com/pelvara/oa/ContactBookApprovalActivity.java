/*
 * A contact picker variant for approval flows. It loads users from disk, converts them to
 * contacts, sorts them with ContactComparator and hands the list to ContactsLoadTask. Tapping
 * invite_accept posts an ApprovalSelectedEvent on EventBus, carrying the "_key" extra and
 * selectedContacts2, and then closes. A "_schedule" extra of 1 relabels one header text.
 */
package com.pelvara.oa;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvara.oa.approval.element.event.ApprovalSelectedEvent;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.util.ContactComparator;

import java.util.Collections;
import java.util.List;

/**
 * 审批流程--选择联系人 相关
 */
public class ContactBookApprovalActivity extends ContactBookScopeActivity {
    /**
     * Taken from the "_key" extra and returned unchanged in the posted event.
     */
    private String key;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scrollHandler = new ContactListAdapter(this);
        if (getIntent().hasExtra("_schedule")){
            scheduleType = getIntent().getIntExtra("_schedule",0);
            // Only schedule type 1 changes the label; other values keep the layout's text.
            if (scheduleType == 1){
                ((TextView)findViewById(2131427729)).setText("被邀请人");
            }
        }
        key = getIntent().getStringExtra("_key");
    }

    @Override
    protected final synchronized void loadContacts(boolean refresh) {
        List<User> users = UserModel.getInstance(this).fetchFromDisk(refresh);
        List<ContactsModel> workMates = UserModel.getInstance(this).convertUserToConactact(users);
        // A null or empty result leaves the previous contacts untouched and starts no load task.
        if (workMates != null && workMates.size() > 0) {
            contacts.clear();
            contacts.addAll(workMates);
            Collections.sort(contacts, new ContactComparator());
            ContactsLoadTask task = new ContactsLoadTask(this);
            task.execute(new List[]{contacts});
        }
    }

    @Override
    protected final int getSearchType() {
        // Tells the superclass to use search type 1 for this screen.
        return 1;
    }

    @Override
    public void onClick(View v){
        // Only invite_accept is handled here; other clicks do nothing because this override does
        // not call the superclass.
        if (v.getId() == R.id.invite_accept){
            EventBus.getDefault().post(new ApprovalSelectedEvent(key,selectedContacts2));
            finish();
        }
    }
}
