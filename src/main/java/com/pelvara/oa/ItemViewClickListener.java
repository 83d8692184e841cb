/*
 * Handles a tap on a form row of GeneralCreateAddOneActivity, branching on the item's type. First
 * it records the row as the screen's current item and pending index, so the date picker and the
 * field watchers act on this row. A list row opens an options dialog built from the item's "items"
 * JSON array, and a date row opens the screen's date picker. Any other type focuses the row's
 * input and raises the keyboard.
 */
package com.pelvara.oa;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvara.oa.model.ReimburseChildren;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A tap on a form row of GeneralCreateAddOneActivity: a list field offers its options (the value
 * becomes the chosen index), a date field opens the date wheel, a typed field takes the keyboard.
 */
class ItemViewClickListener implements View.OnClickListener {
    private final GeneralCreateAddOneActivity activity;
    private final ReimburseChildren.Items item;
    private final TextView valueView;
    private final int index;
    private final EditText input;

    ItemViewClickListener(GeneralCreateAddOneActivity activity, ReimburseChildren.Items item, TextView valueView,
                          int index, EditText input) {
        this.activity = activity;
        this.item = item;
        this.valueView = valueView;
        this.index = index;
        this.input = input;
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Set before branching, so every branch, including the picker, works on this row.
        activity.currentItem = item;
        activity.pendingIndex = index;
        // The category wheel closes for every type. The date wheel is hidden in the list and text
        // branches only, since the date branch opens it.
        activity.hideWheel(v);
        if ("list".equals(item.type)) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            activity.hideDateWheel(v);
            showOptions();
        } else if ("date".equals(item.type)) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            GeneralCreateAddOneActivity.showDateTimePicker(activity, item, valueView, index);
        } else {
            activity.hideDateWheel(v);
            input.requestFocus();
            // Puts the cursor after any existing text.
            input.setSelection(input.getText().length());
            imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Parses the options and shows them in a dialog kept in the activity's confirmDialog. If the
     * "items" property does not parse as a JSON array of strings, the error is printed and no
     * dialog appears.
     */
    private void showOptions() {
        final String[] options;
        try {
            JSONArray array = new JSONArray(String.valueOf(item.properties.get("items")));
            options = new String[array.length()];
            for (int i = 0; i < array.length(); i++) {
                options[i] = array.getString(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        activity.confirmDialog = new AlertDialog.Builder(activity)
                .setTitle(item.name)
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The value stores the chosen position, not its text. For options
                        // ["A","B","C"], tapping "B" stores "1" and shows "B".
                        item.value = String.valueOf(which);
                        valueView.setText(options[which]);
                    }
                }).create();
        activity.confirmDialog.show();
    }
}
