/*
 * Opens a dialog listing who liked the item on WorkDetailActivity. Each liker's id is resolved to
 * a locally stored user.
 */
package com.pelvara.oa;

import android.view.View;

import com.pelvara.oa.crm.dialog.LikesDialog;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.BasicDetailModel$Liker;
import com.pelvara.oa.model.UserModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The like count of WorkDetailActivity: lists who liked the item.
 */
class LikeCountClickListener implements View.OnClickListener {
    private final WorkDetailActivity activity;

    LikeCountClickListener(WorkDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // No likers means no dialog at all.
        if (activity.likers == null || activity.likers.isEmpty()) {
            return;
        }
        List<User> users = new ArrayList<User>();
        for (BasicDetailModel$Liker liker : activity.likers) {
            // A liker whose id finds no local user is dropped, so the dialog can list fewer people
            // than the like count, or nobody.
            User user = UserModel.getInstance(activity).queryUserByUserId(liker.createdById);
            if (user != null) {
                users.add(user);
            }
        }
        new LikesDialog(activity).showLikers(users);
    }
}
