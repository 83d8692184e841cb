/*
 * Routes taps on CrmFollowUpActivity by the tapped view's id. Back finishes the screen, while the
 * like count, like icon and reply button hand off to static helpers on the activity. The target
 * row opens either the customer or the opportunity behind the shown follow-up record.
 */
package com.pelvara.oa;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelvara.oa.manager.CustomerManager;
import com.pelvara.oa.model.CrmModel.CustomerModel;
import com.pelvara.uicomp.DialogClickListener;

/**
 * Taps on CrmFollowUpActivity (debounced): back closes; the like count lists who liked; the like
 * icon likes or unlikes; the target opens the customer (type 0) or the opportunity (type 1);
 * "回复" replies to the record.
 */
class FollowUpClickListener extends DialogClickListener {
    private final CrmFollowUpActivity activity;

    FollowUpClickListener(CrmFollowUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void logic(View v) {
        int id = v.getId();
        if (id == R.id.back_button) {
            activity.finish();
        } else if (id == R.id.like_count) {
            CrmFollowUpActivity.loadLikeUsers(activity);
        } else if (id == R.id.like_icon) {
            CrmFollowUpActivity.toggleLike(activity);
        } else if (id == R.id.create_reply) {
            CrmFollowUpActivity.replyToComment(activity);
        } else if (id == R.id.crm_follow_up_target && activity.comment != null) {
            // Type 0 opens the customer by its id as a string; any other type opens the
            // opportunity identified by the record's sub id.
            if (activity.comment.getType() == 0) {
                CustomerOpener.open(activity, Long.toString(activity.comment.getCustomerId()),
                        activity.comment.getCustomerName());
            } else {
                Intent intent = new Intent(activity, OpportunityDetailActivity.class);
                intent.putExtra("opportunityId", activity.comment.getSubId());
                // The customer is attached only when CustomerManager returns one; otherwise the
                // opportunity screen starts with just the opportunity id.
                CustomerModel customer = CustomerManager.getInstance().getCustomer(activity.comment.getCustomerId());
                if (customer != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("customer", customer);
                    intent.putExtras(bundle);
                }
                activity.startActivity(intent);
            }
        }
    }
}
