/*
 * Static helpers that show AlertDialog prompts and report the answer through a callback interface.
 * editText offers a prefilled EditText and passes its trimmed text when 确定 is pressed. choose
 * offers a single-choice list and passes the tapped index. Cancelling either dialog calls no
 * listener, so a caller gets no answer at all in that case.
 */
package com.pelvara.oa;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

/**
 * Small in-place prompts of the CRM detail screens, standing in for their field editor and option
 * screens: a text box for one field, or a single choice among names.
 */
final class FieldPrompt {
    private FieldPrompt() {
    }

    interface TextListener {
        void onText(String text);
    }

    interface ChoiceListener {
        void onChoice(int which);
    }

    static void editText(Context context, String title, String value, boolean numeric, final TextListener listener) {
        final EditText input = new EditText(context);
        // A null value becomes an empty box, and the cursor is placed after the existing text so
        // typing appends to it.
        input.setText(value == null ? "" : value);
        input.setSelection(input.getText().length());
        // A numeric prompt accepts digits with a decimal point; otherwise free multi-line text is
        // allowed.
        input.setInputType(numeric ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(input)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onText(input.getText().toString().trim());
                    }
                })
                .show();
    }

    static void choose(Context context, String title, String[] names, int checked, final ChoiceListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.onChoice(which);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
