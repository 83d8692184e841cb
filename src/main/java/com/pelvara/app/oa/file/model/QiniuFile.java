/*
 * File record holding the storage key, version, creation time and image size, all as strings.
 * serialVersionUID fixes its Java serialized form.
 */
package com.pelvara.app.oa.file.model;

import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.JsonSerializable;

/**
 * 上传到七牛后服务器返回的文件信息，由 QiniuFileTypeAdapter 读写
 */
@JsonSerializable
public class QiniuFile extends CommonFileModel {
    private static final long serialVersionUID = 1L;

    public String key;

    public String version;

    public String createAt;

    public String width;

    public String height;
}
