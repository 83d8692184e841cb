/*
 * Operations a disk screen hands off for its current folder: creating folders, opening settings
 * and showing the upload choices.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk;

import com.pelvara.app.oa.networkdisk.model.FolderModel;

public interface INetDiskFileDelegate {
    void createFolder();

    void setFolder(FolderModel folderModel);

    void createFolder(String folderName);

    void openSettings();

    void showUploadMenu();
}
