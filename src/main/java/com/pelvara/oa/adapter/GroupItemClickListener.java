package com.pelvara.oa.adapter;

import android.view.View;

import com.pelvara.oa.app.AppContext;
import com.pelvara.oa.model.ChatData;

/**
 * A tap on a group of the group chooser forwards the pending content to that group's chat.
 */
public class GroupItemClickListener implements View.OnClickListener {

    private final ChatGroupListAdapter adapter;
    private final ChatData chat;

    public GroupItemClickListener(ChatGroupListAdapter adapter, ChatData chat) {
        this.adapter = adapter;
        this.chat = chat;
    }

    @Override
    public void onClick(View v) {
        AppContext.getInstance().transmitToContact(adapter.mContext, chat.fullname, chat.targetId, chat.targetType);
    }
}
