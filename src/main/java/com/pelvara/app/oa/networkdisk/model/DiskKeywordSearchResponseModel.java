/*
 * Keyword search result of the network disk, with the matching folders and the matching files kept
 * in separate lists.
 */
package com.pelvara.app.oa.networkdisk.model;

import com.lanritor.gson.JsonSerializable;

import java.util.List;

/**
 * onlinedisk/queryKeyword 的返回
 */
@JsonSerializable
public class DiskKeywordSearchResponseModel {
    public List<FolderModel> folders;
    public List<NetDiskFileModel> fileMetaDataDTOs;
}
