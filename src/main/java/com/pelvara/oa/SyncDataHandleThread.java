package com.pelvara.oa;

import android.text.TextUtils;

import com.pelvara.oa.chat.ChatDataManager;
import com.pelvara.oa.chat.ConfigStore;
import com.pelvara.oa.chat.MessageDao;
import com.pelvara.oa.model.SyncDataModel;

/**
 * Stores synced chats and messages for ChatListActivity off the UI thread, remembers the sync
 * versions ("lastchatid", "lastmessageid") for the next sync, then reloads the list.
 */
class SyncDataHandleThread extends Thread {
    private final ChatListActivity activity;
    private final SyncDataModel model;

    SyncDataHandleThread(ChatListActivity activity, SyncDataModel model) {
        this.activity = activity;
        this.model = model;
    }

    @Override
    public void run() {
        if (model.chat != null) {
            if (model.chat.changes != null && !model.chat.changes.isEmpty()) {
                ChatDataManager.getInstance().saveChatDataList(model.chat.changes);
            }
            remember("lastchatid", model.chat.version);
        }
        if (model.message != null) {
            if (model.message.changes != null && !model.message.changes.isEmpty()) {
                MessageDao.getInstance().saveMessages(model.message.changes);
            }
            remember("lastmessageid", model.message.version);
        }
        activity.loadChats();
    }

    private static void remember(String key, String version) {
        if (TextUtils.isEmpty(version)) {
            return;
        }
        try {
            ConfigStore.getInstance().putLong(key, Long.parseLong(version));
        } catch (NumberFormatException e) {
            // not a numeric version: the next sync starts from the last known one
        }
    }
}
