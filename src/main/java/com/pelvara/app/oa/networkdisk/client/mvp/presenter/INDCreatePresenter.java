/*
 * Callback through which folder creation delivers the new FolderModel.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.presenter;

import com.pelvara.app.oa.networkdisk.model.FolderModel;

public interface INDCreatePresenter extends IBasePresenter {

    void onSuccessCreateFolder(FolderModel folderModel);

}
