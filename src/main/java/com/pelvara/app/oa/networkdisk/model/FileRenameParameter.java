/*
 * Request body for a rename: the file is named by IdMeta, and its folder by a plain id.
 */
package com.pelvara.app.oa.networkdisk.model;

import com.lanritor.gson.JsonSerializable;

/**
 * onlinedisk/file/rename 的请求体
 */
@JsonSerializable
public class FileRenameParameter {
    public String folderId;
    public IdMeta fileId;
    public String newFileName;
}
