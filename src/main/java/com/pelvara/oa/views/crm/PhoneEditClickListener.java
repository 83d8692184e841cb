/*
 * Handles a tap on a phone row of a PhonesSet by checking the set's isEditable flag at tap time.
 * While editable, it moves focus into the field, puts the cursor after the last character and asks
 * for the soft keyboard. Otherwise it opens the dialer with the trimmed number, and an empty
 * number does nothing.
 */
package com.pelvara.oa.views.crm;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * A tap on a phone row edits it while the set is editable, and dials it otherwise.
 */
public class PhoneEditClickListener implements View.OnClickListener {

    private final PhonesSet set;
    private final EditText edit;

    public PhoneEditClickListener(PhonesSet set, EditText edit) {
        this.set = set;
        this.edit = edit;
    }

    @Override
    public void onClick(View v) {
        if (set.isEditable) {
            edit.requestFocus();
            // Placing the cursor at the end makes new typing append to the existing number.
            edit.setSelection(edit.getText().length());
            ((InputMethodManager) set.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
        } else {
            String number = edit.getText().toString().trim();
            if (!TextUtils.isEmpty(number)) {
                set.getContext().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
            }
        }
    }
}
