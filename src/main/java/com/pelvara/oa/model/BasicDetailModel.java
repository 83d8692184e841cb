/*
 * Serializable base for detail records. Public fields cover ids, text, scope, attachments, report
 * targets, likes and read receipts, and getAttachmentCount gives a capped attachment count.
 */
package com.pelvara.oa.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BasicDetailModel implements Serializable{
    public String id;
    public String type;
    public String title;
    public String content;
    public String[] scope;
    public String createdById;
    public String createdAt;
    public BasicDetailModel$User createdBy;
    public String[] attachments;
    public String[] reportToIds;
    public String likeCount;
    public String commentCount;
    public ArrayList<String> atUser;
    public ArrayList<String> atGroup;

    public String [] atScope;

    /**
     * 新附件字段
     */
    public List<BasicDetailModel$AttachmentNew> newAttachments;
    public ArrayList<BasicDetailModel$User> reportTo;
    public ArrayList<BasicDetailModel$Liker> likeList;
    public BasicDetailModel$Associateustomer associateCustomer;

    public String [] getReportIds(){
        return reportToIds;
    }
    public String [] getScope(){
        return scope;
    }

    public ArrayList<String> readReceipt;
    public ArrayList<String> unreadReceipt;


    /**
     * 最大附加数量
     */
    public final int MAX_ATTACHMENT_SIZE = 8;

    /**
     * Clamps to MAX_ATTACHMENT_SIZE, so 3 attachments gives 3 and 12 gives 8. It reads only the
     * attachments array, not newAttachments, and a null array throws NullPointerException.
     */
    public int getAttachmentCount(){
        return attachments.length <= MAX_ATTACHMENT_SIZE ? attachments.length : MAX_ATTACHMENT_SIZE;
    }
}
