/*
 * Request body for deleting from the network disk: folders are named by plain id, files by IdMeta,
 * all under one parent folder.
 */
package com.pelvara.app.oa.networkdisk.model;

import com.lanritor.gson.JsonSerializable;

import java.util.List;

/**
 * onlinedisk/delete 的请求体
 */
@JsonSerializable
public class DeleteParameter {
    public String parentId;
    public List<String> folderIds;
    public List<IdMeta> files;
}
