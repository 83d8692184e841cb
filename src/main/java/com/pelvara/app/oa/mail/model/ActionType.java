/*
 * Lists the ways a compose screen can start: new, editing a draft, reply, reply-all and forward.
 */
package com.pelvara.app.oa.mail.model;

/**
 * 写邮件的方式
 */
public enum ActionType {
    CREATE,
    EDIT_DRAFT,
    REPLY,
    REPLY_ALL,
    FORWARD
}
