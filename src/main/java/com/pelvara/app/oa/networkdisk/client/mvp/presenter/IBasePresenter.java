/*
 * Empty default callbacks, so presenters override only the ones they use.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.presenter;

public interface IBasePresenter {

    default void showEmptyView() {
    }

    default void showToast(String message) {
    }

    default void startDialog() {
    }

    default void stopDialog() {
    }
}
