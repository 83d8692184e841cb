package com.pelvara.oa;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

/**
 * "确定" of the department name on DepartmentInfoActivity: a new department keeps the name for
 * saving; an existing one is renamed on the server.
 */
class DepartmentNameConfirmListener implements DialogInterface.OnClickListener {
    private final DepartmentInfoActivity activity;
    private final EditText input;

    DepartmentNameConfirmListener(DepartmentInfoActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String name = input.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ApiResults.toast(activity, activity.getString(R.string.notice_department_name_can_not_null));
            return;
        }
        activity.departmentName = name;
        if (activity.isCreating) {
            activity.titleText.setText(name);
        } else {
            activity.editDepartment(name, null);
        }
        DepartmentNameCancelListener.hideKeyboard(activity, input);
    }
}
