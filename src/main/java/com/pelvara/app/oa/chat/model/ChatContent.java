/*
 * Holds the body of a chat message as one flat set of optional string fields plus an editable
 * flag, grouped by the comments into general, approval and report parts. builder() fills an
 * instance from an org.json object, while ChatContentTypeAdapter handles the Gson form; a new
 * instance starts with version "1". equals() and hashCode() use the same 32 string fields,
 * null-aware, and both leave out editable.
 */
package com.pelvara.app.oa.chat.model;

import android.text.TextUtils;

import com.pelvara.lib.sdk.utils.JSONUtils;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.Arrays;

import org.json.JSONObject;

@JsonSerializable
public class ChatContent implements Serializable {

    /**
     * Default for version; builder() always replaces it with what JSONUtils.getString returns for
     * "version", while the Gson adapter replaces it only when that key is present.
     */
    private static final String MESSAGE_VERSION = "1";

    public static final String CHATCONTENT_TYPE_APPROVAL = "approval";

    public String localPath;
    public String text;
    public String type;
    public String version;
    /**
     * Values that look numeric, such as width, height, length and duration, are kept as strings;
     * the Gson adapter turns a JSON number into its text form.
     */
    public String width;
    public String height;
    public String length;
    public String id;
    public String name;
    public String url;
    public String duration;
    public String audioType;
    public String token;
    /**
     * Left out of equals() and hashCode(), so two contents that differ only here compare equal.
     */
    public boolean editable;

    public String title;
    public String datetime;
    public String image;
    public String content;
    public String groupName;
    public String groupId;
    public String avatar;

    //审批
    public String applicantName;
    public String applicantId;
    public String status;
    public String approvalId;//审批id
    public String approvalType;
    public String lati;//纬度
    public String longi;//经度

    //简报消息体
    public String objectType;
    public String subType;
    public String attach;
    public String reportBeginDate;
    public String reportEndDate;

    /**
     * Both builder() and the Gson adapter create instances through here; version is the only field
     * it sets.
     */
    public ChatContent() {
        version = MESSAGE_VERSION;
    }

    /**
     * Returns null for a null object; otherwise copies each listed key through JSONUtils, so what
     * an absent key yields depends on JSONUtils. localPath and audioType are not read here and
     * stay null.
     */
    public static ChatContent builder(JSONObject object) {
        if (object == null) {
            return null;
        }
        ChatContent chatContent = new ChatContent();
        chatContent.text = JSONUtils.getString(object, "text");
        chatContent.type = JSONUtils.getString(object, "type");
        chatContent.version = JSONUtils.getString(object, "version");
        chatContent.width = JSONUtils.getString(object, "width");
        chatContent.height = JSONUtils.getString(object, "height");
        chatContent.length = JSONUtils.getString(object, "length");
        chatContent.id = JSONUtils.getString(object, "id");
        chatContent.name = JSONUtils.getString(object, "name");
        chatContent.url = JSONUtils.getString(object, "url");
        chatContent.duration = JSONUtils.getString(object, "duration");
        // editable is the only boolean, read with getBoolean rather than getString.
        chatContent.editable = JSONUtils.getBoolean(object, "editable");
        chatContent.title = JSONUtils.getString(object, "title");
        chatContent.datetime = JSONUtils.getString(object, "datetime");
        chatContent.image = JSONUtils.getString(object, "image");
        chatContent.content = JSONUtils.getString(object, "content");
        chatContent.avatar = JSONUtils.getString(object, "avatar");
        chatContent.groupName = JSONUtils.getString(object, "groupName");
        chatContent.token = JSONUtils.getString(object, "token");
        chatContent.groupId = JSONUtils.getString(object, "groupId");
        //审批
        chatContent.applicantName = JSONUtils.getString(object, "applicantName");
        chatContent.applicantId = JSONUtils.getString(object, "applicantId");
        chatContent.status = JSONUtils.getString(object, "status");
        chatContent.approvalId = JSONUtils.getString(object, "approvalId");
        chatContent.approvalType = JSONUtils.getString(object, "approvalType");
        chatContent.lati = JSONUtils.getString(object, "lati");
        chatContent.longi = JSONUtils.getString(object, "longi");
        //简报
        chatContent.objectType = JSONUtils.getString(object, "objectType");
        chatContent.subType = JSONUtils.getString(object, "subType");
        chatContent.attach = JSONUtils.getString(object, "attach");
        chatContent.reportBeginDate = JSONUtils.getString(object, "reportBeginDate");
        chatContent.reportEndDate = JSONUtils.getString(object, "reportEndDate");
        return chatContent;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass() rather than instanceof, so a subclass instance never equals a plain
        // ChatContent.
        if (o == null || getClass() != o.getClass()) return false;

        ChatContent that = (ChatContent) o;

        // TextUtils.equals treats two nulls as equal but null and "" as different.
        if (!TextUtils.equals(status, that.status)) return false;

        if (!TextUtils.equals(localPath, that.localPath)) return false;
        if (!TextUtils.equals(text, that.text)) return false;
        if (!TextUtils.equals(type, that.type)) return false;
        if (!TextUtils.equals(version, that.version)) return false;
        if (!TextUtils.equals(width, that.width)) return false;
        if (!TextUtils.equals(height, that.height)) return false;
        if (!TextUtils.equals(length, that.length)) return false;
        if (!TextUtils.equals(id, that.id)) return false;
        if (!TextUtils.equals(name, that.name)) return false;
        if (!TextUtils.equals(url, that.url)) return false;
        if (!TextUtils.equals(duration, that.duration)) return false;
        if (!TextUtils.equals(audioType, that.audioType)) return false;
        if (!TextUtils.equals(title, that.title)) return false;
        if (!TextUtils.equals(datetime, that.datetime)) return false;
        if (!TextUtils.equals(image, that.image)) return false;
        if (!TextUtils.equals(content, that.content)) return false;
        if (!TextUtils.equals(avatar, that.avatar)) return false;
        if (!TextUtils.equals(groupName, that.groupName)) return false;
        if (!TextUtils.equals(token, that.token)) return false;
        if (!TextUtils.equals(groupId, that.groupId)) return false;
        if (!TextUtils.equals(applicantName, that.applicantName)) return false;
        if (!TextUtils.equals(applicantId, that.applicantId)) return false;
        if (!TextUtils.equals(approvalId, that.approvalId)) return false;
        if (!TextUtils.equals(approvalType, that.approvalType)) return false;
        if (!TextUtils.equals(lati, that.lati)) return false;
        if (!TextUtils.equals(longi, that.longi)) return false;
        if (!TextUtils.equals(objectType, that.objectType)) return false;
        if (!TextUtils.equals(subType, that.subType)) return false;
        if (!TextUtils.equals(attach, that.attach)) return false;
        if (!TextUtils.equals(reportBeginDate, that.reportBeginDate)) return false;
        if (!TextUtils.equals(reportEndDate, that.reportEndDate)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields compared in equals(), so equal objects get equal hashes; a
        // field added to one method has to be added to the other.
        return Arrays.hashCode(new Object[]{status, localPath, text, type, version, width, height,
                length, id, name, url, duration, audioType, title, datetime, image, content, avatar,
                groupName, token, groupId, applicantName, applicantId, approvalId, approvalType, lati,
                longi, objectType, subType, attach, reportBeginDate, reportEndDate});
    }

}
