/*
 * Extends the common operation response with one field: the folder that holds the uploaded files.
 */
package com.pelvara.app.oa.networkdisk.model;

import com.lanritor.gson.JsonSerializable;

/**
 * 上传登记的返回，newFolder 为上传后所在的文件夹
 */
@JsonSerializable
public class UploadFilesResponseModel extends BaseFileOperationResponse {
    public FolderModel newFolder;
}
