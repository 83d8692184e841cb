/*
 * Turns a URL card request into a forward flow. sendUrlCardBroadcast packs the title, url, image,
 * icon, name and content into an intent limited to this app's package. onReceive reads them back,
 * stores a forward message on the shared MessageAction singleton, and opens a single-choice
 * contact picker.
 */
package com.pelvara.app.oa.chat.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvara.app.oa.app.MessageAction;
import com.pelvara.app.oa.chat.db.ChatListManager;
import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.lib.sdk.utils.App;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;

public class SendMessageReceiver extends BroadcastReceiver {

    public static void sendUrlCardBroadcast(Context context,
                                            String title, String url, String image, String icon,
                                            String name, String content) {
        Intent intent = new Intent("com.pelvara.oa.SendMessageReceiver");
        // Limiting the broadcast to this package keeps it from reaching receivers in other apps.
        intent.setPackage(context.getPackageName());
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("image", image);
        intent.putExtra("icon", icon);
        intent.putExtra("name", name);
        intent.putExtra("content", content);
        context.sendBroadcast(intent);
    }


    @Override
    public void onReceive(Context context, Intent intent) {

        String title = intent.getStringExtra("title");
        String url = intent.getStringExtra("url");
        String image = intent.getStringExtra("image");
        String icon = intent.getStringExtra("icon");
        String name = intent.getStringExtra("name");
        String content = intent.getStringExtra("content");

        // The type and message are kept on the shared singleton, so a later forward request
        // overwrites this one.
        MessageAction.getInstance().forwardType = 8;
        // Content is cut to at most 50 characters, e.g. 120 characters keep the first 50, and
        // shorter text is kept whole; no content gives "".
        MessageAction.getInstance().forwardMessage = MessageAction.getInstance()
                .buildUrlCardMessage(title, url, image, icon, name,
                        content == null ? "" : content.substring(0, Math.min(50, content.length())));

        // The picker is titled for choosing a contact and is given the ids of the chats currently
        // visible in the chat list.
        ContactBookParam param = ContactBookParam.buildSingleSelectForForword("选择联系人", ChatListManager.getInstance().getVisibleChatIds(), MessageAction.buildISelect());
        // A receiver has no activity of its own, so the picker is started from the tracked top
        // activity, then from the app's current activity. If neither exists, the user is asked to
        // retry later.
        Activity activity = WbgApplicationLike.topActivity;
        if (activity != null) {
            ContactBookActivity.runActivity(activity, param, false);
        } else {
            Activity topActivity = App.getCurrentActivity();
            if (topActivity != null) {
                ContactBookActivity.runActivity(topActivity, param, false);
            } else {
                App.showToast("请稍后重试");
            }
        }
    }
}
