package com.pelvara.oa;

import android.widget.TextView;

import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to saving one field of a contact on UserDetailsEditActivity: on success the row shows
 * the new value; otherwise the server's message shows.
 */
class FieldUpdateCallback implements BasicResponse.APIFinishCallback {
    private final UserDetailsEditActivity activity;
    private final TextView textView;
    private final Object value;

    FieldUpdateCallback(UserDetailsEditActivity activity, TextView textView, Object value) {
        this.activity = activity;
        this.textView = textView;
        this.value = value;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.dismissProgress();
        if (ApiResults.ok(response)) {
            String text = activity.displayText(value);
            if (text != null) {
                textView.setText(text);
            }
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
