package com.pelvara.oa;

import android.app.Activity;

/**
 * The back button of a screen closes it.
 */
class BackClickListener extends FinishClickListener {

    BackClickListener(Activity activity) {
        super(activity);
    }
}
