package com.pelvara.app.oa.chat.db;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import bolts.Task;

import com.pelvara.app.oa.app.NotificationAction;
import com.pelvara.app.oa.app.OnMsgSyncChanged;
import com.pelvara.app.oa.chat.model.ChatData;
import com.pelvara.app.oa.chat.model.ChatMessage;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.tencent.wcdb.Cursor;
import com.lanritor.contact.Contact;
import com.pelvara.app.oa.app.OnChatlistChanged;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Table manager for "chat_list", one row per conversation (targetId). The rows are kept in memory
 * once read; the chat screens change them there and write a row back with replaceChatAsync.
 * syncFromServer fetches the conversations changed on the server since the last sync.
 */
public class ChatListManager extends ChatDaoManager<ChatData> {
    private static final String VERSION_KEY = "chat_list";
    private volatile static ChatListManager instance;
    private final Map<String, ChatData> chats = new HashMap<>();
    private boolean loaded;
    private final List<ChatMessage> pendingNotifications = new ArrayList<>();
    private volatile String lastSyncError;
    private volatile boolean syncing;

    private ChatListManager() {
    }

    public static ChatListManager getInstance() {
        if (instance == null) {
            // The helper registers this manager under its own lock: it is made first, so the two
            // locks are always taken in that order (the other order deadlocks with a first use of
            // the helper on another thread).
            ChatHelper.getInstance();
            synchronized (ChatListManager.class) {
                if (instance == null) {
                    instance = new ChatListManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void unInit() {
        instance = null;
    }

    @Override
    public String getTableName() {
        return "chat_list";
    }

    @Override
    public ChatData parseCursorToBean(Cursor cursor) {
        return ChatData.builder(cursor);
    }

    @Override
    public ContentValues getContentValues(ChatData data) {
        return ChatData.change2ContentValues(data);
    }

    /**
     * The stored rows, read from the table on first use.
     */
    private synchronized Map<String, ChatData> cache() {
        if (!loaded) {
            for (ChatData data : query((String[]) null, null, null, null, null, null, null)) {
                if (data != null && !TextUtils.isEmpty(data.targetId)) {
                    chats.put(data.targetId, data);
                }
            }
            loaded = true;
        }
        return chats;
    }

    public synchronized ChatData getChat(String chatId) {
        return cache().get(chatId);
    }

    /**
     * Puts the chat into the list in memory, replacing one with the same targetId.
     */
    public synchronized void addChat(ChatData chatData) {
        cache().put(chatData.targetId, chatData);
    }

    /**
     * Drops the chat from the list in memory; its stored row stays.
     */
    public synchronized void remove(String chatId) {
        cache().remove(chatId);
    }

    /**
     * Writes the chat's row now.
     */
    public void update(ChatData chatData) {
        update(chatData, "targetId=?", new String[]{chatData.targetId});
    }

    /**
     * Makes sure a chat exists for chatId; a new one takes name, avatar and type from the contact
     * book and has notifications on.
     */
    public synchronized ChatData ensureChat(String chatId) {
        ChatData data = cache().get(chatId);
        if (data == null) {
            Contact contact = Contact.fromId(chatId);
            data = new ChatData();
            data.targetId = chatId;
            data.fullname = contact.getFullName();
            data.avatar = contact.getAvatar();
            data.getTargetType();
            data.status = "0";
            data.unread = "0";
            data.notify = true;
            chats.put(chatId, data);
        }
        return data;
    }

    /**
     * A hidden or deleted chat comes back into the list.
     */
    public synchronized void restoreNormalStatus(String chatId) {
        ChatData data = cache().get(chatId);
        if (data != null && !data.isNormalStatus()) {
            data.status = "0";
        }
    }

    /**
     * Takes the chat's newest stored message as its preview. force replaces the preview even when
     * the message is not newer.
     */
    public void updateChatLastMsg(String chatId, boolean force) {
        ChatMessage message = ChatMessageManager.getInstance().getLatestMessage(chatId);
        synchronized (this) {
            ChatData data = cache().get(chatId);
            if (data != null && message != null) {
                data.updateLastMsg(message, Account.getInstance().getUserId(), force);
            }
        }
    }

    public synchronized void addUnread(String chatId, int count) {
        ChatData data = cache().get(chatId);
        if (data != null) {
            data.unread = String.valueOf(StringUtils.toInt(data.unread) + count);
        }
    }

    public synchronized void setNotify(Boolean notify, String chatId) {
        ChatData data = cache().get(chatId);
        if (data != null && notify != null) {
            data.notify = notify;
            replaceChatAsync(chatId);
        }
    }

    public synchronized void setPinned(Boolean pinned, String chatId) {
        ChatData data = cache().get(chatId);
        if (data != null && pinned != null) {
            data.pinned = pinned;
            replaceChatAsync(chatId);
            notifyChatListChanged();
        }
    }

    /**
     * Writes the chat's row in the background.
     */
    public void replaceChatAsync(String chatId) {
        final ChatData data;
        synchronized (this) {
            ChatData current = cache().get(chatId);
            data = current == null ? null : (ChatData) current.clone();
        }
        if (data == null) {
            return;
        }
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                replace(data);
                return null;
            }
        });
    }

    /**
     * Copies of the chats shown in the list: those with normal status.
     */
    public synchronized List<ChatData> getVisibleChats() {
        List<ChatData> result = new ArrayList<>();
        for (ChatData data : cache().values()) {
            if (data.isNormalStatus()) {
                result.add((ChatData) data.clone());
            }
        }
        return result;
    }

    /**
     * Ids of the visible chats in list order, for the "recent chats" section of the forward
     * picker.
     */
    public List<String> getVisibleChatIds() {
        List<ChatData> visible = getVisibleChats();
        ChatData.sort(visible);
        List<String> ids = new ArrayList<>();
        for (ChatData data : visible) {
            ids.add(data.targetId);
        }
        return ids;
    }

    /**
     * Tells the chat list to reload and the main tab to show the new unread count.
     */
    public void notifyChatListChanged() {
        EventBus.getDefault().post(OnChatlistChanged.getInst());
        sendUnreadBroadcast();
    }

    /**
     * Broadcasts the unread count of all visible chats to the chat tab.
     */
    public void sendUnreadBroadcast() {
        int count = 0;
        for (ChatData data : getVisibleChats()) {
            count += StringUtils.toInt(data.unread);
        }
        Intent intent = new Intent("com.pelvara.oa.action.tab.unread.change");
        intent.putExtra("unreadcount", count);
        intent.putExtra("type", "chats");
        LocalBroadcastManager.getInstance(App.context).sendBroadcast(intent);
    }

    public synchronized void queueMessageNotification(ChatMessage message) {
        pendingNotifications.add(message);
    }

    /**
     * Raises the system notification of every queued message.
     */
    public void sendPendingNotifications() {
        List<ChatMessage> messages;
        synchronized (this) {
            messages = new ArrayList<>(pendingNotifications);
            pendingNotifications.clear();
        }
        for (ChatMessage message : messages) {
            NotificationAction.getInstance().sendMessageNotification(message);
        }
    }

    /**
     * The error message of the last sync, or null when it succeeded.
     */
    public String getLastSyncError() {
        return lastSyncError;
    }

    /**
     * Fetches the chats changed since the last synced version ("chats?version=") and merges them:
     * server values win, pinned and notify only when the server sends them. The chat list is told
     * to reload only when something changed.
     */
    public void syncFromServer() {
        if (syncing) {
            return;
        }
        syncing = true;
        EventBus.getDefault().post(new OnMsgSyncChanged(true));
        Map<String, String> params = new HashMap<>();
        params.put("version", ChatVersionManager.getInstance().getVersion(VERSION_KEY));
        PelvaraRestClient.getResult(App.context, "chats", params, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String failMsg, JSONObject result, JSONArray results, String httpCode) {
                syncing = false;
                lastSyncError = failMsg;
                if (failMsg == null && result != null) {
                    mergeChats(result.optJSONArray("items"), result.optString("version", null));
                }
                EventBus.getDefault().post(new OnMsgSyncChanged(false));
            }
        });
    }

    private void mergeChats(final JSONArray items, final String version) {
        final List<ChatData> changed = new ArrayList<>();
        synchronized (this) {
            for (int i = 0; items != null && i < items.length(); i++) {
                ChatData remote = ChatData.builder(items.optJSONObject(i));
                if (remote == null || TextUtils.isEmpty(remote.targetId)) {
                    continue;
                }
                ChatData local = cache().get(remote.targetId);
                if (local == null) {
                    if (!remote.updateNotify) {
                        remote.notify = true;
                    }
                    local = remote;
                    chats.put(remote.targetId, remote);
                } else {
                    local.targetType = TextUtils.isEmpty(remote.targetType) ? local.targetType : remote.targetType;
                    local.fullname = TextUtils.isEmpty(remote.fullname) ? local.fullname : remote.fullname;
                    local.avatar = TextUtils.isEmpty(remote.avatar) ? local.avatar : remote.avatar;
                    local.createdAt = TextUtils.isEmpty(remote.createdAt) ? local.createdAt : remote.createdAt;
                    local.unread = TextUtils.isEmpty(remote.unread) ? local.unread : remote.unread;
                    local.status = TextUtils.isEmpty(remote.status) ? local.status : remote.status;
                    if (remote.updatePinned) {
                        local.pinned = remote.pinned;
                    }
                    if (remote.updateNotify) {
                        local.notify = remote.notify;
                    }
                }
                changed.add((ChatData) local.clone());
            }
        }
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                for (ChatData data : changed) {
                    replace(data);
                }
                if (!TextUtils.isEmpty(version)) {
                    ChatVersionManager.getInstance().saveVersion(VERSION_KEY, version);
                }
                return null;
            }
        });
        if (!changed.isEmpty()) {
            PelvaraLog.debug("ChatListManager", "synced chats: " + changed.size());
            notifyChatListChanged();
        }
    }
}
