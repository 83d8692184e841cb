package com.pelvara.oa.adapter;

import android.view.View;

/**
 * A tap anywhere on the row toggles its checkbox.
 */
public class ChatSelectClickListener implements View.OnClickListener {

    private final ChatSelectViewHolder holder;

    public ChatSelectClickListener(ChatListSelecteAdapter adapter, ChatSelectViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        holder.checkBox.toggle();
    }
}
