package com.pelvara.oa;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes a chat's settings screen (ChatInfoActivity, ChatGroupInfoActivity) when the chat pages
 * are to close ("com.pelvara.oa.action.finishchatpage").
 */
class FinishChatReceiver extends BroadcastReceiver {
    private final Activity activity;

    FinishChatReceiver(ChatInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.finish();
    }
}
