/*
 * Takes the cursor of an asynchronous content-resolver query and converts it into Activities
 * through ActivitiesListFragment.cursorToActivities. It merges them into the fragment's activities
 * list by token via ActivitiesQueries.apply. It then redraws adapter2 and ends the refresh.
 */
package com.pelvara.oa.fragment;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

/**
 * Local query of ActivitiesListFragment: the announcement rows fill (token 1) or extend (token 2)
 * its list.
 */
class FileDeleteClickListener extends AsyncQueryHandler {
    private final ActivitiesListFragment fragment;

    FileDeleteClickListener(ActivitiesListFragment fragment, ContentResolver resolver) {
        super(resolver);
        this.fragment = fragment;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        try {
            // Results for a detached fragment, or one whose adapter2 is not set yet, are dropped.
            if (fragment.getActivity() == null || fragment.adapter2 == null) {
                return;
            }
            ActivitiesQueries.apply(fragment.activities, ActivitiesListFragment.cursorToActivities(cursor), token);
            fragment.adapter2.notifyDataSetChanged();
            fragment.refreshView.onRefreshComplete();
        } finally {
            // The cursor is closed in finally, so every outcome releases it, including an early
            // return or an exception.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
