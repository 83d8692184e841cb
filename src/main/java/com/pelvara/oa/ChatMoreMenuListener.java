package com.pelvara.oa;

import android.content.Intent;

import com.pelvara.oa.views.MenuPopupBase;

/**
 * The "more" menu of ChatListActivity: "发起聊天" picks someone to chat with, "创建群聊" creates a
 * group chat.
 */
class ChatMoreMenuListener implements MenuPopupBase.OnMenuItemClickListener {
    private final ChatListActivity activity;

    ChatMoreMenuListener(ChatListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMenuItemClick(int index) {
        if (activity.morePopup != null) {
            activity.morePopup.dismiss();
        }
        if (index == 0) {
            activity.startActivity(new Intent(activity, ContactBookStartChatActivity.class));
        } else if (index == 1) {
            activity.startActivity(new Intent(activity, ContactBookCreateGroupActivity.class));
        }
    }
}
