package com.pelvara.oa;

import android.content.Intent;
import android.view.View;

import com.pelvara.uicomp.DialogClickListener;

/**
 * Taps on ReportActivity (debounced): back keeps the draft and the receivers and closes; "发送"
 * checks the input and sends (images first); the clear icon empties the title; the recipients row
 * opens the contact picker (request 4000), the participants row the scope picker (request 2000);
 * the period opens DateSelectActivity for the report's type (request 2003).
 */
class ReportClickListener extends DialogClickListener {
    private final ReportActivity activity;

    ReportClickListener(ReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void logic(View v) {
        int id = v.getId();
        if (id == R.id.title_bar_back) {
            activity.persistDraft();
            activity.saveDraftState();
            activity.finish();
        } else if (id == R.id.title_bar_tv_right) {
            if (ReportActivity.validateInput(activity)) {
                ReportActivity.startSubmit(activity);
            }
        } else if (id == R.id.editor_clear) {
            activity.contentInput.setText("");
        } else if (id == R.id.row_contacts) {
            Intent intent = new Intent(activity, ContactBookScopeActivity.class);
            intent.putExtra("type", 3);
            intent.putExtra("selectedContacts", activity.selectedContactsAll);
            activity.startActivityForResult(intent, 4000);
        } else if (id == R.id.row_chat) {
            Intent intent = new Intent(activity, ContactBookScopeActivity.class);
            intent.putExtra("type", 3);
            intent.putExtra("selectedContacts", activity.selectedContacts);
            activity.startActivityForResult(intent, 2000);
        } else if (id == R.id.report_time) {
            Intent intent = new Intent(activity, DateSelectActivity.class);
            intent.putExtra("reportType", activity.reportType);
            activity.startActivityForResult(intent, 2003);
        }
    }
}
