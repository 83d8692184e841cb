/*
 * Model contract behind the disk file list: copying, moving, deleting, uploading, listing, opening
 * and top-marking. Each call takes the presenter of type P, which is the last argument in every
 * method.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.model;

import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.lanritor.file.model.CommonFileModel;

import java.util.List;

/**
 * 网盘文件列表的数据操作
 */
public interface INDFragmentModel<P> {
    void copyFiles(List<FolderModel> folderModels, List<CommonFileModel> fileModelList, Object target, P presenter);

    void copyFilesWithOption(List<FolderModel> folderModels, List<CommonFileModel> fileModelList, Object target, int option, P presenter);

    void deleteFile(Object target, P presenter);

    void deleteFolder(Object target, P presenter);

    void dispatchDiskView(int type, P presenter);

    void moveFiles(List<FolderModel> folderModels, List<CommonFileModel> fileModelList, Object target, P presenter);

    void loadDiskRoot(boolean isFile, FolderModel folderModel, int sortType, P presenter, int diskType);

    void checkDuplicateUpload(List<FolderModel> parentModel, List<CommonFileModel> metaDataDTOs, Object target, String folderId, P presenter);

    /**
     * Uploads here go by file id into a folder id. uploadPaths and uploadCommonFiles instead take
     * local paths or file models and a destination FolderModel.
     */
    void uploadFiles(List<String> fileIds, int option, String folderId, P presenter);

    void openFolderByType(int viewType, FolderModel model, P presenter);

    void setTopMark(FolderModel folderModel, P presenter);

    void uploadPaths(List<String> paths, FolderModel folderModel, int type, P presenter);

    void uploadCommonFiles(List<CommonFileModel> commonFileModels, FolderModel toFolder, int type, P presenter);
}
