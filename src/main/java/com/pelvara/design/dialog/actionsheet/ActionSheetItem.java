/*
 * Describes one action sheet row: its text, optional color and dimension resource ids, and the
 * listener called when the row is tapped. All constructors chain to the four-argument one.
 */
package com.pelvara.design.dialog.actionsheet;

import android.app.Dialog;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.Nullable;
import android.view.View;

import com.facebook.common.internal.DoNotStrip;

@DoNotStrip
public class ActionSheetItem {
    public String title;
    /**
     * 0 means no resource, in which case ActionSheetDialogItemView keeps the layout's default.
     */
    public int textColorRes;
    public int textSizeRes;
    /**
     * May be null, in which case the row is built non-clickable and never reports taps.
     */
    public OnSheetItemClickListener listener;

    public interface OnSheetItemClickListener {

        /**
         * Receives the tapped title view and the dialog showing the row, so the handler can
         * dismiss the dialog itself.
         */
        void onItemClick(View v, Dialog popupWindow);
    }

    public ActionSheetItem(String title, OnSheetItemClickListener listener) {
        this(title, 0, 0, listener);
    }

    /**
     * Returns this for chaining.
     */
    public ActionSheetItem setTextColorRes(@ColorRes int textColorRes) {
        this.textColorRes = textColorRes;
        return this;
    }

    public ActionSheetItem(String title, @ColorRes int textColorRes, OnSheetItemClickListener listener) {
        this(title, textColorRes, 0, listener);
    }

    public ActionSheetItem(String title, @ColorRes int textColorRes, @DimenRes int textSizeSp, @Nullable OnSheetItemClickListener listener) {
        this.title = title;
        this.listener = listener;
        this.textColorRes = textColorRes;
        this.textSizeRes = textSizeSp;
    }

}
