package com.pelvara.oa.fragment;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

/**
 * Hands the rows of a PageListFragment's background query to its adapter: token 1 replaces the
 * list, token 2 (load more) appends to it.
 */
public class PageQueryHandler extends AsyncQueryHandler {

    private final PageListFragment<?, ?> fragment;

    public PageQueryHandler(PageListFragment<?, ?> fragment, ContentResolver resolver) {
        super(resolver);
        this.fragment = fragment;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        if (fragment.adapter == null || fragment.getActivity() == null) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        if (token == 2) {
            if (cursor != null) {
                fragment.adapter.addCursor(cursor);
            }
        } else {
            fragment.adapter.changeCursor(cursor);
        }
    }
}
