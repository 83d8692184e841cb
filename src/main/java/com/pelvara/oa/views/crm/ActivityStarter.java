package com.pelvara.oa.views.crm;

import android.content.Intent;

/**
 * Starts the dial screen that a DialPopupWindow builds for the chosen number.
 */
public interface ActivityStarter {

    void call(Intent intent);
}
