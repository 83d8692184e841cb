/*
 * Folder node of the network disk tree, holding its subfolders, its files and the current user's
 * permission codes. emptyInstance gives a folder whose collections are all non-null. initChildren
 * links one level of children and files back to this folder's id. hasAccess answers permission
 * checks from currentUserAuthorities.
 */
package com.pelvara.app.oa.networkdisk.model;

import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.lanritor.contact.UserMeta;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@JsonSerializable
public class FolderModel implements Serializable {

    public String id;
    public String name;
    public List<AuthorityGroup> authorityGroups;
    public List<Integer> access;
    /**
     * Permission codes the current user holds; hasAccess checks Access.getIndex() values against
     * this set.
     */
    public Set<Integer> currentUserAuthorities;
    public String type;
    public int level;
    public List<NetDiskFileModel> fileMetaDataDTOs;
    public List<FolderModel> children;
    public String parentId;
    public UserMeta creatorIdInfo;
    public String createdOrUpdatedAt;
    public String parentName;
    public boolean topMarked;
    public boolean isProjectFolderRoot;

    /**
     * 返回一个空的文件夹对象，可用于初始化，设置非空
     */
    public static FolderModel emptyInstance() {
        FolderModel folderModel = new FolderModel();
        folderModel.authorityGroups = new ArrayList<>();
        folderModel.access = new ArrayList<>();
        folderModel.currentUserAuthorities = new HashSet<>();
        folderModel.fileMetaDataDTOs = new ArrayList<>();
        folderModel.children = new ArrayList<>();
        return folderModel;
    }

    /**
     * 初始化子数据
     */
    public static void initChildren(FolderModel folderModel) {
        // folderModel must be non-null. Only direct children and direct files are updated;
        // grandchildren keep their parentId until this runs on their own parent.
        if (null == folderModel.children) {
            folderModel.children = new ArrayList<>();
        }
        if (null == folderModel.fileMetaDataDTOs) {
            folderModel.fileMetaDataDTOs = new ArrayList<>();
        }
        // Null entries are removed before the parentId loop below so it does not reach a null
        // child; the returned list replaces the field.
        folderModel.children = CollectionUtils.removeNulls(folderModel.children);
        if (folderModel.children != null) {
            for (int i = 0, length = folderModel.children.size(); i < length; i++) {
                folderModel.children.get(i).parentId = folderModel.id;
            }
        }
        // Each file gets this folder's id; a folder with id "f1" and two files leaves both files
        // with folderId "f1".
        for (int i = 0, length = folderModel.fileMetaDataDTOs.size(); i < length; i++) {
            folderModel.fileMetaDataDTOs.get(i).folderId = folderModel.id;
        }
    }

    public boolean hasAccess(Access accessEnum) {

        // Null or empty authorities deny every access without looking at accessEnum.
        if (null == currentUserAuthorities || currentUserAuthorities.isEmpty()) {
            PelvaraLog.debug("netdisk", "authorities: %d", CollectionUtils
                    .size(currentUserAuthorities));
            return false;
        }

        PelvaraLog.debug("netdisk", "authorities: " + currentUserAuthorities.toString());

        int accessIndex = accessEnum.getIndex();

        // For example, authorities {1, 3} grant an Access whose getIndex() is 3 and deny one whose
        // index is 2.
        return currentUserAuthorities.contains(accessIndex);

    }

    @Override
    public String toString() {
        return "FolderModel{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", authorityGroups=" + authorityGroups +
                ", access=" + access +
                ", currentUserAuthorities=" + currentUserAuthorities +
                ", type='" + type + '\'' +
                ", level=" + level +
                ", fileMetaDataDTOs=" + fileMetaDataDTOs +
                ", children=" + children +
                ", parentId='" + parentId + '\'' +
                ", creatorIdInfo=" + creatorIdInfo +
                ", createdOrUpdatedAt='" + createdOrUpdatedAt + '\'' +
                ", parentName='" + parentName + '\'' +
                '}';
    }
}
