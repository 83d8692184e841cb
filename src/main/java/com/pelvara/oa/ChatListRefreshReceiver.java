/*
 * Reacts to any broadcast it is registered for by asking its ChatListActivity to load the chats
 * again. The intent and its action are not looked at.
 */
package com.pelvara.oa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * "com.pelvara.oa.action.refreshchatlist": ChatListActivity reads its chats again from the local
 * store.
 */
class ChatListRefreshReceiver extends BroadcastReceiver {
    private final ChatListActivity activity;

    ChatListRefreshReceiver(ChatListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.loadChats();
    }
}
