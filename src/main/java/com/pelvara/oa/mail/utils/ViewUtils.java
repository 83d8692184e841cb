/*
 * Shows or hides the soft keyboard for a view and sets a view's margins; every method is static
 * and a null view makes the keyboard methods do nothing.
 */
package com.pelvara.oa.mail.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard and layout helpers.
 */
public class ViewUtils {

    public static void hideIME(Context context, View view) {
        if (view == null) {
            return;
        }
        // The keyboard is hidden for the window the view is attached to, found through its window
        // token.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showIME(Context context, View view) {
        if (view == null) {
            return;
        }
        // The view takes focus first, since the input method shows only for the view that has
        // focus.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Sets the view's margins when its layout params have margins.
     */
    public static void setMargin(View view, int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMargins(left, top, right, bottom);
            // Setting the params again makes the view lay out with the new margins; params without
            // margins leave the view unchanged.
            view.setLayoutParams(params);
        }
    }
}
