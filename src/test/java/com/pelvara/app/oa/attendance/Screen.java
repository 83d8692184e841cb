package com.pelvara.app.oa.attendance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;

/**
 * What the field tests do on a screen as a user does: tap an item of the toolbar menu, look for a
 * text on the screen.
 */
public final class Screen {

    /**
     * The screen whose views FieldWatch prints when a test fails.
     */
    public static Activity watched;

    private Screen() {
    }

    /**
     * Taps the menu item: through the menu the screen made (its items' own click listeners
     * included), or as the system hands a tap to onOptionsItemSelected.
     */
    public static void tap(Activity activity, int itemId) {
        activity.invalidateOptionsMenu();
        ShadowLooper.idleMainLooper();
        Menu menu = shadowOf(activity).getOptionsMenu();
        if (menu != null && menu.findItem(itemId) != null) {
            menu.performIdentifierAction(itemId, 0);
        } else {
            shadowOf(activity).clickMenuItem(itemId);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Taps the menu item of a screen that hands the tap to the item's own click listener (set in
     * onCreateOptionsMenu), as the toolbar of an AppCompat screen does; an item without one goes
     * to onOptionsItemSelected.
     */
    public static void tapItem(Activity activity, int itemId) {
        android.view.Menu menu = menu(activity);
        if (!menu.performIdentifierAction(itemId, 0)) {
            shadowOf(activity).clickMenuItem(itemId);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * The screen's options menu as the system makes it for the toolbar on the first frame.
     */
    public static android.view.Menu menu(Activity activity) {
        android.support.v7.view.menu.MenuBuilder menu = new android.support.v7.view.menu.MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    /**
     * The visible text view under the view whose text contains the text, or null.
     */
    public static TextView find(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The visible edit box under the view whose hint contains the text, or null.
     */
    public static android.widget.EditText field(View view, String hint) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof android.widget.EditText && ((android.widget.EditText) view).getHint() != null
                && ((android.widget.EditText) view).getHint().toString().contains(hint)) {
            return (android.widget.EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.EditText found = field(((ViewGroup) view).getChildAt(i), hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Taps the item of the list dialog shown last (a MaterialDialog's list) whose text is given.
     */
    public static void choose(String item) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // A list dialog makes its rows on layout, as the screen lays the window out.
        View decor = dialog.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
        TextView text = find(decor, item);
        View row = text;
        while (row != null && !row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        (row == null ? text : row).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Taps the text on the screen as a finger does: the row or button around it that takes taps.
     */
    public static void click(Activity activity, String text) {
        View row = find(activity.getWindow().getDecorView(), text);
        while (row != null && !row.hasOnClickListeners()) {
            if (row.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                ShadowLooper.idleMainLooper();
                return;
            }
            row = row.getParent() instanceof View ? (View) row.getParent() : null;
        }
        row.performClick();
        ShadowLooper.idleMainLooper();
    }

    public static boolean shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text) != null;
    }
}
