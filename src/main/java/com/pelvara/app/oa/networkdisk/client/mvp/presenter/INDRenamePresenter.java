/*
 * Callback fired after a file or folder rename succeeds.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.presenter;

public interface INDRenamePresenter extends IBasePresenter {
    void onSuccessRenameFolder();
}
