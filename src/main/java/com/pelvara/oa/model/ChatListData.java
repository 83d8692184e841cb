/*
 * Gson-mapped holder for a chat list reply: its chats, messages, version string and total count,
 * each bound by its serialized name.
 */
package com.pelvara.oa.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChatListData {
    @SerializedName(value = "chats")
    public List<ChatData> chatList;
    @SerializedName("messages")
    public List<ChatMessage> messages;
    @SerializedName(value = "version")
    public String version;
    @SerializedName(value = "total")
    public int total;

}
