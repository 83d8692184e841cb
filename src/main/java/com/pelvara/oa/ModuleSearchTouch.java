package com.pelvara.oa;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

/**
 * The search box of a module's list screen is a button: lifting the finger opens the search of
 * that module's kind (SearchByTypeActivity search type).
 */
class ModuleSearchTouch implements View.OnTouchListener {
    private final Activity activity;
    private final int searchType;

    ModuleSearchTouch(Activity activity, int searchType) {
        this.activity = activity;
        this.searchType = searchType;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            SearchByTypeActivity.launch(activity, searchType);
        }
        return true;
    }
}
