package com.pelvara.oa.views;

import android.app.Activity;

/**
 * The "more" menu of the message list: start a chat (0), create a group chat (1).
 */
public class ChatMorePopupWindow extends MenuPopupBase {

    public ChatMorePopupWindow(Activity activity, OnMenuItemClickListener listener) {
        super(activity, new String[] {"发起聊天", "创建群聊"}, listener);
    }
}
