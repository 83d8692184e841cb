package com.pelvara.oa;

import android.content.Context;
import android.content.Intent;

import com.pelvara.oa.model.ContactsModel;

/**
 * Opens the chat with a contact book entry: a person ("2") or, for departments and groups
 * (types 2, 4, 5, 11), the group chat ("1").
 */
final class ChatOpener {
    private ChatOpener() {
    }

    static void open(Context context, ContactsModel model) {
        int type = model.getType();
        boolean group = type == 2 || type == 4 || type == 5 || type == 11;
        Intent intent = new Intent(context, ChatMessageActivity.class);
        intent.putExtra("to_id", model.getContactId());
        intent.putExtra("chat_title", model.getFullname());
        intent.putExtra("type", group ? "1" : "2");
        context.startActivity(intent);
    }
}
