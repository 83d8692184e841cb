/*
 * Entry points other modules use to open network-disk screens. These cover the chat-group disk, a
 * capped file chooser, folder and root browsing, pickers of folders, files and paths, editing or
 * previewing a file, and the transmission list. Every call takes the Context to start from and
 * what to show.
 */
package com.pelvara.app.oa.networkdisk;

import android.app.Activity;
import android.content.Context;

import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;
import com.lanritor.file.model.CommonFileModel;

import java.util.List;

/**
 * 网盘对外提供的入口
 */
public interface INetDiskModule {
    void startChatDisk(Context context, String title, String groupId);

    void startFileChooserWithFolder(Context context, List<CommonFileModel> checkedFileList, FolderModel folder, int maxChooseSize);

    void startFileChooser(Context context, List<CommonFileModel> checkedFileList, int maxChooseSize);

    void startSelectFolderAndFiles(Context context, FolderModel currentFolder, List<FolderModel> folderList, List<NetDiskFileModel> fileList);

    void startSelectFoldersAndFiles(Context context, List<FolderModel> folderList, List<NetDiskFileModel> fileList);

    void openFolder(Context context, FolderModel folder);

    void openFolderFromSearch(Context context, FolderModel folder);

    void openRoot(Context context);

    void startSelectFolderFilesForResult(Context context, FolderModel currentFolder, List<FolderModel> folderList, List<NetDiskFileModel> fileList);

    void startSelectFilesForResult(Context context, List<FolderModel> folderList, List<NetDiskFileModel> fileList);

    void editOrPreviewFile(Context context, CommonFileModel model);

    void startFolderPathPick(Context context, FolderModel currentFolder, List<String> pathList);

    void startPathListPick(Context context, List<String> pathList);

    void startFolderFileList(Context context, List<FolderModel> folderList, List<CommonFileModel> fileList);

    void startTransmissionList(Context context, String title, int currentState);

    /**
     * Only this variant takes an Activity and a requestCode, which Android needs to return a
     * result through onActivityResult.
     */
    void startTransmissionListForResult(Activity activity, String title, int currentState, int requestCode);
}
