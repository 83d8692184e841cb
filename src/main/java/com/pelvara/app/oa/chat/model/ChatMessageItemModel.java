package com.pelvara.app.oa.chat.model;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of chat messages as the message history and search answers carry it ("items").
 */
public class ChatMessageItemModel {
    public List<ChatMessage> items = new ArrayList<>();

    /**
     * A missing or empty "items" array leaves the list empty.
     */
    public void initWithData(JSONObject object) {
        items.clear();
        if (object != null) {
            items.addAll(ChatMessage.builder(object.optJSONArray("items")));
        }
    }
}
