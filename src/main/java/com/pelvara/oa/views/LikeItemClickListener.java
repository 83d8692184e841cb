package com.pelvara.oa.views;

import android.view.View;

/**
 * A tap on the likes row opens the likes and marks them read.
 */
public class LikeItemClickListener implements View.OnClickListener {

    private final NotificationCenterView view;

    public LikeItemClickListener(NotificationCenterView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.clickLikeAction();
    }
}
