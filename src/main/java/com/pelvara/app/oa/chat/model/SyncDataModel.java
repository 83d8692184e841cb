/*
 * Parses a sync response into two parts of the same shape, one for chats and one for messages.
 * Each part holds a version, a range flag and a list of changed items. initWithData hands each
 * part its own sub-object, and each part rebuilds its list from that object's changes array.
 */
package com.pelvara.app.oa.chat.model;

import com.pelvara.lib.sdk.utils.JsonHelp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncDataModel {

    public ChatSync chat = new ChatSync();

    public MessageSync message = new MessageSync();


    public void initWithData(JSONObject jsonObject){
        chat.initWithJson(JsonHelp.getJSONObject(jsonObject, "chat"));
        message.initWithJson(JsonHelp.getJSONObject(jsonObject, "message"));
    }

    public static class ChatSync{
        public String syncType;

        public String version;

        public String includeLastItemInRange;

        public List<ChatData> changes = new ArrayList<>();

        public void initWithJson(JSONObject jsonObject){
            syncType = JsonHelp.getString(jsonObject, "message");
            version = JsonHelp.getString(jsonObject, "version");
            includeLastItemInRange = JsonHelp.getString(jsonObject, "includeLastItemInRange");
            JSONArray jsonArray = JsonHelp.getJSONArray(jsonObject, "changes");
            // Clearing first lets the same instance be filled again without keeping items from an
            // earlier sync.
            changes.clear();
            for (int i = 0; i < jsonArray.length(); i++){
                // Elements are fetched by their index turned into a string key, e.g. "0", "1",
                // "2", so the list keeps the array's order.
                changes.add(ChatData.builder(JsonHelp.getJSONObject(jsonArray, "" + i)));
            }
        }
    }

    public static class MessageSync{
        public String syncType;

        public String version;

        public String includeLastItemInRange;

        public List<ChatMessage> changes = new ArrayList<>();

        public void initWithJson(JSONObject jsonObject){
            syncType = JsonHelp.getString(jsonObject, "message");
            version = JsonHelp.getString(jsonObject, "version");
            includeLastItemInRange = JsonHelp.getString(jsonObject, "includeLastItemInRange");
            JSONArray jsonArray = JsonHelp.getJSONArray(jsonObject, "changes");
            // Same reset as the chat part, so a repeated sync replaces the messages rather than
            // appending to them.
            changes.clear();
            for (int i = 0; i < jsonArray.length(); i++){
                changes.add(ChatMessage.builder(JsonHelp.getJSONObject(jsonArray, "" + i)));
            }
        }
    }
}
