/*
 * Starts MeDetailAcitvity through the adapter's context with an intent carrying no extras, so
 * every own-message avatar leads to the same screen whichever message was tapped.
 */
package com.pelvara.oa.adapter;

import android.content.Intent;
import android.view.View;

import com.pelvara.oa.MeDetailAcitvity;
import com.pelvara.oa.model.ChatMessage;

/**
 * The avatar of an own message opens the own profile.
 */
public class SelfAvatarClickListener implements View.OnClickListener {

    private final ChatDetailAdapter adapter;

    public SelfAvatarClickListener(ChatDetailAdapter adapter, ChatMessage message) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        adapter.mContext.startActivity(new Intent(adapter.mContext, MeDetailAcitvity.class));
    }
}
