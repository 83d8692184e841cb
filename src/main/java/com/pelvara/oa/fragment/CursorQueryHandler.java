/*
 * Receives the cursor of an asynchronous content-resolver query for ShareListFragment. It turns
 * the rows into Activities through cursorToActivities and merges them into the fragment's
 * activities list with ActivitiesQueries.apply, keyed by the query token. It then redraws the
 * adapter and ends the pull-to-refresh.
 */
package com.pelvara.oa.fragment;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

/**
 * Local query of ShareListFragment: the post rows fill (token 1) or extend (token 2) its list.
 */
class CursorQueryHandler extends AsyncQueryHandler {
    private final ShareListFragment fragment;

    CursorQueryHandler(ShareListFragment fragment, ContentResolver resolver) {
        super(resolver);
        this.fragment = fragment;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        try {
            // A detached fragment, or one whose adapter is not set, drops the result; the finally
            // block still closes the cursor.
            if (fragment.getActivity() == null || fragment.activityAdapter == null) {
                return;
            }
            ActivitiesQueries.apply(fragment.activities, ShareListFragment.cursorToActivities(cursor), token);
            fragment.activityAdapter.notifyDataSetChanged();
            fragment.refreshView.onRefreshComplete();
        } finally {
            // Closing happens on every path: after the early return, after a normal merge, and
            // when apply throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
