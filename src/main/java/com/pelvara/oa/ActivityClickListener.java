/*
 * DialogClickListener passes each tap to logic, which branches by view id and, for
 * CrmCustomEditText fields, by the field's parameter name. Picker choices and in-place text edits
 * are fed back through the activity's own onActivityResult with fixed request codes, so one result
 * path handles both real pickers and these prompts. The handler relies on the activity's plan,
 * name arrays, isNewRecord, hasPermission and editingField being set before the taps arrive.
 */
package com.pelvara.oa;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.pelvara.oa.crm.view.CrmCustomEditText;
import com.pelvara.oa.dialog.MessageConfirmDialog;
import com.pelvara.uicomp.DialogClickListener;

/**
 * Taps on ReceivableMoneyRecordActivity (debounced): back leaves (asking first for a new record);
 * "保存" checks and creates the record; the date row opens the date wheel; invoice and pay type
 * offer their names (as requests 4128 and 4124 would answer); the owner row opens the owner picker
 * (request 4120); the remove icon asks and deletes; in a record's detail a tapped field (amount,
 * stage, description) is edited in place and saved.
 */
class ActivityClickListener extends DialogClickListener {
    private final ReceivableMoneyRecordActivity activity;

    ActivityClickListener(ReceivableMoneyRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void logic(View v) {
        int id = v.getId();
        if (id == R.id.back_icon) {
            activity.onBackPressed();
        } else if (id == R.id.more_trends) {
            // Nothing is sent unless verifyInput passes; the attachment paths are read from the
            // list just before submit(true).
            if (activity.verifyInput()) {
                activity.showDefaultLoading();
                activity.attachmentPaths = activity.listView.getPathList();
                activity.submit(true);
            }
        } else if (id == R.id.paid_date) {
            activity.showDateTimePicker(activity.paidDate);
        } else if (id == R.id.is_invoice) {
            // The plan's current value is preselected; the chosen index comes back through request
            // 4128.
            choose(activity.invoiceNames, activity.plan.isInvoice, 4128);
        } else if (id == R.id.pay_type) {
            choose(activity.payTypeNames, activity.plan.payType, 4124);
        } else if (id == R.id.owner) {
            activity.startActivityForResult(new Intent(activity, SelectCustomerOwnerActivity.class), 4120);
        } else if (id == R.id.remove_btn) {
            new MessageConfirmDialog(activity, new MessageConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onButtonOkClick(MessageConfirmDialog dialog) {
                    dialog.dismiss();
                    activity.deleteRecord();
                }
            }, "确定删除该回款记录?", "删除", "取消").show();
        } else if (v instanceof CrmCustomEditText) {
            final CrmCustomEditText field = (CrmCustomEditText) v;
            final String name = field.getParamsField();
            if (TextUtils.isEmpty(name)) {
                return;
            }
            // editingField is set before the prompt so that onActivityResult(4121) knows which
            // field the text belongs to.
            activity.editingField = name;
            // The boolean is false only for description, the one field the check below allows to
            // be saved empty.
            FieldPrompt.editText(activity, null, field.getContent(), !"description".equals(name),
                    new FieldPrompt.TextListener() {
                        @Override
                        public void onText(String text) {
                            // Empty text is dropped for every field except description, which can
                            // be cleared.
                            if (TextUtils.isEmpty(text) && !"description".equals(name)) {
                                return;
                            }
                            Intent data = new Intent();
                            data.putExtra("result", text);
                            // The text is fed in as request 4121 with RESULT_OK, as if a picker
                            // had returned it, and updateRecord then saves it.
                            activity.onActivityResult(4121, Activity.RESULT_OK, data);
                            activity.updateRecord();
                        }
                    });
        }
    }

    private void choose(String[] names, int checked, final int requestCode) {
        // An existing record needs hasPermission for these choices; a new record always allows
        // them.
        if (!activity.isNewRecord && !activity.hasPermission) {
            return;
        }
        FieldPrompt.choose(activity, null, names, checked, new FieldPrompt.ChoiceListener() {
            @Override
            public void onChoice(int which) {
                Intent data = new Intent();
                data.putExtra("select", which);
                // The result code is 20, not RESULT_OK, so onActivityResult must accept 20 for
                // requests 4128 and 4124.
                activity.onActivityResult(requestCode, 20, data);
            }
        });
    }
}
