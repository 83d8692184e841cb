/*
 * Plain mutable bean for one row of the table its DAO creates. ApprovalMyRespCompleteItemDao
 * builds instances in readEntity through the no-argument constructor and the setters, and reads
 * them back through the getters when it binds insert and update statements. Every field is a
 * String or a Long wrapper, so a SQL NULL in any column becomes null here rather than a default
 * such as 0.
 */
package com.pelvara.oa.dao;

/**
 * Entity mapped to table APPROVAL_MY_RESP_COMPLETE_ITEM.
 */
public class ApprovalMyRespCompleteItem implements java.io.Serializable {

    /**
     * Primary key, kept in the '_id' column. It stays null until an insert, after which the DAO's
     * updateKeyAfterInsert sets it to the new row id.
     */
    private Long id;
    private String approvalId;
    private String type;
    private String status;
    private String number;
    private String owner;
    private String approver;
    private String startTime;
    private String lastUpdateTime;
    /**
     * Held as text like every column except id and createTime, so no numeric parsing or rounding
     * happens in this class or its DAO.
     */
    private String amount;
    private String meta;
    private String newAttachments;
    /**
     * Maps to the INTEGER column 'CreateTime', whose capital C differs from this field's name.
     * Code that refers to the column should use
     * ApprovalMyRespCompleteItemDao.Properties.CreateTime rather than spell it out.
     */
    private Long createTime;

    /**
     * readEntity(Cursor, int) needs this constructor: it creates an empty object and then sets all
     * 13 fields from the cursor.
     */
    public ApprovalMyRespCompleteItem() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getApprovalId() {
        return approvalId;
    }

    public void setApprovalId(String approvalId) {
        this.approvalId = approvalId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getApprover() {
        return approver;
    }

    public void setApprover(String approver) {
        this.approver = approver;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getMeta() {
        return meta;
    }

    public void setMeta(String meta) {
        this.meta = meta;
    }

    public String getNewAttachments() {
        return newAttachments;
    }

    public void setNewAttachments(String newAttachments) {
        this.newAttachments = newAttachments;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }
}
