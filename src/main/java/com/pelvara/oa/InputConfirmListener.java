package com.pelvara.oa;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

/**
 * "确定" of a text field on UserDetailsEditActivity: the new text is saved on the contact (type 1
 * the name, 2 the job title, 5 the mail address); an empty text is refused.
 */
class InputConfirmListener implements DialogInterface.OnClickListener {
    private final UserDetailsEditActivity activity;
    private final EditText editText;
    private final int type;
    private final TextView textView;

    InputConfirmListener(UserDetailsEditActivity activity, EditText editText, int type, TextView textView) {
        this.activity = activity;
        this.editText = editText;
        this.type = type;
        this.textView = textView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String text = editText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            ApiResults.toast(activity, "内容不能为空");
            return;
        }
        if (text.equals(textView.getText().toString())) {
            return;
        }
        String field;
        switch (type) {
            case 1:
                field = "fullname";
                break;
            case 2:
                field = "jobTitle";
                break;
            case 5:
                field = "email";
                break;
            default:
                return;
        }
        activity.updateField(field, text, textView);
    }
}
