package com.pelvara.design.dialog.actionsheet;

import android.content.Context;

import java.util.List;

/**
 * The bottom action sheet under the name the image screens use; it is an ActionSheetAlertDialog.
 */
public class ActionSheetDialog extends ActionSheetAlertDialog {

    public ActionSheetDialog(Context context, List<ActionSheetItem> items, boolean titleOptional) {
        super(context, items, titleOptional);
    }
}
