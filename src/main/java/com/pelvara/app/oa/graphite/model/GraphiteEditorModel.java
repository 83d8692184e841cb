/*
 * A serializable record for one editor document: its text fields, the id lists of collaborators
 * and readers, the matching UserMeta details, and an int share setting. equals compares every
 * field with null-aware checks. hashCode uses only the scalar fields and creatorInfo, which stays
 * consistent because equal models agree on those. shadowCopy() returns a model whose four lists
 * are new, non-null ArrayLists holding the same elements, so adding or removing entries in the
 * copy leaves the original's lists unchanged.
 */
package com.pelvara.app.oa.graphite.model;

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
public class GraphiteEditorModel implements Serializable,Cloneable{
    /**
     * A new model's shareType is 0, which equals SHARED_TYPE_PUBLIC.
     */
    public static final int SHARED_TYPE_PUBLIC = 0;
    public static final int SHARED_TYPE_PRIVATE = 1;
    /**
     * A fixed serial id keeps previously serialized instances readable as long as it is not
     * changed.
     */
    private static final long serialVersionUID = -1456008494182745907L;
    /**
     * 名字
     */
    public String name;
    /**
     * 企业号
     */
    public String tenantId;
    /**
     * 创建时间
     */
    public String createdAt;
    /**
     * 修改时间
     */
    public String updatedAt;
    /**
     * 创建者Id
     */
    public String creatorId;
    /**
     * 协助者
     */
    public List<String> collators;
    /**
     * 可读取者
     */
    public List<String> readableUsers;
    /**
     * 类型
     */
    public String type;
    /**
     * 共享状态
     */
    public int shareType;
    /**
     * 文件id
     */
    public String fileId;
    public UserMeta creatorInfo;
    public List<UserMeta> collatorsInfo;
    public List<UserMeta> readableUsersInfo;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Uses an exact class match, so an instance of a subclass is never equal to this class.
        if (obj == null || obj.getClass() != GraphiteEditorModel.class) {
            return false;
        }
        // creatorInfo matches when both sides hold the same reference, including both null, or
        // when equals says so.
        return TextUtils.equals(name, ((GraphiteEditorModel) obj).name)
                && TextUtils.equals(tenantId, ((GraphiteEditorModel) obj).tenantId)
                && TextUtils.equals(createdAt, ((GraphiteEditorModel) obj).createdAt)
                && TextUtils.equals(updatedAt, ((GraphiteEditorModel) obj).updatedAt)
                && TextUtils.equals(creatorId, ((GraphiteEditorModel) obj).creatorId)
                && TextUtils.equals(type, ((GraphiteEditorModel) obj).type)
                && TextUtils.equals(fileId, ((GraphiteEditorModel) obj).fileId)
                && (creatorInfo == ((GraphiteEditorModel) obj).creatorInfo ||
                creatorInfo != null && creatorInfo.equals(((GraphiteEditorModel) obj).creatorInfo))
                && shareType == ((GraphiteEditorModel) obj).shareType
                && CollectionUtils.isEqual(collators, ((GraphiteEditorModel) obj).collators)
                && CollectionUtils.isEqual(readableUsers, ((GraphiteEditorModel) obj).readableUsers)
                && CollectionUtils.isEqual(readableUsersInfo, ((GraphiteEditorModel) obj).readableUsersInfo)
                && CollectionUtils.isEqual(collatorsInfo, ((GraphiteEditorModel) obj).collatorsInfo);
    }

    @Override
    public int hashCode() {
        // shareType is boxed into the array. The lists are left out, so models that differ only in
        // their lists share a hash, which the equals/hashCode contract allows.
        return Arrays.hashCode(new Object[]{name, tenantId, createdAt, updatedAt, creatorId, type, shareType, fileId, creatorInfo});
    }

    /**
     * Strings and creatorInfo are shared by reference. The list elements are shared too, so
     * changing a UserMeta inside one list is visible from both models.
     */
    public GraphiteEditorModel shadowCopy() {
        GraphiteEditorModel model = new GraphiteEditorModel();
        model.name = name;
        model.tenantId = tenantId;
        model.creatorId = creatorId;
        model.createdAt = createdAt;
        model.updatedAt = updatedAt;
        // A null source list becomes an empty list in the copy, never null.
        model.collators = new ArrayList<>();
        if (collators != null)
            model.collators.addAll(collators);
        model.readableUsers = new ArrayList<>();
        if (readableUsers != null)
            model.readableUsers.addAll(readableUsers);
        model.type = type;
        model.shareType = shareType;
        model.fileId = fileId;
        model.creatorInfo = creatorInfo;
        model.collatorsInfo = new ArrayList<>();
        if (collatorsInfo != null)
            model.collatorsInfo.addAll(collatorsInfo);
        model.readableUsersInfo = new ArrayList<>();
        if (readableUsersInfo != null)
            model.readableUsersInfo.addAll(readableUsersInfo);
        return model;
    }
}
