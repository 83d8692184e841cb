package com.pelvara.app.oa.attendance;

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
     * Taps the menu item as a finger does: on the bar the screen shows (its support action bar),
     * where the item is shown; an item with its own view takes the tap on that view. Fails where
     * the screen shows no bar or the bar doesn't show the item.
     */
    public static void tap(Activity activity, int itemId) {
        android.view.MenuItem item = menu(activity).findItem(itemId);
        if (item == null || !item.isVisible()) {
            throw new AssertionError(activity.getClass().getSimpleName() + "'s bar shows no item "
                    + (itemId == 0 ? "without an id" : activity.getResources().getResourceEntryName(itemId)));
        }
        View own = item.getActionView();
        if (own != null && own.hasOnClickListeners()) {
            own.performClick();
        } else {
            bar(activity).getMenu().performIdentifierAction(itemId, 0);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * The menu of the bar the screen shows, as the screen last made it for that bar; fails where
     * the screen shows no bar.
     */
    public static Menu menu(Activity activity) {
        // the bar's toolbar fills its menu on the next frame after the screen asks it to
        ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
        return bar(activity).getMenu();
    }

    /**
     * The toolbar that shows the screen's support action bar, where it is on screen.
     */
    private static android.support.v7.widget.Toolbar bar(Activity activity) {
        android.support.v7.app.ActionBar bar = activity instanceof android.support.v7.app.AppCompatActivity
                ? ((android.support.v7.app.AppCompatActivity) activity).getSupportActionBar() : null;
        View toolbar = null;
        if (bar != null && bar.isShowing()) {
            try {
                java.lang.reflect.Field decor = bar.getClass().getDeclaredField("mDecorToolbar");
                decor.setAccessible(true);
                toolbar = ((android.support.v7.widget.DecorToolbar) decor.get(bar)).getViewGroup();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        if (toolbar == null || !toolbar.isShown()) {
            throw new AssertionError(activity.getClass().getSimpleName() + " shows no bar");
        }
        return (android.support.v7.widget.Toolbar) toolbar;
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
