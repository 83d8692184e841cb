/*
 * Adds one callback to the common view contract that receives the newly created folder.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.view;

import com.pelvara.app.oa.networkdisk.model.FolderModel;

/**
 * 新建文件夹
 */
public interface ICreateFolderView extends BaseView {
    void onSuccessCreateFolder(FolderModel folder);
}
