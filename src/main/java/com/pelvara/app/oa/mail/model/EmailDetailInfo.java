/*
 * Holds the full detail of one mail, built from JSON by formJson. Recipients arrive as parallel
 * name and address arrays, and getToContacts, getCcContacts and getBccContacts pair them index by
 * index into PersonalContact lists. Attachment data is also a set of parallel arrays (names, ids,
 * urls, sizes as text and as numbers) that callers read by matching index. Equality and hashing go
 * by emailIdentity alone, and folderId is the only field with a setter.
 */
package com.pelvara.app.oa.mail.model;

import com.pelvara.app.oa.mail.util.Utils;
import com.pelvara.lib.sdk.utils.JsonHelp;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 邮件详情
 */

public class EmailDetailInfo implements Serializable{

    private String emailIdentity;
    private int folderId;
    private String subject;
    private String mailContent;
    private String fromName;
    private String fromAddr;
    private String[] toNames;
    private String[] toAddrs;
    private String[] ccNames;
    private String[] ccAddrs;
    private String[] bccNames;
    private String[] bccAddrs;
    private String sender;
    private String sendDateStr;
    private long sendTime;
    private String realSender;
    private int attachCount;
    private String[] attachNames;
    private String[] attachIds;
    private String[] attachUrls;
    private String[] attachSizeStrs;
    private long[] attachSizes;
    private String[] imgIds;
    private boolean isBlind;

    /**
     * Unlike the list entries, sendTime is stored exactly as received, with no scaling. Nothing
     * here checks that the attachment arrays share one length or match attachCount, so readers
     * must bound each index by the array they read.
     */
    public static EmailDetailInfo formJson(JSONObject json) {
        EmailDetailInfo emailDetailInfo = new EmailDetailInfo();
        emailDetailInfo.emailIdentity = JsonHelp.getString(json, "emailIdentity");
        emailDetailInfo.folderId = JsonHelp.getInt(json, "folderId");
        emailDetailInfo.subject = JsonHelp.getString(json, "subject");
        emailDetailInfo.mailContent = JsonHelp.getString(json, "mailContent");
        emailDetailInfo.fromName = JsonHelp.getString(json, "fromName");
        emailDetailInfo.fromAddr = JsonHelp.getString(json, "from");
        emailDetailInfo.toNames = Utils.toStringArray(JsonHelp.getJSONArray(json, "toName"));
        emailDetailInfo.toAddrs = Utils.toStringArray(JsonHelp.getJSONArray(json, "to"));
        emailDetailInfo.ccNames = Utils.toStringArray(JsonHelp.getJSONArray(json, "ccName"));
        emailDetailInfo.ccAddrs = Utils.toStringArray(JsonHelp.getJSONArray(json, "cc"));
        emailDetailInfo.bccNames = Utils.toStringArray(JsonHelp.getJSONArray(json, "bccName"));
        emailDetailInfo.bccAddrs = Utils.toStringArray(JsonHelp.getJSONArray(json, "bcc"));
        emailDetailInfo.sender = JsonHelp.getString(json, "sender");
        emailDetailInfo.sendDateStr = JsonHelp.getString(json, "sendDateStr");
        emailDetailInfo.sendTime = JsonHelp.getLong(json, "sendDateLong");
        emailDetailInfo.realSender = JsonHelp.getString(json, "realSender");
        emailDetailInfo.attachCount = JsonHelp.getInt(json, "attachCount");
        emailDetailInfo.attachIds = Utils.toStringArray(JsonHelp.getJSONArray(json, "attachFileIds"));
        emailDetailInfo.attachNames = Utils.toStringArray(JsonHelp.getJSONArray(json, "attachNames"));
        emailDetailInfo.attachUrls = Utils.toStringArray(JsonHelp.getJSONArray(json, "urls"));
        emailDetailInfo.attachSizeStrs = Utils.toStringArray(JsonHelp.getJSONArray(json, "attachSizes"));
        emailDetailInfo.attachSizes = Utils.toLongArray(JsonHelp.getJSONArray(json, "attachByteSizes"));
        emailDetailInfo.imgIds = Utils.toStringArray(JsonHelp.getJSONArray(json, "upfiles"));
        // isBlind is true only when the value is exactly 1; any other number gives false.
        int blind = JsonHelp.getInt(json, "blind");
        emailDetailInfo.isBlind = blind == 1;
        return emailDetailInfo;
    }

    @Override
    public boolean equals(Object v) {
        if (v == null) {
            return false;
        }
        if (this == v){
            return true;
        }
        if (!(v instanceof EmailDetailInfo)) {
            return false;
        }
        EmailDetailInfo compare = (EmailDetailInfo) v;
        // Compares identities only, which keeps equals consistent with hashCode.
        return compare.getEmailIdentity().equals(this.getEmailIdentity());
    }

    @Override
    public int hashCode() {
        return emailIdentity == null ? 0 : emailIdentity.hashCode();
    }

    public String getEmailIdentity() {
        return emailIdentity;
    }

    public int getFolderId() {
        return folderId;
    }

    public String getSubject() {
        return subject;
    }

    public String getMailContent() {
        return mailContent;
    }

    public String getFromName() {
        return fromName;
    }

    public String getFromAddr() {
        return fromAddr;
    }

    public String[] getToNames() {
        return toNames;
    }

    /**
     * Pairs names and addresses by index up to the shorter array. For example, 3 names and 2
     * addresses give 2 contacts and the third name is dropped. If either array is null the list is
     * empty. A new list is built on each call, so changing it does not affect this object.
     */
    public ArrayList<PersonalContact> getToContacts() {
        ArrayList<PersonalContact> toContacts = new ArrayList<>();
        if (toNames != null && toAddrs != null) {
            for (int i = 0; i < Math.min(toAddrs.length, toNames.length); i++) {
                PersonalContact toEmaill = new PersonalContact(toNames[i], toAddrs[i]);
                toContacts.add(toEmaill);
            }
        }

        return toContacts;
    }

    public String[] getToAddrs() {
        return toAddrs;
    }

    public String[] getCcNames() {
        return ccNames;
    }

    /**
     * Same index pairing as getToContacts, applied to the cc arrays.
     */
    public ArrayList<PersonalContact> getCcContacts() {
        ArrayList<PersonalContact> emailCcs = new ArrayList<>();
        if (ccNames != null && ccAddrs != null) {
            for (int i = 0; i < Math.min(ccAddrs.length, ccNames.length); i++) {
                PersonalContact emailCc = new PersonalContact(ccNames[i], ccAddrs[i]);
                emailCcs.add(emailCc);
            }
        }
        return emailCcs;
    }

    public String[] getCcAddrs() {
        return ccAddrs;
    }

    public String[] getBccNames() {
        return bccNames;
    }

    /**
     * Same index pairing for bcc. For example, 1 name and 4 addresses give a single contact.
     */
    public ArrayList<PersonalContact> getBccContacts() {
        ArrayList<PersonalContact> emailBccs = new ArrayList<>();
        if (bccNames != null && bccAddrs != null) {
            for (int i = 0; i < Math.min(bccAddrs.length, bccNames.length); i++) {
                PersonalContact emailBcc = new PersonalContact(bccNames[i], bccAddrs[i]);
                emailBccs.add(emailBcc);
            }
        }
        return emailBccs;
    }

    public String[] getBccAddrs() {
        return bccAddrs;
    }

    public String getSender() {
        return sender;
    }

    public String getSendDateStr() {
        return sendDateStr;
    }

    public long getSendTime() {
        return sendTime;
    }

    public String getRealSender() {
        return realSender;
    }

    public int getAttachCount() {
        return attachCount;
    }

    public String[] getAttachNames() {
        return attachNames;
    }

    public String[] getAttachIds() {
        return attachIds;
    }

    public String[] getAttachUrls() {
        return attachUrls;
    }

    public String[] getAttachSizeStrs() {
        return attachSizeStrs;
    }

    public long[] getAttachSizes() {
        return attachSizes;
    }

    public String[] getImgIds() {
        return imgIds;
    }

    public boolean isBlind() {
        return isBlind;
    }

    /**
     * folderId is the only field that can change after parsing, and equality ignores it.
     */
    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }
}
