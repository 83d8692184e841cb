/*
 * Completion handler for a task status change made from one row of TaskListAdapter. A null
 * response or a non-zero status shows a toast and stops there. On status 0 it plays the adapter's
 * remove animation on the row, hides the row when the animation ends, and only then broadcasts the
 * task action so task lists reload.
 */
package com.pelvara.oa.adapter;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Toast;

import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Once a task's status has changed, its row slides out and the task lists reload.
 */
public class ExecuteResponseListener implements BasicResponse.APIFinishCallback {

    private final TaskListAdapter adapter;
    private final View row;

    public ExecuteResponseListener(TaskListAdapter adapter, View row) {
        this.adapter = adapter;
        this.row = row;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        if (response == null || response.status != 0) {
            // A null response has no server message, so a fixed failure text is shown instead.
            Toast.makeText(adapter.mContext, response == null ? "操作失败" : response.msg, Toast.LENGTH_SHORT).show();
            return;
        }
        adapter.initAnimation();
        // The listener is attached to the adapter's animation object, not to the row, and replaces
        // any listener set on it earlier.
        adapter.mListItemRemoveAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE rather than INVISIBLE, so the row stops taking space once it has slid out.
                row.setVisibility(View.GONE);
                adapter.mContext.sendBroadcast(new Intent("com.pelvara.oa.action.task"));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        row.startAnimation(adapter.mListItemRemoveAnimation);
    }
}
