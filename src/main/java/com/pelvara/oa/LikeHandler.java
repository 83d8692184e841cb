package com.pelvara.oa;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.pelvara.oa.model.LikeData;

import java.util.List;

/**
 * Shows a loaded page of NotificationLikeActivity on the main thread: a refresh (what 2000)
 * replaces the list, a load-more (1000) appends to it; the offset moves past what is shown, and
 * loading is allowed again.
 */
class LikeHandler extends Handler {
    private final NotificationLikeActivity activity;

    LikeHandler(NotificationLikeActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        activity.resetLoading();
        activity.progressBar.setVisibility(View.GONE);
        if (activity.isFinishing() || msg.arg1 != 0) {
            return;
        }
        List<LikeData> page = (List<LikeData>) msg.obj;
        if (msg.what == 2000) {
            activity.likes.clear();
        }
        if (page != null) {
            activity.likes.addAll(page);
        }
        activity.offset = activity.likes.size();
        activity.adapter.notifyDataSetChanged();
    }
}
