/*
 * Holds one saved favorite as parsed from JSON, with nullable payload objects for work posts,
 * messages and links. Small getters turn absent nested data into 0 or an empty string, so callers
 * can use the result without null checks on the nested objects.
 */
package com.pelvara.app.oa.collection.model;

import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.List;

/**
 * 收藏
 */
@JsonSerializable
public class CollectionModel implements Serializable {
    public String id; // 收藏id
    public String favoriteObjectId; // 收藏源id
    public String objectCreatedById; // 创建人id
    public UserMeta createdByIdInfo; // 创建人
    public String createdAt; // 创建时间
    public UserMeta objectCreatedByIdInfo; // 消息创建人
    public String favoriteObjectType; // 收藏类型

    public CollectionWorkObject favoriteWorkObject; // 工作圈收藏体
    public CollectionMsgObject msgObject; // 消息收藏体 总信息
    public CollectionLinksObject linksObject;

    // 附件数量
    public int attachmentSize() {
        // Counts entries in the attachments array, giving 0 when either the work object or its
        // array is missing; an empty array also gives 0.
        if (favoriteWorkObject != null && favoriteWorkObject.attachments != null) {
            return favoriteWorkObject.attachments.length;
        }
        return 0;
    }

    // 附件数量 新
    public int newAttachmentSize() {
        // Same rule for the newAttachments list, which is counted separately from the older string
        // array, so the two counts can differ for one work object.
        if (favoriteWorkObject != null && favoriteWorkObject.newAttachments != null) {
            return favoriteWorkObject.newAttachments.size();
        }
        return 0;
    }

    // 文件和位置标题
    public String getPositionTitle() {
        // Reads the same msgObject.title as getMsgCardTitle, so both methods always return the
        // same string.
        if (msgObject != null && msgObject.title != null) {
            return msgObject.title;
        }
        return "";
    }

    public String getLinksTitle() {
        if (linksObject != null && linksObject.title != null) {
            return linksObject.title;
        }
        return "";
    }

    public String getMsgCardTitle() {
        if (msgObject != null && msgObject.title != null) {
            return msgObject.title;
        }
        return "";
    }

    public String getMsgCardUrl() {
        // Returns "" rather than null when there is no message object or it has no url.
        if (msgObject != null && msgObject.url != null) {
            return msgObject.url;
        }
        return "";
    }

}
