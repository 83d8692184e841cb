/*
 * Completion handler for the server call that deletes one conversation. On status 0 it removes the
 * conversation from ChatDataManager's store by target id, drops it from the adapter's list and
 * redraws. Any other status shows the server's message as a short toast and leaves the list
 * unchanged.
 */
package com.pelvara.oa.adapter;

import android.widget.Toast;

import com.pelvara.oa.chat.ChatDataManager;
import com.pelvara.oa.model.ChatData;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Once the server has deleted a conversation, it leaves the local list and store.
 */
public class DeleteChatCallback implements BasicResponse.APIFinishCallback {

    private final ChatListAdapter adapter;
    private final ChatData chat;

    public DeleteChatCallback(ChatListAdapter adapter, ChatData chat) {
        this.adapter = adapter;
        this.chat = chat;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        // Status 0 is the only value this callback treats as success.
        if (response.status == 0) {
            ChatDataManager.getInstance().deleteChatData(chat.targetId);
            // List.remove(Object) matches by equals; if the list no longer holds this chat,
            // nothing is removed and the redraw still runs.
            adapter.chatList.remove(chat);
            adapter.notifyDataSetChanged();
        } else {
            Toast.makeText(adapter.mContext, response.msg, Toast.LENGTH_SHORT).show();
        }
    }
}
