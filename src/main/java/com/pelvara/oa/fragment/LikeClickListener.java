/*
 * Sends a like toggle for a feed row's object to the server and, on success, posts an
 * OnRefreshEventByPosition on the EventBus carrying the row position and the new liked state. A
 * click records whether the current user had liked the row, disables the button and wraps itself
 * in EnableAgain. EnableAgain re-enables the button when any answer arrives and then passes the
 * answer on. The constructor used decides which row holder supplies the position.
 */
package com.pelvara.oa.fragment;

import android.content.Context;
import android.view.View;

import com.pelvara.oa.dao.Activities;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.model.event.OnRefreshEventByPosition;
import com.pelvara.oa.net.LikeApi;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The like button of a feed row (ActivitiesListFragment, ShareListFragment): the server toggles
 * the current user's like, then the row's list hears an OnRefreshEventByPosition with the new
 * state and redraws the count.
 */
class LikeClickListener implements View.OnClickListener, BasicResponse.APIFinishCallback {
    private final Context context;
    private final JSONArray likeList;
    private final String objectId;
    private final String objectType;
    private final ActivitiesListFragment.ActivityAdapter activitiesAdapter;
    private final ViewHolder activitiesHolder;
    private final ActivityViewHolder shareHolder;
    /**
     * Holds the liked state read at click time; the event reports its opposite, because the
     * request toggles.
     */
    private boolean likedBefore;

    /**
     * Used for ActivitiesListFragment rows; shareHolder stays null, so OnRemoteApiFinish reads the
     * position from activitiesHolder.
     */
    LikeClickListener(ActivitiesListFragment.ActivityAdapter adapter, ViewHolder holder, JSONArray likeList,
                      JSONObject object, Activities activity) {
        this.context = adapter.mContext;
        this.activitiesAdapter = adapter;
        this.activitiesHolder = holder;
        this.shareHolder = null;
        this.likeList = likeList;
        this.objectId = JsonUtils.getString(object, "id");
        this.objectType = activity.getObjectType();
    }

    /**
     * Used for ShareListFragment rows; activitiesHolder is null, so the position comes from
     * shareHolder.
     */
    LikeClickListener(ShareListFragment$ActivityAdapter adapter, ActivityViewHolder holder, JSONArray likeList,
                      JSONObject object, Activities activity) {
        this.context = adapter.mContext;
        this.activitiesAdapter = null;
        this.activitiesHolder = null;
        this.shareHolder = holder;
        this.likeList = likeList;
        this.objectId = JsonUtils.getString(object, "id");
        this.objectType = activity.getObjectType();
    }

    /**
     * True when likeList holds an entry whose createdById is the current user.
     */
    static boolean likedByMe(Context context, JSONArray likeList) {
        YXUser user = YXUser.currentUser(context);
        // With no signed-in user or no like list, the row counts as not liked.
        if (user == null || likeList == null) {
            return false;
        }
        for (int i = 0; i < likeList.length(); i++) {
            try {
                JSONObject json = likeList.getJSONObject(i);
                // Matches on createdById; an entry that can't be read as a JSON object is logged
                // and skipped.
                if (user.getId() != null && user.getId().equals(JsonUtils.getString(json, "createdById"))) {
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // The button is disabled so that further taps can't send a second toggle before the answer
        // arrives.
        v.setEnabled(false);
        // Read from the row's like list before sending, while that list still shows the old state.
        likedBefore = likedByMe(context, likeList);
        LikeApi api = new LikeApi(objectId, objectType);
        new PelvaraHttpResponseHandler(api, new EnableAgain(this, v));
        PelvaraRestClient.execute(api);
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        // A failure or missing answer posts nothing; EnableAgain has already turned the button
        // back on.
        if (response == null || response.status != 0) {
            return;
        }
        OnRefreshEventByPosition event = new OnRefreshEventByPosition();
        event.setFlag(OnRefreshEventByPosition.REFRESH_LIKED);
        // The position is read from the holder when the answer arrives, not when the click
        // happened.
        event.setPosition(activitiesHolder != null ? activitiesHolder.position : shareHolder.position);
        // For example, a row liked before the click produces an event saying not liked.
        event.setIsLiked(!likedBefore);
        EventBus.getDefault().post(event);
    }

    /**
     * Turns the button back on when the answer comes, then hands it on.
     */
    private static final class EnableAgain implements BasicResponse.APIFinishCallback {
        private final LikeClickListener listener;
        private final View button;

        EnableAgain(LikeClickListener listener, View button) {
            this.listener = listener;
            this.button = button;
        }

        @Override
        public void OnRemoteApiFinish(BasicResponse response) {
            // Re-enabled first, on success or failure alike, before the outcome goes to the
            // listener.
            button.setEnabled(true);
            listener.OnRemoteApiFinish(response);
        }
    }
}
