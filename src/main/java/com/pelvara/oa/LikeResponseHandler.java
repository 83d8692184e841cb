package com.pelvara.oa;

import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to liking the item of WorkDetailActivity: on success the icon turns liked and the
 * comments (with the likers) are loaded again; otherwise the server's message shows.
 */
class LikeResponseHandler implements BasicResponse.APIFinishCallback {
    private final WorkDetailActivity activity;

    LikeResponseHandler(WorkDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.dismissProgress();
        if (ApiResults.ok(response)) {
            activity.likeButton.setImageResource(R.drawable.icon_has_good);
            activity.setResult(com.pelvara.oa.fragment.ActivitiesListFragment.REQUEST_CODE_COMPOSE);
            activity.loadComments();
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
