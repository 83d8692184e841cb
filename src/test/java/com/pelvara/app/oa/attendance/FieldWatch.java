/*
 * Runs as a JUnit rule and, only when a test fails, prints what the screen showed: the toast count
 * and latest toast text, the text of every dialog shown, and the view tree of the activity held in
 * Screen.watched. tree writes one indented line per view, with its id, visibility, height and
 * text. text joins the texts of a dialog's views in depth-first order.
 */
package com.pelvara.app.oa.attendance;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.rules.TestWatcher;
import org.junit.runner.Description;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * On a failed test of the field part, prints what the user saw last: the toasts and the texts of
 * the dialogs shown.
 */
public class FieldWatch extends TestWatcher {

    @Override
    protected void failed(Throwable e, Description description) {
        StringBuilder seen = new StringBuilder("seen by the user in ").append(description.getMethodName()).append(":\n");
        seen.append("  toasts shown: ").append(ShadowToast.shownToastCount()).append('\n');
        seen.append("  latest toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        // getShownDialogs also lists dialogs that have since been dismissed, so those are printed
        // without the "(showing)" mark.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            seen.append("  dialog ").append(dialog.getClass().getSimpleName()).append(dialog.isShowing() ? " (showing): " : ": ")
                    .append(dialog.getWindow() == null ? "" : text(dialog.getWindow().getDecorView())).append('\n');
        }
        if (Screen.watched != null) {
            seen.append("  screen ").append(Screen.watched.getClass().getSimpleName()).append(":\n");
            tree(Screen.watched.getWindow().getDecorView(), "    ", seen);
        }
        // watched is static and the JVM is shared across tests, so it is cleared to stop a later
        // failure from printing this test's screen.
        Screen.watched = null;
        System.out.println(seen);
    }

    private static void tree(View view, String indent, StringBuilder out) {
        String id = "";
        try {
            // An id of zero or below is printed as nothing; a positive id that has no resource
            // entry name throws and falls back to the raw number.
            id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        } catch (RuntimeException e) {
            id = " #" + view.getId();
        }
        out.append(indent).append(view.getClass().getSimpleName()).append(id)
                .append(view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " GONE" : " INVISIBLE")
                .append(" h=").append(view.getHeight())
                .append(view instanceof TextView ? " '" + ((TextView) view).getText() + "'" : "").append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tree(((ViewGroup) view).getChildAt(i), indent + "  ", out);
            }
        }
    }

    /**
     * Each TextView's text is put in brackets, and the texts of a group's children are joined in
     * child order. For example, a title "A" over a button "OK" gives "[A][OK]".
     */
    private static String text(View view) {
        if (view instanceof TextView) {
            return "[" + ((TextView) view).getText() + "]";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
