/*
 * Plain holder for a sync payload. It has one chat section and one message section, and each
 * carries its changes plus string range, sync-type and version fields.
 */
package com.pelvara.oa.model;

import java.util.List;

public class SyncDataModel {

    public ChatSync chat;
    public MessageSync message;

    public static class ChatSync{
        public String includeLastItemInRange;
        public String syncType;
        public List<ChatData> changes;
        public String version;
    }

    public static class MessageSync{
        public String includeLastItemInRange;
        public String syncType;
        public List<ChatMessage> changes;
        public String version;
    }
}
