package com.pelvara.app.oa.networkdisk.client.mvp.presenter;

/**
 * 网盘文件列表的 Presenter
 */
public interface INDFragmentPresenter extends IBasePresenter {
}
