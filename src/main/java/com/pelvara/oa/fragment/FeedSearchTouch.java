package com.pelvara.oa.fragment;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.pelvara.oa.SearchByTypeActivity;

/**
 * The search box of a feed list is only a button: lifting the finger on it opens the search of
 * that kind of content.
 */
class FeedSearchTouch implements View.OnTouchListener {
    private final Context context;
    private final int searchType;

    FeedSearchTouch(Context context, int searchType) {
        this.context = context;
        this.searchType = searchType;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            SearchByTypeActivity.launch(context != null ? context : v.getContext(), searchType);
        }
        return true;
    }
}
