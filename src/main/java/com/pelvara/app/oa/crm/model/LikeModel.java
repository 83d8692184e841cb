package com.pelvara.app.oa.crm.model;

import com.lanritor.contact.UserMeta;

import java.io.Serializable;

/**
 * A like on a follow-up record.
 */
public class LikeModel implements Serializable {
    public String createdById;
    public UserMeta createdByIdInfo;
}
