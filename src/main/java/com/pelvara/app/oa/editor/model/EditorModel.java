/*
 * Holds one editor file's metadata: strings for name, tenant, timestamps, creator, type and file,
 * two string lists, an int share type and optional UserMeta details. It can be serialized with
 * Java serialization and compares by value through equals and hashCode. shadowCopy gives a copy
 * whose lists can be changed without touching the original.
 */
package com.pelvara.app.oa.editor.model;

import android.text.TextUtils;

import com.facebook.common.internal.DoNotStrip;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.lanritor.contact.UserMeta;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@DoNotStrip
@JsonSerializable
public class EditorModel implements Serializable, Cloneable {
    /**
     * A fixed ID keeps Java-serialized instances readable across compatible class changes.
     * Changing it makes earlier serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -1456008494182745907L;

    /**
     * 协作方式：公开
     */
    public static final int SHARED_TYPE_PUBLIC = 0;

    /**
     * 协作方式：私密
     */
    public static final int SHARED_TYPE_PRIVATE = 1;

    public String name;
    public String tenantId;
    public String createdAt;
    public String updatedAt;
    public String creatorId;
    public List<String> collators;
    public List<String> readableUsers;
    public String type; //文件类型
    public String fileId;

    /**
     * 协作方式： 0为公开，1为私密 (默认0）
     */
    public int shareType;


    public UserMeta creatorInfo;

    /**
     * 协作人的详细信息集合
     */
    public List<UserMeta> collatorsInfo;

    /**
     * 自定义可读用户的详细信息集合
     */
    public List<UserMeta> readableUsersInfo;


    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // The exact class is checked, so a subclass instance is never equal to an EditorModel.
        if (obj == null || obj.getClass() != EditorModel.class) {
            return false;
        }
        EditorModel other = (EditorModel) obj;


        // TextUtils.equals treats two nulls as equal. creatorInfo is first compared by reference,
        // so two nulls match and a null against a non-null does not.
        return TextUtils.equals(name, other.name)
                && TextUtils.equals(tenantId, other.tenantId)
                && TextUtils.equals(createdAt, other.createdAt)
                && TextUtils.equals(updatedAt, other.updatedAt)
                && TextUtils.equals(creatorId, other.creatorId)
                && TextUtils.equals(type, other.type)
                && TextUtils.equals(fileId, other.fileId)
                && (creatorInfo == other.creatorInfo || (creatorInfo != null && creatorInfo.equals(other.creatorInfo)))
                && shareType == other.shareType
                && CollectionUtils.isEqual(collators, other.collators)
                && CollectionUtils.isEqual(readableUsers, other.readableUsers)
                && CollectionUtils.isEqual(readableUsersInfo, other.readableUsersInfo)
                && CollectionUtils.isEqual(collatorsInfo, other.collatorsInfo);
    }

    @Override
    public int hashCode() {
        // The hash mixes only the scalars and creatorInfo, with shareType boxed. All of these are
        // compared in equals, so equal models hash alike, while models that differ only in their
        // lists collide.
        return Arrays.hashCode(new Object[]{name, tenantId, createdAt, updatedAt, creatorId, type, shareType, fileId, creatorInfo});
    }


    /**
     * Each of the four lists becomes a new ArrayList with the same elements, and a null source
     * becomes an empty list. creatorInfo and the UserMeta elements are shared, so changes to those
     * objects show in both models.
     */
    public EditorModel shadowCopy() {
        EditorModel model = new EditorModel();
        model.name = name;
        model.tenantId = tenantId;
        model.creatorId = creatorId;
        model.createdAt = createdAt;
        model.updatedAt = updatedAt;

        model.collators = new ArrayList<>();
        if (collators != null) {
            model.collators.addAll(collators);
        }

        model.readableUsers = new ArrayList<>();
        if (readableUsers != null) {
            model.readableUsers.addAll(readableUsers);
        }
        model.type = type;
        model.shareType = shareType;
        model.fileId = fileId;
        model.creatorInfo = creatorInfo;

        model.collatorsInfo = new ArrayList<>();
        if (collatorsInfo != null) {
            model.collatorsInfo.addAll(collatorsInfo);
        }
        model.readableUsersInfo = new ArrayList<>();
        if (readableUsersInfo != null) {
            model.readableUsersInfo.addAll(readableUsersInfo);
        }

        return model;
    }
}
