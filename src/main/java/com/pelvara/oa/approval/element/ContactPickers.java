/*
 * Each method builds an explicit Intent for one picker activity, adds the form element's key and a
 * fresh ArrayList of the contacts already chosen, and starts it from the given context. The answer
 * arrives later as an event carrying that key, not as an activity result. The extra names differ
 * between pickers, so each branch must keep the names its own activity reads.
 */
package com.pelvara.oa.approval.element;

import android.content.Context;
import android.content.Intent;

import com.pelvara.oa.ContactBookCheckableActivity;
import com.pelvara.oa.ContactBookScopeActivity;
import com.pelvara.oa.approval.element.activity.ContactDepSingleActivity;
import com.pelvara.oa.approval.element.activity.ContactSelectActivity;
import com.pelvara.oa.approval.element.activity.DepartmentScopeActivity;
import com.pelvara.oa.approval.element.activity.NotifySelectActivity;
import com.pelvara.oa.model.ContactsModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the pickers of the contact-like form elements; each answers with an event under the
 * element's key.
 */
final class ContactPickers {

    private ContactPickers() {
    }

    /** Colleagues: several (ApprovalSelectedEvent) or one (ContactsSelectedEvent). */
    static void pickContacts(Context context, String key, List<ContactsModel> selected, boolean single) {
        Intent intent;
        // When single, the checkable contact book gets "_intent_select_type" false and the chosen
        // list under "selectedContacts"; otherwise ContactSelectActivity gets the list under
        // "mExistsContacts".
        if (single) {
            intent = new Intent(context, ContactBookCheckableActivity.class);
            intent.putExtra("_intent_select_type", false);
            intent.putExtra("selectedContacts", new ArrayList<ContactsModel>(selected));
        } else {
            intent = new Intent(context, ContactSelectActivity.class);
            intent.putExtra("mExistsContacts", new ArrayList<ContactsModel>(selected));
        }
        // Both branches read the key from "_key", so it is added once, after the activity is
        // chosen.
        intent.putExtra("_key", key);
        context.startActivity(intent);
    }

    /** Colleagues and departments: one (ContactPickedEvent) or several (ContactsSelectedEvent). */
    static void pickContactsAndDepartments(Context context, String key, List<ContactsModel> selected, boolean single) {
        Intent intent;
        // Unlike in pickContacts, the key's extra name also varies here: "_intent_key" for the
        // one-choice activity and "_key" for the scope picker.
        if (single) {
            intent = new Intent(context, ContactDepSingleActivity.class);
            intent.putExtra("_intent_key", key);
            intent.putExtra("mExistsContacts", new ArrayList<ContactsModel>(selected));
        } else {
            intent = new Intent(context, ContactBookScopeActivity.class);
            intent.putExtra("_key", key);
            intent.putExtra("selectedContacts", new ArrayList<ContactsModel>(selected));
        }
        context.startActivity(intent);
    }

    /** Departments and groups (ContactsSelectedEvent). */
    static void pickDepartments(Context context, String key, List<ContactsModel> selected) {
        // Copying into an ArrayList gives putExtra a Serializable list, whatever List type the
        // element holds.
        Intent intent = new Intent(context, DepartmentScopeActivity.class);
        intent.putExtra("_key", key);
        intent.putExtra("selectedContacts", new ArrayList<ContactsModel>(selected));
        context.startActivity(intent);
    }

    /** The people to notify (ContactsSelectedEvent). */
    static void pickNotified(Context context, String key, List<ContactsModel> selected) {
        Intent intent = new Intent(context, NotifySelectActivity.class);
        intent.putExtra("_key", key);
        intent.putExtra("selectedContacts", new ArrayList<ContactsModel>(selected));
        context.startActivity(intent);
    }
}
