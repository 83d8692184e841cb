/*
 * A click opens UserContactDetailActivity for the comment's author. It puts the User under the
 * "user" extra and starts the activity from the adapter's context.
 */
package com.pelvara.oa.adapter;

import android.content.Intent;
import android.view.View;

import com.pelvara.oa.UserContactDetailActivity;
import com.pelvara.oa.dao.User;

/**
 * The avatar of an opportunity comment opens its author's contact card.
 */
public class OpportunityCommentAvatarClickListener implements View.OnClickListener {

    private final OpportunityCommentAdapter adapter;
    private final User user;

    public OpportunityCommentAvatarClickListener(OpportunityCommentAdapter adapter, User user) {
        this.adapter = adapter;
        this.user = user;
    }

    @Override
    public void onClick(View v) {
        // A comment with a null author turns the tap into a no-op instead of opening an empty
        // card.
        if (user != null) {
            Intent intent = new Intent(adapter.context, UserContactDetailActivity.class);
            intent.putExtra("user", user);
            adapter.context.startActivity(intent);
        }
    }
}
