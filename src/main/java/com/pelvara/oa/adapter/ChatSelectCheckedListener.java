/*
 * Adds or removes the tagged row's conversation in the adapter's shared selection list, then
 * passes the whole list to the status listener, if one is set.
 */
package com.pelvara.oa.adapter;

import android.widget.CompoundButton;

import com.pelvara.oa.model.ChatData;

/**
 * Adds the row's conversation (its position is the checkbox tag) to the selection or drops it.
 */
public class ChatSelectCheckedListener implements CompoundButton.OnCheckedChangeListener {

    private final ChatListSelecteAdapter adapter;

    public ChatSelectCheckedListener(ChatListSelecteAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The checkbox tag must be an Integer position inside chatList, or the cast or the lookup
        // throws.
        ChatData chat = adapter.chatList.get((Integer) buttonView.getTag());
        if (isChecked) {
            // Checking an already selected conversation again adds nothing, so the list never
            // holds it twice.
            if (!adapter.mSelectedGroups.contains(chat)) {
                adapter.mSelectedGroups.add(chat);
            }
        } else {
            adapter.mSelectedGroups.remove(chat);
        }
        if (adapter.mCheckBoxStatusListener != null) {
            adapter.mCheckBoxStatusListener.onSelectionChanged(adapter.mSelectedGroups);
        }
    }
}
