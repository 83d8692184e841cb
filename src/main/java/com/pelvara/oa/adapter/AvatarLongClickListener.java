package com.pelvara.oa.adapter;

import android.text.TextUtils;
import android.view.View;

import com.pelvara.oa.model.ChatMessage;

/**
 * A long press on a sender's avatar mentions that sender ("@name ") in a group chat's input.
 */
public class AvatarLongClickListener implements View.OnLongClickListener {

    private final ChatDetailAdapter adapter;
    private final ChatMessage message;

    public AvatarLongClickListener(ChatDetailAdapter adapter, ChatMessage message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public boolean onLongClick(View v) {
        if (adapter.isWeimi || TextUtils.isEmpty(message.sourceName)) {
            return false;
        }
        adapter.sendListener.insertAtMention("@" + message.sourceName + " ");
        return true;
    }
}
