package com.pelvara.oa;

import android.content.Context;

/**
 * The leave sheet of GeneralApprovalActivity: a title and two choices (save the form, leave
 * without saving) plus cancel.
 */
class OptionDialog extends ActionSheetDialog {
    OptionDialog(Context context, String title, String first, String second, ADialogListener listener) {
        super(context, title, first, second, listener);
    }
}
