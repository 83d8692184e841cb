/*
 * Splits a mail sender string into a display name and an address part. The constructor cuts the
 * text at the last '<'. It strips surrounding quotes from the name and angle brackets from the
 * address. It uses the address as the name when no name remains.
 */
package com.pelvara.oa.mail.utils;

import com.pelvara.oa.mail.helper.StringUtils;

public class QiduoHeader {

    private String content;
    private String name;
    private String detail;

    public QiduoHeader(String sender) {

        content = sender;

        // Using the last '<' keeps any '<' inside a quoted name on the name side; for "Sales"
        // <box> the split is 8, giving name Sales and detail box.
        int split = findCharSplit(content);

        // A split of 0 means there is no '<' or it is the first character. Without a '<' the name
        // is the whole text; with a leading '<' the name is empty.
        String newName = split == 0 && !content.startsWith("<") ? content : content.substring(0, split);
        String newDetail = content.substring(split, content.length());

        name = dealWithSenderName(newName);
        detail = dealWithSenderAddress(newDetail);

        // For plain text box, both parts are box; for <box>, the name is empty and takes box from
        // the detail.
        if (StringUtils.isNullOrEmpty(name)) {
            name = detail;
        }
    }

    public String getContent() {
        return this.content;
    }

    public String getName() {
        return this.name;
    }

    public String getDetail() {
        return this.detail;
    }

    private int findCharSplit(String     sender) {
        int index = 0;
        index = sender.lastIndexOf("<");
        if (index < 0) {
            index = 0;
        }
        return index;
    }

    /**
     * Trims, removes at most one quote from each end, then trims again.
     */
    private String dealWithSenderName(String text) {

        text = text.trim();
        if (text.startsWith("\"")) {
            text = text.substring(1);
        }
        if (text.endsWith("\"")) {
            text = text.substring(0, text.length() - 1);
        }
        return text.trim();
    }

    private String dealWithSenderAddress(String text) {
        text = text.trim();
        if (text.startsWith("<")) {
            text = text.substring(1);
        }
        if (text.endsWith(">")) {
            text = text.substring(0, text.length() - 1);
        }
        return text.trim();
    }
}
