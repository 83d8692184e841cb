/*
 * Keeps the chat_message table in step with the chat server. It stores messages pushed live, pages
 * of history fetched over HTTP, and the outcome of messages this device sends. It then posts
 * EventBus events and updates ChatListManager so screens and the chat list refresh. Locally sent
 * messages are first stored under their uuid in the messageid column, and are rewritten or removed
 * once the server answers. A shared latestCreatedAt is loaded from the newest row when the
 * singleton is built and raised by each save; it lets batch saves skip the duplicate lookup for
 * remote messages clearly newer than anything stored.
 */
package com.pelvara.app.oa.chat.db;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import bolts.Task;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.app.OnMsgArrived;
import com.pelvara.app.oa.app.OnMsgError;
import com.pelvara.app.oa.app.OnSimpleEvent;
import com.pelvara.app.oa.chat.model.ChatContent;
import com.pelvara.app.oa.chat.model.ChatMessage;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.db.BaseDaoSecretManager;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatMessageManager extends ChatDaoManager<ChatMessage> {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * manager; unInit clears it, and the next getInstance builds a fresh one that reloads
     * latestCreatedAt from the table.
     */
    private volatile static ChatMessageManager instance;
    /**
     * Used by insertMessage to skip the duplicate lookup for remote messages newer than this.
     * saveNewMessage and saveMessages both write it under this object's lock.
     */
    private long latestCreatedAt;

    private ChatMessageManager() {
        // Reads the newest stored createdAt once, at construction; an empty table gives 0, so
        // remote messages in the first batch are inserted without a duplicate lookup.
        latestCreatedAt = loadLatestCreatedAt();
    }

    public static ChatMessageManager getInstance() {
        if (instance == null) {
            synchronized (ChatMessageManager.class) {
                if (instance == null) {
                    instance = new ChatMessageManager();
                }
            }
        }
        return instance;
    }

    @Override
    public String getTableName() {
        return "chat_message";
    }

    @Override
    public ChatMessage parseCursorToBean(Cursor cursor) {
        return ChatMessage.builder(cursor);
    }

    @Override
    public ContentValues getContentValues(ChatMessage message) {
        return ChatMessage.change2ContentValues(message);
    }

    @Override
    public void unInit() {
        instance = null;
    }

    //########################方法########################

    /**
     * 更新发出的消息结果信息
     *
     * @param uuid
     * @param messageId
     * @param createdAt
     */
    public void updateSentMessage(String uuid, String messageId, String createdAt) {
        // The uuid is looked up in the messageid column, where a pending local message is keyed
        // before its server id is known.
        ChatMessage message = findByMessageId(uuid);
        if (message == null) return;
        try {
            message.id = messageId;
            message.sendStatus = 0;
            message.createdAt = createdAt;
            update(message, " messageid =? ", new String[]{uuid});
        } catch (Exception e) {
            PelvaraLog.error(e);
            // If the rewrite throws, the row keyed by the uuid is deleted instead of being left
            // unchanged.
            deleteByMessageId(uuid);
        }
    }

    /**
     * 更新数据库消息
     *
     * @param message
     */
    public void updateMessageContent(ChatMessage message) {
        if (message == null) return;
        ContentValues values = new ContentValues();
        values.put("chatid", message.targetId);
        values.put("messageid", message.id);
        values.put("createdAt", message.createdAt);
        values.put("sendStatus", message.sendStatus);
        values.put("contentType", message.contentType);
        values.put("content", Convert.toJson(message));
        // Selects by uuid but writes message.id into messageid, so after this call the row is
        // found by its server id rather than its uuid.
        update(values, " messageid =? ", new String[]{message.uuid});
    }

    /**
     * 更新数据库消息
     *
     * @param message
     */
    public void updateMessageStatusContent(ChatMessage message) {
        if (message == null) return;
        ContentValues values = new ContentValues();
        values.put("chatid", message.targetId);
        values.put("messageid", message.id);
        values.put("createdAt", message.createdAt);
        values.put("sendStatus", message.sendStatus);
        values.put("contentType", message.contentType);
        values.put("content", Convert.toJson(message));
        // getTimedOutMessages uses this to persist sendStatus 2 together with a fresh JSON copy of
        // the whole message in content.
        update(values, " messageid =? ", new String[]{message.uuid});
    }

    /**
     * 显示内容对话框
     *
     * @param content
     */
    public void showDialog(String content) {
        Activity activity = App.getCurrentActivity();
        // Nothing is shown or queued when there is no current activity.
        if (activity == null) return;
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.content(content);
        builder.positiveText(activity.getString(R.string.confirm));
        builder.build().show();
    }

    /**
     * 保存完整的消息
     */
    public List<ChatMessage> saveMessages(final List<ChatMessage> messages) {
        final List<ChatMessage> result = new ArrayList<>();
        // The whole batch runs in one transaction; result holds only the messages actually
        // inserted, so revoked ones and skipped duplicates are left out.
        startTransaction(new BaseDaoSecretManager.Action() {
            @Override
            public void execute(SQLiteDatabase database) {
                long maxCreatedAt = 0;
                for (ChatMessage message : messages) {
                    final long createdAt = StringUtils.toLong(message.createdAt);
                    // maxCreatedAt counts revoked and skipped messages too, and is applied only
                    // after the loop, so every insertMessage in this batch compares against the
                    // value held before the batch.
                    maxCreatedAt = maxCreatedAt < createdAt ? createdAt : maxCreatedAt;
                    if (message.isRevoked()) {
                        // Revoked messages bypass the duplicate check, are written with replace
                        // and are not added to result.
                        replace(database, message);
                        continue;
                    }
                    if (insertMessage(database, message, createdAt)) {
                        result.add(message);
                    }
                }
                // The value only ever rises, so saving a batch of older history never lowers the
                // threshold; the lock on this matches saveNewMessage.
                synchronized (ChatMessageManager.this) {
                    if (latestCreatedAt < maxCreatedAt) {
                        latestCreatedAt = maxCreatedAt;
                    }
                }
            }
        });
        return result;
    }

    public boolean saveNewMessage(ChatMessage message) {
        boolean result = false;
        try {
            // Removes any pending local row stored under the uuid before the server copy goes in,
            // so a sent message does not appear twice.
            deleteByMessageId(message.uuid);
            // Inserts only when no row already has this server id; latestCreatedAt is still raised
            // for a duplicate.
            if (!existsMessage(message.id)) {
                insert(message);
                result = true;
            }
            long createdAt = StringUtils.toLong(message.createdAt);
            synchronized (this) {
                if (latestCreatedAt < createdAt) {
                    latestCreatedAt = createdAt;
                }
            }
        } catch (Exception e) {
            // Any failure is logged and reported as false, which makes onNewMessage skip its
            // OnMsgArrived event.
            PelvaraLog.error(e);
        }
        return result;
    }

    private boolean insertMessage(SQLiteDatabase database, ChatMessage message, long createdAt) {
        try {
            // Local messages replace the row under their uuid; remote ones are checked by server
            // id, but only when they are not clearly newer than latestCreatedAt.
            if (message.isFromLocal()) {
                String uuid = message.uuid;
                if (uuid != null) {
                    delete(database, "messageid=?", new String[]{uuid});
                }
            } else {
                // Example: with latestCreatedAt 1000, a message at 1001 is looked up, while one at
                // 1002 is inserted straight away.
                if (createdAt <= latestCreatedAt + 1) {
                    List<ChatMessage> messages = query(database, null, "messageid=?", new String[]{message.id}, null, null, null, "1");
                    if (messages.size() > 0) {
                        return false;
                    }
                }
            }
            insert(database, message);
            return true;
        } catch (Exception e) {
            // A failed insert is logged and counted as not saved, and the rest of the batch
            // carries on in the same transaction.
            PelvaraLog.error(e);
            return false;
        }
    }

    /**
     * 校验是否被@
     *
     * @param chatId   chatId
     * @param limit    消息
     * @param userName 用户名
     * @return boolean
     */
    public boolean hasMention(String chatId, String limit, String userName) {
        try {
            // Scans the newest limit messages of the chat, newest first; limit goes straight into
            // the LIMIT clause as 0,limit.
            List<ChatMessage> messages = query(null, "chatid =?", new String[]{chatId},
                    null, null, "createdAt DESC", "0," + limit);
            for (ChatMessage msg : messages) {
                ChatContent content = msg.chatContent;
                String text = content == null ? "" : content.text;
                if (!TextUtils.isEmpty(text)) {
                    String mentionName = "@" + userName;
                    int index = text.indexOf(mentionName);
                    // && binds tighter than ||, so this holds when the name is absent or is
                    // followed by a character other than a space; a name at the very end of the
                    // text counts as a mention. Only the first occurrence is tested. Example: for
                    // user bob, 'hi @bob' matches, while 'hi @bobby' falls through to the
                    // all-members check.
                    if (index == -1 || mentionName.length() + index != text.length()
                            && ' ' != text.charAt(index + mentionName.length())) {
                        int allIndex = text.indexOf("@所有人");
                        if (allIndex == -1) continue;
                        allIndex += 4; // length of '@所有人'
                        // The all-members tag follows the same end-or-space rule.
                        if (allIndex != text.length() && ' ' != text.charAt(allIndex)) continue;
                    }
                    // Returns on the first message that passes either test; messages with empty
                    // text are skipped.
                    return true;
                }
            }
        } catch (Exception e) {
            PelvaraLog.error(e);
        }
        return false;
    }

    public void deleteByChatId(String chatId) {
        delete(" chatid=? ", new String[]{chatId});
    }

    public void deleteByMessageId(String messageId) {
        delete(" messageid=? ", new String[]{messageId});
    }

    /**
     * 根据状态状态取出
     */
    public List<ChatMessage> getTimedOutMessages() {
        List<ChatMessage> chatMessages = new ArrayList<>();
        try {
            List<ChatMessage> messages;
            // Only rows with sendStatus 1 are read, oldest first.
            messages = query(null,
                    "sendStatus =?", new String[]{"1"}/*发送中*/, null, null,
                    "createdAt ASC", null);
            for (ChatMessage message : messages) {
                long createdAt = StringUtils.toLong(message.createdAt);
                // Example: a message sent 400000 ms ago is over the 300000 ms limit, so it is
                // saved with sendStatus 2 and left out; one sent 60000 ms ago is returned.
                if (System.currentTimeMillis() - createdAt > 300000/*5分钟超时*/) {
                    if (message.sendStatus == 1/*防止覆盖成功的*/) {
                        message.sendStatus = 2;
                        updateMessageStatusContent(message);
                    }
                    continue;
                }
                chatMessages.add(message);
            }
        } catch (Exception e) {
            PelvaraLog.error(e);
        }
        return chatMessages;
    }

    public List<ChatMessage> listMessages(String chatId, int offset, int size) {
        List<ChatMessage> chatMessages = new ArrayList<>();
        List<ChatMessage> messages = query(null,
                "chatid =?", new String[]{chatId}, null, null,
                "createdAt DESC", offset + "," + size);
        for (ChatMessage message : messages) {
            if (message != null) {
                // The query returns the page newest first; inserting each message at index 0
                // reverses it, so offset 0 and size 20 give the latest 20 messages oldest first.
                CollectionUtils.insert(chatMessages, 0, message);
            }
        }
        return chatMessages;
    }

    public ChatMessage getLatestMessage(String chatId) {
        List<ChatMessage> messages = query(null,
                "chatid =?", new String[]{chatId}, null, null, "createdAt DESC", "1");
        // Returns null for a chat with no stored messages.
        return messages.size() > 0 ? messages.get(0) : null;
    }

    public ChatMessage findByMessageId(String messageId) {
        return queryOne("messageid=?", new String[]{messageId});
    }

    public boolean existsMessage(String messageId) {
        return query(null, " messageid =?", new String[]{messageId}, null, null, null, "1").size() > 0;
    }

    public void onMessageReceived(JSONObject object) {
        JSONObject content = JsonHelp.getJSONObject(object, "content");
        /**收到含warn的消息时，校验是否是该设备，是则弹框提示*/
        final String warn = JsonHelp.getString(content, "warn");
        // A message carrying warn is never stored. It only raises a dialog, on the UI thread, when
        // its deviceId equals this device's.
        if (!TextUtils.isEmpty(warn)) {
            String deviceId = JsonHelp.getString(content, "deviceId");
            if (deviceId.equals(SecurePref.getInstance().getDeviceId())) {
                App.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDialog(warn);
                    }
                });
            }
            return;
        }
        ChatMessage message = ChatMessage.builder(content);
        // Unlike onNewMessage, this path writes with replace and always posts OnMsgArrived; it
        // neither counts unread nor queues a notification.
        getInstance().replaceMessage(message);
        OnMsgArrived arrived = new OnMsgArrived();
        arrived.msg = message;
        EventBus.getDefault().post(arrived);

        String chatId = message.getChatId();
        ChatListManager chatListManager = ChatListManager.getInstance();
        chatListManager.ensureChat(chatId);
        chatListManager.updateChatLastMsg(chatId, false);
        chatListManager.restoreNormalStatus(chatId);
        chatListManager.notifyChatListChanged();
        chatListManager.replaceChatAsync(chatId);

    }

    public void onMessageSendError(JSONObject object) {
        // The uuid is read by path from content, and the matching pending row is marked failed
        // before listeners receive OnMsgError.
        String uuid = JsonHelp.getString(object, "content/uuid");
        markSendFailed(uuid);
        OnMsgError msgError = new OnMsgError();
        msgError.uuid = uuid;
        EventBus.getDefault().post(msgError);

        String msg = JsonHelp.getString(object, "content/message");
        App.showToast(msg);
    }

    private long loadLatestCreatedAt() {
        long result = 0;
        List<ChatMessage> messages = query(null, null, null, null, null, "createdAt DESC", "1");
        if (messages.size() > 0) {
            result = StringUtils.toLong(messages.get(0).createdAt);
        }
        return result;
    }

    /**
     * 设置历史消息
     */
    public void loadHistory(final String chatId, final String startId, final int limit) {
        // With a null chatId or startId, no request is made and no OnSimpleEvent is posted.
        if (chatId == null || startId == null) return;
        String url = "chats/" + chatId + "/messages/history";
        PelvaraRestClient.SuccessCallBack success = new PelvaraRestClient.SuccessCallBack() {
            @Override
            public void onSuccessObject(String url, final JSONObject object) {
                //保存聊天记录
                final JSONArray items = JsonHelp.getJSONArray(object, "items");
                // Once a request is made, each outcome, including an empty page or a failed
                // request, ends with OnSimpleEvent(1), so the waiting screen hears back in each
                // case.
                if (items.length() > 0) {
                    // Parsing and saving run off the callback thread through Bolts
                    // Task.callInBackground.
                    Task.callInBackground(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            List<ChatMessage> messages = new ArrayList<>();
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject msg = JsonHelp.getJSONObject(items, "" + i);
                                ChatMessage message = ChatMessage.builder(msg);
                                messages.add(message);
                            }
                            saveMessages(messages);
                            // The screen reloads from the table on this event: sent once the page is saved.
                            EventBus.getDefault().post(new OnSimpleEvent(1));
                            return null;
                        }
                    });
                } else {
                    EventBus.getDefault().post(new OnSimpleEvent(1));
                }
            }
        };
        PelvaraRestClient.FailCallBack fail = new PelvaraRestClient.FailCallBack() {
            @Override
            public void onFail(Context context, int code, String msg, String extra) {
                EventBus.getDefault().post(new OnSimpleEvent(1));
            }
        };
        HashMap<String, String> params = new HashMap<>();
        params.put("endMessageId", startId);
        params.put("limit", String.valueOf(limit));
        params.put("op", "get");
        PelvaraRestClient.getWithCallbacks(App.context, url, params, success, fail);
    }

    public void onNewMessage(ChatMessage msg) {

        // OnMsgArrived is posted only when a new row was inserted, but the chat list is updated
        // either way.
        if (saveNewMessage(msg)) {
            OnMsgArrived arrived = new OnMsgArrived();
            arrived.msg = msg;
            EventBus.getDefault().post(arrived);
        }

        String chatId = msg.getChatId();
        ChatListManager listManager = ChatListManager.getInstance();
        listManager.ensureChat(chatId);

        // The unread count goes up by one only for messages from others that are not system-style;
        // notifications are queued for every message from others.
        if (!msg.isFromMe() && !msg.isSystemStyle()) {
            listManager.addUnread(chatId, 1);
        }

        listManager.updateChatLastMsg(chatId, false);
        listManager.restoreNormalStatus(chatId);
        listManager.notifyChatListChanged();
        listManager.replaceChatAsync(chatId);
        if (!msg.isFromMe()) {
            listManager.queueMessageNotification(msg);
            listManager.sendPendingNotifications();
        }
    }

    public void replaceMessage(final ChatMessage message) {
        replace(message);
    }

    public void updateMessageById(final ChatMessage message) {
        // Selects by server id, unlike the uuid-keyed updates above.
        update(message, " messageid =? ", new String[]{message.id});
    }

    /**
     * 标记消息为发送失败
     *
     * @param uuid
     */
    public void markSendFailed(String uuid) {
        ChatMessage message = findByMessageId(uuid);
        if (message == null) return;
        try {
            // 2 is the failed state that getTimedOutMessages also writes; if the update throws,
            // the row is deleted instead.
            message.sendStatus = 2;
            update(message, " messageid =? ", new String[]{uuid});
        } catch (Exception e) {
            PelvaraLog.error(e);
            deleteByMessageId(uuid);
        }
    }

    /**
     * 更新消息状态
     */
    public void updateMessageStatus(final String msg, final int status) {
        // The read and the write share one transaction. messageStatus is a separate field from
        // sendStatus, and an unknown id changes nothing.
        startTransaction(new BaseDaoSecretManager.Action() {
            @Override
            public void execute(SQLiteDatabase database) {
                ChatMessage message = queryOne(database, "messageid=?", new String[]{msg});
                if (message != null) {
                    message.messageStatus = status;
                    update(database, message, " messageid =? ", new String[]{msg});
                }
            }
        });
    }

}
