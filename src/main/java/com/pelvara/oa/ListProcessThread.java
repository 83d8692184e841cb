package com.pelvara.oa;

import android.view.View;

import com.pelvara.oa.model.CrmModel.CrmCommentModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes a loaded page of follow-up records for CustomerDetailActivity off the UI thread and shows
 * it: a refresh replaces the list, otherwise it is appended; the empty view shows while there are
 * none.
 */
class ListProcessThread extends Thread {
    private final CustomerDetailActivity activity;
    private final boolean refresh;
    private final List<CrmCommentModel> page = new ArrayList<CrmCommentModel>();

    @SuppressWarnings("unchecked")
    ListProcessThread(CustomerDetailActivity activity, boolean refresh, List list) {
        this.activity = activity;
        this.refresh = refresh;
        if (list != null) {
            for (Object item : list) {
                if (item instanceof CrmCommentModel) {
                    page.add((CrmCommentModel) item);
                }
            }
        }
    }

    @Override
    public void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                if (refresh) {
                    activity.comments.clear();
                }
                activity.comments.addAll(page);
                activity.offset = activity.comments.size();
                activity.commentAdapter.notifyDataSetChanged();
                activity.emptyView.setVisibility(activity.comments.isEmpty() ? View.VISIBLE : View.GONE);
                activity.loadingProgress.setVisibility(View.GONE);
                activity.refreshableList.onRefreshComplete();
            }
        });
    }
}
