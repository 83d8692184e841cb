/*
 * Opens the contact card of a message's sender, found by looking up the message's source id in the
 * local user model. The tap does nothing when the adapter's isWeimi flag is set.
 */
package com.pelvara.oa.adapter;

import android.content.Intent;
import android.view.View;

import com.pelvara.oa.UserContactDetailActivity;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.ChatMessage;
import com.pelvara.oa.model.UserModel;

/**
 * The avatar of a received message opens the sender's contact card.
 */
public class ChatSenderAvatarClickListener implements View.OnClickListener {

    private final ChatDetailAdapter adapter;
    private final ChatMessage message;

    public ChatSenderAvatarClickListener(ChatDetailAdapter adapter, ChatMessage message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        if (adapter.isWeimi) {
            return;
        }
        // When no user matches the source id, the lookup gives null and the tap has no effect,
        // with no message shown.
        User user = UserModel.getInstance(adapter.mContext).queryUserByUserId(message.sourceId);
        if (user != null) {
            Intent intent = new Intent(adapter.mContext, UserContactDetailActivity.class);
            intent.putExtra("user", user);
            adapter.mContext.startActivity(intent);
        }
    }
}
