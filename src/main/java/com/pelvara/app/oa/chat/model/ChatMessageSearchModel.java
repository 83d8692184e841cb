package com.pelvara.app.oa.chat.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the chat message search ("searchmsg"): the total hits and one page of them.
 */
public class ChatMessageSearchModel implements Serializable {
    public String numFound;
    public List<Elements> elements = new ArrayList<>();

    /**
     * One message that matched.
     */
    public static class Elements implements Serializable {
        public String id;
        public String sourceId;
        public String sourceFullname;
        public String content;
        public String createAt;
    }
}
