/*
 * Wraps a single integer attachment id, with final getter and setter methods.
 */
package com.pelvara.oa.model;

public class Attachment {
    private int attachmentId;

    public final int getattachmentid() {
        return attachmentId;
    }

    public final void setattachmentid(int attachmentId) {
        this.attachmentId = attachmentId;
    }
}
