/*
 * Contact picker for plan screens that reuses the base contact book but sends list taps through
 * its own click handler. onCreate replaces the list's item listener, so each tap on a Contact goes
 * to handleContactClick. That method either selects the contact or passes it to openContactTarget,
 * depending on the select-mode and multi-select flags in the shared param. openContactTarget shows
 * a user's details, opens a group chat, or opens a nested contact book with a cloned param that
 * carries the current selection.
 */
package com.pelvara.app.oa.outdoor.moudle.plan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.pelvara.design.OnSingleItemClickListener;
import com.pelvara.lib.sdk.utils.App;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.DepartObj;
import com.lanritor.contact.GroupObj;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserObj;
import com.lanritor.module.Router;

public class ODPlanContactBookActivity extends ContactBookActivity {

    /**
     * Hands the param over through App.pushParam under the base ContactBookActivity class key, not
     * in the Intent, then starts this subclass for a result. The context must be an Activity, or
     * the cast throws ClassCastException.
     */
    public static void runActivityForResult(Context context, ContactBookParam param, int requestCode) {
        App.pushParam(ContactBookActivity.class, param);
        ((Activity) context).startActivityForResult(new Intent(context, ODPlanContactBookActivity.class), requestCode);
    }

    /**
     * In multi-select, a department always opens instead of toggling. In single-select, a
     * selectable contact replaces the whole selection with its own id. That id either goes to
     * selectDone, which closes the screen only when it returns true, or is set as the result.
     * Unselectable contacts, and every tap outside select mode, open the contact instead.
     */
    protected void handleContactClick(Contact contact) {
        if (param.bSelectMode) {
            if (param.bMultiSelect) {
                if (contact instanceof DepartObj) {
                    openContactTarget(contact);
                } else {
                    if (isSelectable(contact)) {
                        toggleSelect(contact);
                    } else {
                        openContactTarget(contact);
                    }
                }
            } else {
                if (isSelectable(contact)) {
                    selectedIds.clear();
                    selectedIds.add(contact.getId());
                    if (param.selectDone != null) {
                        if (param.selectDone.onSelect(selectedIds, param.nCallerData)) {
                            finish();
                        }
                    } else {
                        setResultIds(selectedIds);
                        finish();
                    }
                } else {
                    openContactTarget(contact);
                }
            }
        } else {
            openContactTarget(contact);
        }
    }

    /**
     * Users open their detail page and groups open a chat room. Any other contact, such as a
     * department, opens a nested base contact book rooted at that contact's id.
     */
    protected void openContactTarget(Contact contact) {
        if (contact instanceof UserObj) {
            UserContactDetailActivity.runActivity(this, contact.getSId());
        } else if (contact instanceof GroupObj) {
            Router.openChatRoom(this, contact.getSId(), contact.getFullName(), ((GroupObj) contact).getTargetType());
        } else {
            // The param is cloned so the new title, parent and sources don't change this screen's
            // param. Source items and sections are cleared, and the same selectedIds object, not a
            // copy, is passed along with the gray ids.
            ContactBookParam param = (ContactBookParam) this.param.clone();
            param.title = contact.getFullName();
            param.parentId = contact.getId();
            param.sourceItems = null;
            param.sourceSections = null;
            param.selectedIds = selectedIds;
            param.selectedGrayIds = this.param.selectedGrayIds;
            bindCallbacks(param);
            ContactBookActivity.runActivity(ODPlanContactBookActivity.this, param);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the listener the base class set, so taps reach this class's handleContactClick.
        // Rows whose data is not a Contact are ignored.
        listView.setOnItemClickListener(new OnSingleItemClickListener() {
            @Override
            public void onSingleItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position at or past items.size() is ignored instead of throwing
                // IndexOutOfBoundsException.
                if (position >= items.size()){
                    return;
                }
                Object data = items.get(position);
                if (data instanceof Contact) {
                    handleContactClick((Contact) data);
                }
            }
        });
    }
}
