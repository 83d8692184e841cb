/*
 * A CommonFileModel with one extra field, carrierId, for the message or post that holds the recent
 * file.
 */
package com.pelvara.app.oa.networkdisk.model;

import com.lanritor.file.model.CommonFileModel;

/**
 * 最近文件中的文件信息；carrierId 为文件所在的消息或动态
 */
public class NDRecentFileMetaDataDTO extends CommonFileModel {
    private static final long serialVersionUID = 1L;

    public String carrierId;
}
