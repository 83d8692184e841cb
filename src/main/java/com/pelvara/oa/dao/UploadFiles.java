/*
 * Holds one upload record as six nullable fields (a Long id, the local path, total size, part id,
 * sendedCount and a creation time), filled either through the all-arguments constructor or the
 * setters and read back through the matching getters. Nothing here validates, defaults or derives
 * a value, so any consistency between these fields has to be kept by the callers.
 */
package com.pelvara.oa.dao;

/**
 * Entity mapped to table UPLOAD_FILES: one file being uploaded in parts, keyed by its local path.
 */
public class UploadFiles implements java.io.Serializable {

    /**
     * Boxed Long, so it stays null until assigned; nothing in this class generates it.
     */
    private Long _id;
    private String fileLocalPath;
    private Long fileTotalSize;
    private String partId;
    private Long sendedCount;
    /**
     * Starts with a capital letter, but its accessors are still getCreateTime and setCreateTime,
     * so callers see an ordinary property.
     */
    private Long CreateTime;

    public UploadFiles() {
    }

    /**
     * Assigns the six fields positionally with no null or range checks; callers must pass
     * arguments in exactly this order, because swapping two Long values compiles silently.
     */
    public UploadFiles(Long _id, String fileLocalPath, Long fileTotalSize, String partId, Long sendedCount, Long CreateTime) {
        this._id = _id;
        this.fileLocalPath = fileLocalPath;
        this.fileTotalSize = fileTotalSize;
        this.partId = partId;
        this.sendedCount = sendedCount;
        this.CreateTime = CreateTime;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getFileLocalPath() {
        return fileLocalPath;
    }

    public void setFileLocalPath(String fileLocalPath) {
        this.fileLocalPath = fileLocalPath;
    }

    public Long getFileTotalSize() {
        return fileTotalSize;
    }

    public void setFileTotalSize(Long fileTotalSize) {
        this.fileTotalSize = fileTotalSize;
    }

    public String getPartId() {
        return partId;
    }

    public void setPartId(String partId) {
        this.partId = partId;
    }

    public Long getSendedCount() {
        return sendedCount;
    }

    public void setSendedCount(Long sendedCount) {
        this.sendedCount = sendedCount;
    }

    public Long getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(Long CreateTime) {
        this.CreateTime = CreateTime;
    }
}
