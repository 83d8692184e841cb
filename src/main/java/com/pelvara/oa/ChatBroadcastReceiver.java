/*
 * Routes each broadcast to one open ChatMessageActivity by its action, and reads and changes that
 * activity's message list, adapter and list view directly. New-message and acknowledgement
 * broadcasts are handled in place. Any other action reloads the stored messages, and the finish
 * action closes the screen.
 */
package com.pelvara.oa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.pelvara.oa.chat.MessageDao;
import com.pelvara.oa.model.ChatMessage;

import java.io.Serializable;

/**
 * Broadcasts ChatMessageActivity listens to: a new message of this chat
 * ("…refreshchatmessage") is added (with a "new messages" button while reading older ones); a
 * sent message's acknowledgement ("…sendmessageack") marks it sent or failed; chat changes
 * ("…refreshchat", "…refreshmessagelist") reload the stored messages; "…finishchatpage" closes the
 * chat.
 */
class ChatBroadcastReceiver extends BroadcastReceiver {
    private final ChatMessageActivity activity;

    ChatBroadcastReceiver(ChatMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.pelvara.oa.action.finishchatpage".equals(action)) {
            activity.finish();
        } else if ("com.pelvara.oa.action.refreshchatmessage".equals(action)) {
            onMessage(intent);
        } else if ("com.pelvara.oa.action.sendmessageack".equals(action)) {
            onAck(intent);
        } else {
            // Any action not matched above lands here. clearOnLoad is set before loadMessages is
            // called so the load can see it. The count is at least 20 or the number shown now: 35
            // shown reloads 35, and 5 shown reloads 20.
            activity.clearOnLoad = true;
            activity.loadMessages(0, Math.max(20, activity.messages.size()));
        }
    }

    private void onMessage(Intent intent) {
        Serializable extra = intent.getSerializableExtra("message");
        String chatId = intent.getStringExtra("chat_id");
        // Messages for another chat, or an extra that is not a ChatMessage, are dropped.
        // TextUtils.equals counts two nulls as equal.
        if (!(extra instanceof ChatMessage) || !TextUtils.equals(chatId, activity.targetId)) {
            return;
        }
        ChatMessage message = (ChatMessage) extra;
        activity.messages.add(message);
        activity.addImageUrl(message);
        activity.chatAdapter.notifyDataSetChanged();
        int last = activity.messageList.getLastVisiblePosition();
        // The reader counts as at the bottom when the last visible row is the last or
        // second-to-last message. With 10 messages after adding, a last visible row of 8 or 9
        // scrolls to row 9, while 7 raises the counter and shows the button.
        if (last >= activity.messages.size() - 2) {
            activity.messageList.setSelection(activity.messages.size() - 1);
        } else {
            activity.newMessageCount++;
            activity.scrollDownButton.setText(activity.newMessageCount + "条新消息");
            activity.scrollDownButton.setVisibility(View.VISIBLE);
        }
    }

    private void onAck(Intent intent) {
        String uuid = intent.getStringExtra("uuid");
        if (uuid == null) {
            return;
        }
        boolean success = intent.getBooleanExtra("success", false);
        // Only the first message with a matching uuid is updated. The server id is taken only on
        // success and when it is non-empty, so a failed ack keeps the local id.
        for (ChatMessage message : activity.messages) {
            if (uuid.equals(message.uuid)) {
                message.sendStatus = success ? MessageDao.STATUS_DONE : MessageDao.STATUS_FAILED;
                String id = intent.getStringExtra("id");
                if (success && !TextUtils.isEmpty(id)) {
                    message.id = id;
                }
                activity.chatAdapter.notifyDataSetChanged();
                return;
            }
        }
    }
}
