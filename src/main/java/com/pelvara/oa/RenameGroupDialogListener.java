/*
 * Confirm button of the group rename dialog: the trimmed text is refused with a toast when empty,
 * otherwise handed on to the activity to rename.
 */
package com.pelvara.oa;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

/**
 * "确定" of the group name on ChatGroupInfoActivity: a new, non-empty name is sent.
 */
class RenameGroupDialogListener implements DialogInterface.OnClickListener {
    private final ChatGroupInfoActivity activity;
    private final EditText input;

    RenameGroupDialogListener(ChatGroupInfoActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String name = input.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ApiResults.toast(activity, "群名称不能为空");
            return;
        }
        // Compared with the name currently displayed, so confirming the same name after trimming
        // sends no rename request.
        if (!name.equals(activity.groupNameText.getText().toString())) {
            activity.renameGroup(name);
        }
    }
}
