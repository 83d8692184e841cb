/*
 * Event whose folder id is fixed at construction and only read back through getFolderId.
 */
package com.pelvara.app.oa.networkdisk.client.event;

/**
 * 文件上传到网盘后发出，folderId 为所在文件夹
 */
public class UploadSuccessEvent {
    private String folderId;

    public UploadSuccessEvent(String folderId) {
        this.folderId = folderId;
    }

    public String getFolderId() {
        return folderId;
    }
}
