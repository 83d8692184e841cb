/*
 * Plain data for one comment: text, attachment and mention id lists, reply target, creator,
 * system-comment markers, object type and an unread flag, with no logic.
 */
package com.pelvara.oa.model;

import java.util.ArrayList;

public class Comment {
    public String id;
    public String content;
    public ArrayList<String> attachments;
    public ArrayList<String> validAt;
    public ArrayList<String> atUser;
    public ArrayList<String> atGroup;
    public ArrayList<MyFileModel> newAttachments;
    public String replyToId;
    public String createdById; // 评论的创建者
    public String isSystemComment; // 是否是系统评论
    public String createdAt;
    public String systemCommentType; // 评论类型
    public String objectType;

    public String unread;
}
