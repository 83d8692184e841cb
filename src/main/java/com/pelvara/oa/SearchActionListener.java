/*
 * Starts a SearchTask from the keyboard when either the IME search action or an Enter key-down
 * arrives. The new task is stored on the activity so the next trigger can cancel it before
 * replacing it.
 */
package com.pelvara.oa;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * The keyboard's search key on SearchByTypeActivity: a fresh search starts (any running one is
 * cancelled).
 */
class SearchActionListener implements TextView.OnEditorActionListener {
    private final SearchByTypeActivity activity;

    SearchActionListener(SearchByTypeActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Enter can arrive as a KeyEvent instead of IME_ACTION_SEARCH; its action is checked so
        // only the key-down counts.
        boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN;
        if (actionId != EditorInfo.IME_ACTION_SEARCH && !enter) {
            // Returning false leaves other editor actions to the default handling.
            return false;
        }
        // A cancelled AsyncTask skips onPostExecute, so an older search cannot overwrite the list
        // after the newer one starts.
        if (activity.searchTask != null && !activity.searchTask.isCancelled()) {
            activity.searchTask.cancel(true);
        }
        activity.searchTask = new SearchTask(activity);
        activity.searchTask.execute();
        activity.hideKeyboard(v);
        return true;
    }
}
