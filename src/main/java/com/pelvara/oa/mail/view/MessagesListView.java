/*
 * List view that shows `MessageInfoHolder` rows with pull-to-refresh; each constructor only passes
 * its arguments to `PullToRefreshQiduoListView`, so the chosen constructor fixes the refresh mode
 * and animation style.
 */
package com.pelvara.oa.mail.view;

import android.content.Context;
import android.util.AttributeSet;

import com.pelvara.oa.mail.activity.MessageInfoHolder;
import com.handmark.pulltorefresh.library.utils.AnimationStyle;
import com.handmark.pulltorefresh.library.utils.Mode;

/**
 * Handles displaying lists of messages
 * 
 */
public class MessagesListView extends PullToRefreshQiduoListView<MessageInfoHolder> {

    public MessagesListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessagesListView(Context context) {
        super(context);
    }
    
    public MessagesListView(Context context, Mode mode) {
        super(context, mode);
    }
    
    public MessagesListView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
    }
}
