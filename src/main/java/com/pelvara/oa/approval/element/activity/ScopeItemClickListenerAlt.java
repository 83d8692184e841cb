/*
 * Handles a tap in the department list of DepartmentScopeActivity. When the tapped row holds a
 * ContactsModel, it posts that department on EventBus as a ContactPickedEvent under the activity's
 * eventKey, then posts an ApprovalCloseEvent, and finishes the activity.
 */
package com.pelvara.oa.approval.element.activity;

import android.view.View;
import android.widget.AdapterView;

import com.pelvara.oa.approval.element.event.ApprovalCloseEvent;
import com.pelvara.oa.approval.element.event.ContactPickedEvent;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.sdk.event.EventBus;

/**
 * Department picker of an approval form in single choice: the tapped department is the answer,
 * and the pickers close.
 */
public class ScopeItemClickListenerAlt implements AdapterView.OnItemClickListener {

    private final DepartmentScopeActivity activity;

    public ScopeItemClickListenerAlt(DepartmentScopeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Rows whose item is not a ContactsModel are ignored, and the picker stays open.
        if (item instanceof ContactsModel) {
            EventBus.getDefault().post(new ContactPickedEvent(activity.eventKey, (ContactsModel) item));
            EventBus.getDefault().post(new ApprovalCloseEvent());
            activity.finish();
        }
    }
}
