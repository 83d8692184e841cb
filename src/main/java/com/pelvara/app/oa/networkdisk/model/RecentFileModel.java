/*
 * One recent-file entry: the file's metadata, the carrier it came in, the scopes it belongs to,
 * and who created it and when.
 */
package com.pelvara.app.oa.networkdisk.model;

import com.lanritor.contact.UserMeta;

import java.io.Serializable;
import java.util.List;

/**
 * documents/list 返回的一条最近文件
 */
public class RecentFileModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
    public NDRecentFileMetaDataDTO fileMetaDataDTO;
    public String carrierId;
    /** 101 图片、103 语音、104 文档、105 电话、106 网页、107 手机、0 其他 */
    public String carrierType;
    public List<ScopeItem> scopeList;
    /**
     * Kept as the raw text received; nothing here parses it.
     */
    public String createdAt;
    /** "0" 表示不是自己发的 */
    public String createdByMe;
    public String commentUsername;
    public UserMeta createdByIdInfo;
}
