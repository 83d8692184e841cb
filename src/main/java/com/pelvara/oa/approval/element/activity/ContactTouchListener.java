package com.pelvara.oa.approval.element.activity;

import android.view.MotionEvent;
import android.view.View;

import com.pelvara.oa.ContactBookGlobalSearchCheckableActivity;
import com.pelvara.oa.model.ContactsModel;

import java.util.ArrayList;

/**
 * A tap on the search box of the one-choice picker opens the search, whose pick answers for the
 * same element.
 */
public class ContactTouchListener implements View.OnTouchListener {

    private final ContactDepSingleActivity activity;

    public ContactTouchListener(ContactDepSingleActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            ContactBookGlobalSearchCheckableActivity.launchWithKey(activity, 0,
                    new ArrayList<ContactsModel>(), activity.intentKey, true);
        }
        return true;
    }
}
