/*
 * Exactly one holder field is set, chosen by which constructor ran, and onClick branches on it to
 * pick the screen. The holder's id and position are read at click time, while commentCount and the
 * Activities item are fixed at construction.
 */
package com.pelvara.oa.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.pelvara.oa.AnnouncementDetailActivity;
import com.pelvara.oa.PostDetailActivity;
import com.pelvara.oa.dao.Activities;

/**
 * The comment button of a feed row opens the item's detail screen (where its comments are) with
 * the row position; the detail screen reports the new comment count back by that position.
 * Announcements (ActivitiesListFragment) open AnnouncementDetailActivity, posts
 * (ShareListFragment) PostDetailActivity.
 */
class CommentClickListener implements View.OnClickListener {
    private final Context context;
    private final ViewHolder activitiesHolder;
    private final ActivityViewHolder shareHolder;
    private final String commentCount;
    private final Activities activity;

    /**
     * The context comes from the adapter, so the detail screen is started from the list's context.
     */
    CommentClickListener(ActivitiesListFragment.ActivityAdapter adapter, ViewHolder holder, String commentCount,
                         Activities activity) {
        this.context = adapter.mContext;
        this.activitiesHolder = holder;
        this.shareHolder = null;
        this.commentCount = commentCount;
        this.activity = activity;
    }

    CommentClickListener(ShareListFragment$ActivityAdapter adapter, ActivityViewHolder holder, String commentCount,
                         Activities activity) {
        this.context = adapter.mContext;
        this.activitiesHolder = null;
        this.shareHolder = holder;
        this.commentCount = commentCount;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // A null activitiesHolder means the share constructor ran and shareHolder is set. The two
        // screens take the id under different extra names, announcementId and postId.
        if (activitiesHolder != null) {
            intent = new Intent(context, AnnouncementDetailActivity.class);
            intent.putExtra("announcementId", activitiesHolder.activityId);
            intent.putExtra("position", activitiesHolder.position);
        } else {
            intent = new Intent(context, PostDetailActivity.class);
            intent.putExtra("postId", shareHolder.activityId);
            intent.putExtra("position", shareHolder.position);
        }
        // Extras common to both screens: the count shown in the row and the item's object type.
        intent.putExtra("commentCount", commentCount);
        intent.putExtra("objectType", activity.getObjectType());
        context.startActivity(intent);
    }
}
