package com.pelvara.oa.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvara.oa.PelvaraOAApplication;

/**
 * "com.pelvara.oa.action.tab.unread.change" for ShareListFragment: new posts (type "feed" with a
 * count) show the new-posts bar, and the unread-comment badge follows the application's count
 * ("Clear" hides it).
 */
class UnreadChangeReceiver extends BroadcastReceiver {
    private final ShareListFragment fragment;

    UnreadChangeReceiver(ShareListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (fragment.unreadBadge == null) {
            return;
        }
        String type = intent.getStringExtra("type");
        int count = intent.getIntExtra("unreadcount", 0);
        if ("feed".equals(type)) {
            if (count > 0 && fragment.appMsgView != null) {
                fragment.appMsgView.show(count);
            }
            return;
        }
        int comments = "Clear".equals(type) ? 0 : PelvaraOAApplication.getInstance().getUnreadCommentCount();
        if (comments > 0) {
            fragment.unreadBadge.setText(String.valueOf(comments));
            fragment.unreadBadge.show();
        } else {
            fragment.unreadBadge.hide();
        }
    }
}
