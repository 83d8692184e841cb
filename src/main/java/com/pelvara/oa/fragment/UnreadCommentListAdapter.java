package com.pelvara.oa.fragment;

import android.content.Context;

/**
 * Rows of the unread comments: the commenter's avatar, the title, the text and the time.
 */
class UnreadCommentListAdapter extends CenterListAdapter {

    UnreadCommentListAdapter(Context context) {
        super(context, "createdAt", "sourceId");
    }
}
