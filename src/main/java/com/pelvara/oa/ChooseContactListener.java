package com.pelvara.oa;

import android.content.Intent;
import android.view.View;

/**
 * The "@" entry of a PhotoChooseActicity picker bar: opens the contact scope picker; the chosen
 * contacts come back on request 2001 and are mentioned in the text.
 */
class ChooseContactListener implements View.OnClickListener {
    private final PhotoChooseActicity activity;

    ChooseContactListener(PhotoChooseActicity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ContactBookScopeActivity.class);
        intent.putExtra("type", 3);
        activity.startActivityForResult(intent, 2001);
    }
}
