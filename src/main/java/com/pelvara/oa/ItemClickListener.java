/*
 * Serves two screens through two constructors: the one for ContactBookDefaultActivity handles taps
 * on list rows, and the one for GeneralApprovalCreateActivity handles taps on one form field. Each
 * constructor sets only its own fields. Each callback returns at once when its own activity is
 * null, so a listener built for one screen ignores the other kind of event. Row kinds are decided
 * by ContactRows, and a field's kind by item.type.
 */
package com.pelvara.oa;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvara.oa.dao.Organization;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.model.ReimburseChildren;
import com.pelvara.oa.model.UserModel;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A tap on an item, on two screens.
 * ContactBookDefaultActivity (list rows): "部门" browses the company's departments, "群组" the
 * groups, a person opens their card.
 * GeneralApprovalCreateActivity (a form field): a list field offers its options, a date field
 * opens the date wheel, a text or number field takes the keyboard.
 */
class ItemClickListener implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Set only by the contact-book constructor.
     */
    private ContactBookDefaultActivity bookActivity;
    private GeneralApprovalCreateActivity formActivity;
    /**
     * The tapped field; its type picks the branch in onClick, and the index of a picked option is
     * written into its value.
     */
    private ReimburseChildren.Items item;
    private TextView valueView;
    private int index;
    /**
     * May be null; then a tap on a field that is neither a list nor a date does nothing.
     */
    private EditText editText;

    ItemClickListener(ContactBookDefaultActivity activity) {
        this.bookActivity = activity;
    }

    ItemClickListener(GeneralApprovalCreateActivity activity, ReimburseChildren.Items item, TextView valueView,
                      int index, EditText editText) {
        this.formActivity = activity;
        this.item = item;
        this.valueView = valueView;
        this.index = index;
        this.editText = editText;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (bookActivity == null) {
            return;
        }
        Object row = parent.getItemAtPosition(position);
        if (!(row instanceof ContactsModel)) {
            return;
        }
        ContactsModel contact = (ContactsModel) row;
        // Department and group rows are checked first, and the person branch takes every other
        // contact.
        if (ContactRows.isDepartmentRow(contact)) {
            Organization company = ContactRows.company(bookActivity);
            // Without a known company, the department row does nothing.
            if (company != null) {
                DepartmentNavigationFragmentActivity.start(bookActivity, company);
            }
        } else if (ContactRows.isGroupRow(contact)) {
            bookActivity.startActivity(new Intent(bookActivity, ContactBookGroupActivity.class));
        } else {
            Intent intent = new Intent(bookActivity, UserContactDetailActivity.class);
            // The contact is converted to a user object for UserContactDetailActivity's "user"
            // extra.
            intent.putExtra("user", UserModel.getInstance(bookActivity).convertToUser(contact));
            bookActivity.startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        if (formActivity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) formActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // List and date fields hide the keyboard first, since they open a dialog or a wheel
        // instead of taking typed input.
        if ("list".equals(item.type)) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            showOptions();
        } else if ("date".equals(item.type)) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            GeneralApprovalCreateActivity.showDateWheel(formActivity, item, valueView, index);
        } else if (editText != null) {
            editText.requestFocus();
            editText.setSelection(editText.getText().length());
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void showOptions() {
        final String[] options;
        try {
            // The options come from the "items" property as JSON array text; if that text does not
            // parse, the stack trace is printed and no dialog opens.
            JSONArray array = new JSONArray(String.valueOf(item.properties.get("items")));
            options = new String[array.length()];
            for (int i = 0; i < array.length(); i++) {
                options[i] = array.getString(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        formActivity.dialog = new AlertDialog.Builder(formActivity)
                .setTitle(item.name)
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The option's index is stored, not its text: picking the third option
                        // stores "2" while the field shows options[2].
                        item.value = String.valueOf(which);
                        valueView.setText(options[which]);
                    }
                }).create();
        formActivity.dialog.show();
    }
}
