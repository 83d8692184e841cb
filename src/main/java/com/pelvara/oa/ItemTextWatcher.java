/*
 * Copies a form field's text into its item's value after every edit. When the watcher was built
 * for GeneralCreateAddOneActivity, each edit also marks that screen as edited. With the
 * GeneralApprovalCreateActivity constructor, addOneActivity stays null and only the value is
 * copied.
 */
package com.pelvara.oa;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.pelvara.oa.model.ReimburseChildren;

/**
 * Keeps a typed (string or number) form field's value in step with its input, on
 * GeneralApprovalCreateActivity and GeneralCreateAddOneActivity.
 */
class ItemTextWatcher implements TextWatcher {
    private GeneralCreateAddOneActivity addOneActivity;
    private final ReimburseChildren.Items item;
    private final EditText input;

    ItemTextWatcher(GeneralApprovalCreateActivity activity, ReimburseChildren.Items item, EditText input) {
        this.item = item;
        this.input = input;
    }

    ItemTextWatcher(GeneralCreateAddOneActivity activity, ReimburseChildren.Items item, EditText input) {
        this.addOneActivity = activity;
        this.item = item;
        this.input = input;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The whole current text is read from the input rather than from the Editable, and it
        // replaces the value on every keystroke.
        item.value = input.getText().toString();
        // Null only for watchers made by the first constructor.
        if (addOneActivity != null) {
            GeneralCreateAddOneActivity.markEdited(addOneActivity);
        }
    }
}
