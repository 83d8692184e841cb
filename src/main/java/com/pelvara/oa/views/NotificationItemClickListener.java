package com.pelvara.oa.views;

import android.view.View;

/**
 * A tap on a notification category opens its item or its list.
 */
public class NotificationItemClickListener implements View.OnClickListener {

    private final NotificationCenterView view;
    private final NotificationTypeModel model;

    public NotificationItemClickListener(NotificationCenterView view, NotificationTypeModel model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void onClick(View v) {
        view.clickTypeAction(model);
    }
}
