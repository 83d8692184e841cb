package com.pelvara.app.oa.networkdisk.client.mvp.presenter;

/**
 * Callbacks that every disk presenter provides for messages, dialogs and empty state.
 */
public interface IBasePresenter {

    void showEmptyView();

    void showToast(String message);

    void startDialog();

    void stopDialog();
}
