/*
 * Callbacks a file-edit model uses to report saves, load errors and URLs.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.presenter;

public interface IFileEditPresenter extends IBasePresenter {

    void showSaveSuccess();

    void showLoadErrorPage(String message);

    void receiveUrl(String url);
}
