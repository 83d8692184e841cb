/*
 * Turns a touch on the search box into a launch of the forwarding search, passing the activity's
 * current search type.
 */
package com.pelvara.oa;

import android.view.MotionEvent;
import android.view.View;

/**
 * The search box of ContactBookTransmitActivity opens the forwarding contact search.
 */
class TransmitTouchListener implements View.OnTouchListener {
    private final ContactBookTransmitActivity activity;

    TransmitTouchListener(ContactBookTransmitActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_UP launches, so one tap starts the search once rather than on down and on
        // every move.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            ContactBookGlobalSearchTransmitActivity.launchTransmit(activity, activity.getSearchType());
        }
        // Consuming every event keeps the box's own touch handling, such as focusing, from
        // running.
        return true;
    }
}
