/*
 * Callbacks NDTransmissionListModel uses to redraw the whole transfer list, refresh a single item,
 * and hide the empty view.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.presenter;

import com.pelvara.app.oa.networkdisk.model.DownloadListItemData;

import java.util.List;

public interface INDTransmissionListPresenter extends IBasePresenter {

    void hideEmptyView();

    void showItems(List<DownloadListItemData> downloadItems);

    void updateItem(DownloadListItemData item);
    
}
