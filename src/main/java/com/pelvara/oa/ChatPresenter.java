package com.pelvara.oa;

import android.view.View;

/**
 * A touch outside the input panel of ChatMessageActivity folds away the emoticon and "more"
 * panels.
 */
class ChatPresenter implements TouchCallback {
    private final ChatMessageActivity activity;

    ChatPresenter(ChatMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTouchOutside() {
        activity.emotionPanel.setVisibility(View.GONE);
        activity.morePanel.setVisibility(View.GONE);
    }
}
