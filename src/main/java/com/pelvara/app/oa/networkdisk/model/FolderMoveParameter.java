/*
 * Shared body of copy and move requests, filled through setters only: folders by id, files by
 * IdMeta, and the source and target folder ids in from and to.
 */
package com.pelvara.app.oa.networkdisk.model;

import java.util.List;

/**
 * onlinedisk/copy、onlinedisk/move 的请求体
 */
public class FolderMoveParameter {
    private List<String> folderIds;
    private List<IdMeta> files;
    /**
     * Source folder id; to holds the target folder id.
     */
    private String from;
    private String to;

    public void setFolderIds(List<String> folderIds) {
        this.folderIds = folderIds;
    }

    public void setFiles(List<IdMeta> files) {
        this.files = files;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTo(String to) {
        this.to = to;
    }
}
