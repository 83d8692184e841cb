/*
 * Holds one file record in fourteen nullable fields with plain getters and setters; the class
 * comment ties it to the MY_FILE table. Being Serializable lets an instance be passed whole
 * wherever Java serialization is used.
 */
package com.pelvara.oa.dao;

/**
 * Entity mapped to table MY_FILE.
 */
public class MyFile implements java.io.Serializable {

    /**
     * recordid is a Long and separate from the String fileid; nothing in this class links the two.
     */
    private Long recordid;
    private String fileid;
    private String fname;
    private String ffrom;
    private String fversion;
    /**
     * Sizes are held as text, so no numeric format or unit is enforced here.
     */
    private String fsize;
    private String remotesrc;
    private String type;
    private String ftime;
    private String commentusername;
    /**
     * A String rather than a boolean, so its value is whatever text the caller stores, including
     * null.
     */
    private String createdByMe;
    private String carriertype;
    private String carrierId;
    /**
     * Like every field it may be null, so unboxing getCreateTime() into a long throws
     * NullPointerException when it is unset.
     */
    private Long createTime;

    /**
     * Leaves every field null until the setters are called.
     */
    public MyFile() {
    }

    public Long getRecordid() {
        return recordid;
    }

    public void setRecordid(Long recordid) {
        this.recordid = recordid;
    }

    public String getFileid() {
        return fileid;
    }

    public void setFileid(String fileid) {
        this.fileid = fileid;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getFfrom() {
        return ffrom;
    }

    public void setFfrom(String ffrom) {
        this.ffrom = ffrom;
    }

    public String getFversion() {
        return fversion;
    }

    public void setFversion(String fversion) {
        this.fversion = fversion;
    }

    public String getFsize() {
        return fsize;
    }

    public void setFsize(String fsize) {
        this.fsize = fsize;
    }

    public String getRemotesrc() {
        return remotesrc;
    }

    public void setRemotesrc(String remotesrc) {
        this.remotesrc = remotesrc;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFtime() {
        return ftime;
    }

    public void setFtime(String ftime) {
        this.ftime = ftime;
    }

    public String getCommentusername() {
        return commentusername;
    }

    public void setCommentusername(String commentusername) {
        this.commentusername = commentusername;
    }

    public String getCreatedByMe() {
        return createdByMe;
    }

    public void setCreatedByMe(String createdByMe) {
        this.createdByMe = createdByMe;
    }

    public String getCarriertype() {
        return carriertype;
    }

    public void setCarriertype(String carriertype) {
        this.carriertype = carriertype;
    }

    public String getCarrierId() {
        return carrierId;
    }

    public void setCarrierId(String carrierId) {
        this.carrierId = carrierId;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }
}
