/*
 * Handles OK of a field dialog. The trimmed input is compared with the row's current text, written
 * into activity.currentUser through the setter chosen by field, shown in the row and saved through
 * saveProfile.
 */
package com.pelvara.oa;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

/**
 * "确定" of a field dialog of MeDetailAcitvity: the text goes to the user's field (3 mobile,
 * 4 phone, 5 mail, 6 QQ), shows in the row and the profile is saved.
 */
class EditDialogPositiveListener implements DialogInterface.OnClickListener {
    private final MeDetailAcitvity activity;
    private final EditText editText;
    private final int field;
    private final TextView textView;

    EditDialogPositiveListener(MeDetailAcitvity activity, EditText editText, int field, TextView textView) {
        this.activity = activity;
        this.editText = editText;
        this.field = field;
        this.textView = textView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Trimming comes before the comparison: " 123 " against a row showing "123" counts as
        // unchanged, so nothing is saved.
        String text = editText.getText().toString().trim();
        if (text.equals(textView.getText().toString())) {
            return;
        }
        // field picks the setter. Any value other than 3–6 returns without changing the row or
        // saving.
        switch (field) {
            case 3:
                activity.currentUser.setMobile(text);
                break;
            case 4:
                activity.currentUser.setPhone(text);
                break;
            case 5:
                activity.currentUser.setEmail(text);
                break;
            case 6:
                activity.currentUser.setQq(text);
                break;
            default:
                return;
        }
        // The row is updated only after a setter has run, so the row matches currentUser when
        // saveProfile is called.
        textView.setText(text);
        activity.saveProfile();
    }
}
