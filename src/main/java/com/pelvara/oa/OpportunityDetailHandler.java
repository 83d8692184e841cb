package com.pelvara.oa;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelvara.oa.model.CrmModel.CrmCommentModel;
import com.pelvara.oa.model.CrmModel.OpportunityModel;

import java.util.List;

/**
 * Shows what the background loads of OpportunityDetailActivity found, on the main thread: an
 * opportunity (MSG_OPPORTUNITY) or follow-up records (MSG_RECORDS, shown while the list is still
 * empty).
 */
class OpportunityDetailHandler extends Handler {
    static final int MSG_OPPORTUNITY = 1;
    static final int MSG_RECORDS = 2;

    private final OpportunityDetailActivity activity;

    OpportunityDetailHandler(OpportunityDetailActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        if (activity.isFinishing() || msg.obj == null) {
            return;
        }
        if (msg.what == MSG_OPPORTUNITY) {
            if (activity.opportunity == null) {
                activity.opportunity = (OpportunityModel) msg.obj;
                activity.showOpportunity(activity.opportunity);
            }
        } else if (msg.what == MSG_RECORDS && activity.comments.isEmpty()) {
            activity.comments.addAll((List<CrmCommentModel>) msg.obj);
            OpportunityCommentCallback.refreshList(activity);
        }
    }
}
