package com.lanritor.module;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Tells the user that a feature is not available in the company's product version.
 */
public class FeatureDisableDialog extends AlertDialog {

    public FeatureDisableDialog(Context context) {
        super(context);
        setMessage("\u5f53\u524d\u7248\u672c\u6682\u4e0d\u652f\u6301\u8be5\u529f\u80fd\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458");
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (DialogInterface.OnClickListener) null);
    }
}
