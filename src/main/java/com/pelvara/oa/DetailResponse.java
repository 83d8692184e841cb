package com.pelvara.oa;

import android.view.View;

import com.pelvara.oa.sdk.net.http.BasicResponse;

import org.json.JSONObject;

/**
 * The item a DetailActivity asked for: its JSON is shown through bindDetail; a failure hides the
 * progress bar and is told.
 */
abstract class DetailResponse implements BasicResponse.APIFinishCallback {
    private final DetailActivity activity;

    DetailResponse(DetailActivity activity) {
        this.activity = activity;
    }

    /** The raw item JSON of the answer, or null when the answer is of another kind. */
    abstract JSONObject json(BasicResponse response);

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        if (activity.isFinishing()) {
            return;
        }
        if (activity.loadingView != null) {
            activity.loadingView.setVisibility(View.GONE);
        }
        JSONObject json = ApiResults.ok(response) ? json(response) : null;
        if (json != null) {
            activity.bindDetail(json);
        } else {
            activity.progressBar.setVisibility(View.GONE);
            ApiResults.toastFailure(activity, response);
        }
    }
}
