package com.pelvara.app.oa.crm.model;

/**
 * What a follow-up record must carry; 1 means required.
 */
public class FollowUpPermission {
    public int isCommentAttach;
    public int isCommentPic;
    public int isCommentContact;
}
