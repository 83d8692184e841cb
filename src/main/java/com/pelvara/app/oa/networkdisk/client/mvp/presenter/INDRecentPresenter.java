/*
 * Callback receiving a loaded list of recent files, plus the shared base callbacks.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.presenter;

import com.pelvara.app.oa.networkdisk.model.RecentFileModel;

import java.util.List;

public interface INDRecentPresenter extends IBasePresenter {

    void showRecentFiles(List<RecentFileModel> recentFileModels);
}
