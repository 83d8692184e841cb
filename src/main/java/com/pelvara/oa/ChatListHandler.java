package com.pelvara.oa;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.pelvara.oa.model.ChatData;

import java.util.List;

/**
 * Shows the chats of ChatListActivity on the main thread (what MSG_CHATS, the list read from the
 * local store): they replace the list and the unread total goes to the tab.
 */
class ChatListHandler extends Handler {
    static final int MSG_CHATS = 1;

    private final ChatListActivity activity;

    ChatListHandler(ChatListActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        if (msg.what != MSG_CHATS || activity.isFinishing()) {
            return;
        }
        activity.progressBar.setVisibility(View.GONE);
        List<ChatData> chats = (List<ChatData>) msg.obj;
        activity.chats.clear();
        if (chats != null) {
            activity.chats.addAll(chats);
        }
        activity.chatAdapter.notifyDataSetChanged();
        activity.sendUnreadCount(activity.chats);
    }
}
