/*
 * Builds a dialog with no title around a given view, pinned to the bottom of the screen at full
 * width and closed by a touch outside it.
 */
package com.pelvara.oa;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * The action sheet of ReimburseChildDetailEditActivity (edit, delete, cancel), shown at the bottom
 * of the screen.
 */
class PopupDialog extends Dialog {

    PopupDialog(ReimburseChildDetailEditActivity activity, Context context, View content) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A view can have only one parent, so it is detached from any earlier parent before it is
        // set as content; otherwise setContentView would throw.
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        setContentView(content);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}
