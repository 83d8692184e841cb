/*
 * Identifies a disk file by its id together with its editable flag, so requests can carry both.
 */
package com.pelvara.app.oa.networkdisk.model;

import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

/**
 * 文件标识：id 以及是否为在线编辑文档
 */
@JsonSerializable
public class IdMeta implements Serializable {
    public String id;
    public boolean editable;

    /**
     * Copies only id and editable from the CommonFileModel; a null file throws
     * NullPointerException on the first field read.
     */
    public static IdMeta from(CommonFileModel file) {
        IdMeta meta = new IdMeta();
        meta.id = file.id;
        meta.editable = file.editable;
        return meta;
    }
}
