/*
 * Model contract for creating a folder within another folder, or a project's root folder. Each
 * call also takes the presenter of type P.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.model;

import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.projects.model.ProjectCreateRootFolder;

/**
 * 新建文件夹、项目根文件夹
 */
public interface INDCreateModel<P> {
    void createFolder(FolderModel watchFileModel, FolderModel folderModel, P presenter);

    void createProjectRootFolder(ProjectCreateRootFolder folderModel, P presenter);
}
