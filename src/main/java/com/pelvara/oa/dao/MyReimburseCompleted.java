/*
 * Holds one row of the MY_REIMBURSE_COMPLETED table as a plain serializable object, with a getter
 * and setter for each column; MyReimburseCompletedDao reads and writes it.
 */
package com.pelvara.oa.dao;

/**
 * Entity mapped to table MY_REIMBURSE_COMPLETED.
 */
public class MyReimburseCompleted implements java.io.Serializable {

    /**
     * Stays null until the row is inserted. The DAO then copies the SQLite row id in, and that id
     * remains the key for later updates and deletes.
     */
    private Long id;
    private String reimburseId;
    private String approver;
    private String owner;
    private String startTime;
    /**
     * Kept as text rather than a number, and stored unchanged in a TEXT column.
     */
    private String amount;
    private String status;
    /**
     * Boxed, so a missing value stays null and is written as SQL NULL rather than 0.
     */
    private Long createTime;

    /**
     * The DAO builds each loaded row through this empty constructor, then fills every field
     * through the setters.
     */
    public MyReimburseCompleted() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getReimburseId() {
        return reimburseId;
    }

    public void setReimburseId(String reimburseId) {
        this.reimburseId = reimburseId;
    }

    public String getApprover() {
        return approver;
    }

    public void setApprover(String approver) {
        this.approver = approver;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }
}
