package com.pelvara.oa;

import android.content.Intent;
import android.view.View;

/**
 * Second choice of ReimburseChildDetailEditActivity's sheet: delete this entry — the form gets it
 * back as "delete" with result code 101131.
 */
class OptionTwoClickListener implements View.OnClickListener {
    static final int RESULT_DELETE = 101131;

    private final ReimburseChildDetailEditActivity activity;

    OptionTwoClickListener(ReimburseChildDetailEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.popupDialog.dismiss();
        Intent data = new Intent();
        data.putExtra("delete", activity.getChild());
        activity.setResult(RESULT_DELETE, data);
        activity.finish();
    }
}
