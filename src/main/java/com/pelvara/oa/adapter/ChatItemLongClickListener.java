/*
 * On a long press, shows a dialog with a single choice; picking it hands the conversation captured
 * at construction to the adapter's deleteChat.
 */
package com.pelvara.oa.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.pelvara.oa.model.ChatData;

/**
 * A long press on a conversation offers to delete it.
 */
public class ChatItemLongClickListener implements View.OnLongClickListener {

    private final ChatListAdapter adapter;
    private final ChatData chat;

    public ChatItemLongClickListener(ChatListAdapter adapter, ChatData chat) {
        this.adapter = adapter;
        this.chat = chat;
    }

    @Override
    public boolean onLongClick(View v) {
        new AlertDialog.Builder(adapter.mContext)
                .setItems(new String[] {"删除该聊天"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        adapter.deleteChat(chat);
                    }
                })
                .show();
        // Returning true consumes the long press, so the row's ordinary click does not also fire
        // when the finger lifts.
        return true;
    }
}
