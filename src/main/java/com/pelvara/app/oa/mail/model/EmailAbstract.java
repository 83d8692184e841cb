/*
 * Holds one entry of a mail list, parsed from a JSON object that uses the server's short keys;
 * fromJsonArray builds lists of these entries. Identity is the eid alone, since equals and
 * hashCode both use only it, so two parses of the same mail compare equal even if their read or
 * flag state differs. A few setters let the caller update subject, flag, folder, time, read status
 * and recipient names locally after parsing.
 */
package com.pelvara.app.oa.mail.model;

import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.JsonHelp;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmailAbstract implements Serializable {
    /**
     * Value of readStatus for a mail that has been read.
     */
    public static final int STATUS_READ_READED = 1;

    private String eid;
    private String from;
    private String fromName;
    private String to;
    private String toName;
    private String subject;
    private int folderId;
    private int attachNum;//附件数量
    private int readStatus;//阅读状态
    private int replyStatus;
    private int markFlag;
    private long createTime;//邮件创建时间
    private String createTimeStr;
    private String mailDateStr;
    private long mailHeadDate;//邮件头部时间
    private int priority;

    /**
     * Copies each JSON key into a field. The two time fields are multiplied by 1000, so a JSON
     * value of 1500 is stored as 1500000; all other values are kept as the helper returns them.
     */
    public static EmailAbstract fromJson(JSONObject jsonEmail) {
        EmailAbstract abstractEmail = new EmailAbstract();
        abstractEmail.eid = JsonHelp.getString(jsonEmail, "eid");
        abstractEmail.from = JsonHelp.getString(jsonEmail, "from");
        abstractEmail.fromName = JsonHelp.getString(jsonEmail, "fromName");
        abstractEmail.to = JsonHelp.getString(jsonEmail, "to");
        abstractEmail.toName = JsonHelp.getString(jsonEmail, "toName");
        abstractEmail.subject = JsonHelp.getString(jsonEmail, "subject");
        abstractEmail.folderId = JsonHelp.getInt(jsonEmail, "dirid");
        abstractEmail.attachNum = JsonHelp.getInt(jsonEmail, "att_number");
        abstractEmail.readStatus = JsonHelp.getInt(jsonEmail, "status");
        abstractEmail.replyStatus = JsonHelp.getInt(jsonEmail, "stat");
        abstractEmail.markFlag = JsonHelp.getInt(jsonEmail, "flag");
        abstractEmail.createTime = JsonHelp.getLong(jsonEmail, "create_time") * 1000L;
        abstractEmail.createTimeStr = JsonHelp.getString(jsonEmail, "createTimeStr");
        abstractEmail.mailDateStr = JsonHelp.getString(jsonEmail, "mailDateStr");
        abstractEmail.mailHeadDate = JsonHelp.getLong(jsonEmail, "mail_date") * 1000L;
        abstractEmail.priority = JsonHelp.getInt(jsonEmail, "priority");
        return abstractEmail;
    }

    /**
     * A null array gives an empty list, and null entries are skipped. A JSONException ends the
     * loop and is logged, and the entries parsed before it are still returned, so a bad fifth
     * entry yields four items.
     */
    public static ArrayList<EmailAbstract> fromJsonArray(JSONArray array) {

        ArrayList<EmailAbstract> emailAbstracts = new ArrayList<>();
        if (array != null) {
            try {
                for (int i = 0; i < array.length(); i++) {
                    if (!array.isNull(i)) {
                        emailAbstracts.add(fromJson(array.getJSONObject(i)));
                    }
                }
            } catch (JSONException o_O) {
                PelvaraLog.error(EmailAbstract.class.getName(), o_O.toString());
            }
        }
        return emailAbstracts;
    }

    /**
     * Compares by eid only, matching hashCode, so list lookups and removals find a mail by its id
     * regardless of its other fields.
     */
    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!(object instanceof EmailAbstract)) {
            return false;
        }
        EmailAbstract toBeCompary = (EmailAbstract) object;
        return toBeCompary.eid.equals(this.eid);
    }

    @Override
    public int hashCode() {
        // A null eid hashes to 0.
        return eid == null ? 0 : eid.hashCode();
    }

    public String getEid() {
        return eid;
    }

    public String getFromAddr() {
        return from;
    }

    public String getFromName() {
        return fromName;
    }

    public String getTo() {
        return to;
    }

    public String getToName() {
        return toName;
    }

    public int getFolderId() {
        return folderId;
    }

    public int getAttachNum() {
        return attachNum;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public int getReplyStatus() {
        return replyStatus;
    }

    public int getMarkFlag() {
        return markFlag;
    }

    public String getSubject() {
        return subject;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getMailDateStr() {
        return mailDateStr;
    }

    public String getCreateTimeStr() {
        return createTimeStr;
    }

    public long getMailHeadDate() {
        return mailHeadDate;
    }

    public int getPriority() {
        return priority;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setMarkFlag(int markFlag) {
        this.markFlag = markFlag;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }
}
