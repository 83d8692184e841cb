package com.pelvara.oa;

import android.view.View;

/**
 * Back on SuccessfulApplicationInfoActivity: closes the screen.
 */
class BackClickListener4 implements View.OnClickListener {
    private final SuccessfulApplicationInfoActivity activity;

    BackClickListener4(SuccessfulApplicationInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
