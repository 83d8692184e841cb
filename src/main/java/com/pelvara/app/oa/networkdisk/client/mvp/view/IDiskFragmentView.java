/*
 * Declares the callbacks a network disk fragment implements to show loading state and file and
 * folder lists. It also reports the results of folder actions: open, delete, rename, move, share
 * and copy. Copy and move report both success and failure, each with a CopyFilesResponseModel.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.view;

import com.pelvara.app.oa.networkdisk.model.BaseFileOperationResponse;
import com.pelvara.app.oa.networkdisk.model.CopyFilesResponseModel;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;
import com.lanritor.file.model.CommonFileModel;

import java.io.File;
import java.util.List;

public interface IDiskFragmentView extends BaseView {
    void showLoading();

    void hideLoading();

    void onFolderOpened(FolderModel folder);

    /**
     * Local file and folder lists arrive separately, together with NetDiskFileModel entries and an
     * int type.
     */
    void onFilesPrepared(List<File> mFiles, List<File> mFolders, List<NetDiskFileModel> folderFilesOptions,int type);

    void onLoadFailed();

    void showFileList(List<CommonFileModel> commonFileModels);

    void onDataEmpty();

    void onFolderDeleted(FolderModel folderModel);

    void onFolderRenamed(FolderModel folderModel);

    void onFolderMoved(FolderModel folderModel);

    void onCopySuccess(CopyFilesResponseModel copyFilesResponseModel);

    void onCopyFailure(CopyFilesResponseModel copyFilesResponseModel);

    void updateFolderState(FolderModel folderModel, boolean needRefresh);

    void refreshList();

    void onFolderShared(FolderModel folderModel);

    void setFileList(List<Object> fileList);

    void onFileOperationResult(BaseFileOperationResponse baseFileOperationResponse);

    void onMoveSuccess(CopyFilesResponseModel response);

    void onMoveFailure(CopyFilesResponseModel response);
}
