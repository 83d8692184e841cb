/*
 * Network disk file entry that adds permission codes, creator, owning folder and usage counters to
 * the parent file model. equals and hashCode extend the parent's with the same four fields,
 * access, creatorIdInfo, folderId and downloadTimes, so equal objects hash alike;
 * currentUserAuthorities and previewTimes take no part in either. The permission helpers read only
 * currentUserAuthorities.
 */
package com.pelvara.app.oa.networkdisk.model;

import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;

import java.util.Set;

public class NetDiskFileModel extends CommonFileModel {
    public Set<Integer> access;
    public Set<Integer> currentUserAuthorities;
    public UserMeta creatorIdInfo;
    public String folderId;
    public Integer downloadTimes;
    /**
     * Starts at 0, while downloadTimes stays null until it is set.
     */
    public Integer previewTimes = 0;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means an instance of a subclass never
        // equals a plain NetDiskFileModel.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        NetDiskFileModel that = (NetDiskFileModel) o;

        if (access != null ? !access.equals(that.access) : that.access != null) return false;
        if (creatorIdInfo != null ? !creatorIdInfo.equals(that.creatorIdInfo) : that
                .creatorIdInfo != null)
            return false;
        if (folderId != null ? !folderId.equals(that.folderId) : that.folderId != null)
            return false;
        return downloadTimes != null ? downloadTimes.equals(that.downloadTimes) : that.downloadTimes == null;

    }

    public boolean hasAccess(Access accessEnum) {

        // Null or empty authorities deny every access.
        if (null == currentUserAuthorities || CollectionUtils.size(currentUserAuthorities) == 0) {
            PelvaraLog.debug("netdisk", "authorities: %d", CollectionUtils.size(currentUserAuthorities));
            return false;
        }

        int accessIndex = accessEnum.getIndex();

        return currentUserAuthorities.contains(accessIndex);

    }

    /**
     * True only when the set holds exactly one code and that code is the preview index. {preview}
     * gives true, {preview, any other code} gives false, and null or empty gives false.
     */
    public boolean hasOnlyPreviewAccess() {
        if (currentUserAuthorities != null) {
            return CollectionUtils.size(currentUserAuthorities) == 1 && currentUserAuthorities.contains(Access.PREVIEW.getIndex());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Starts from the parent hash and folds in each field with the multiply-by-31 step,
        // counting null as 0, in the same order that equals compares them.
        int result = super.hashCode();
        result = 31 * result + (access != null ? access.hashCode() : 0);
        result = 31 * result + (creatorIdInfo != null ? creatorIdInfo.hashCode() : 0);
        result = 31 * result + (folderId != null ? folderId.hashCode() : 0);
        result = 31 * result + (downloadTimes != null ? downloadTimes.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "NetDiskFileModel{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", access=" + access +
                ", currentUserAuthorities=" + currentUserAuthorities +
                ", type='" + type + '\'' +
                ", creatorIdInfo=" + creatorIdInfo +
                ", UserMeta='" + creatorIdInfo + '\'' +
                ", folderId='" + folderId + '\'' +
                ", downloadTimes='" + downloadTimes + '\'' +
                ", previewTimes='" + previewTimes + '\'' +
                '}';
    }
}
