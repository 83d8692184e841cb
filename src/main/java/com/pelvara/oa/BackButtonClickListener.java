package com.pelvara.oa;

import android.view.View;

/**
 * The title bar's back button closes the screen.
 */
public class BackButtonClickListener implements View.OnClickListener {

    private final YXActivity activity;

    public BackButtonClickListener(YXActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
