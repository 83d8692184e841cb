/*
 * Holds a tenant's video and voice talk-time figures with their totals and a due date.
 */
package com.pelvara.app.oa.agora.model;

public class TalkTimeModel {
    public Long tenantId;

    public String dueDate;

    public int video;

    public int voice;

    public int videoTotal;

    public int voiceTotal;
}
