/*
 * Declares the single callback that receives recent files to display.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.view;

import com.pelvara.app.oa.networkdisk.model.RecentFileModel;

import java.util.List;

public interface INDRecentFragmentView extends BaseView {
    void showRecentFiles(List<RecentFileModel> recentFileModels);
}
