package com.pelvara.design.dialog.actionsheet;

import android.content.Context;

import java.util.List;

/**
 * The bottom action sheet under the name the attendance screens use; it is an
 * ActionSheetAlertDialog.
 */
public class ActionSheet extends ActionSheetAlertDialog {

    public ActionSheet(Context context, List<ActionSheetItem> items, boolean titleOptional) {
        super(context, items, titleOptional);
    }
}
