/*
 * Declares what a transmission list screen must do: show one updated download item or a whole list
 * (through two list methods), and toggle an empty view.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.view;

import com.pelvara.app.oa.networkdisk.model.DownloadListItemData;

import java.util.List;

public interface INDTransmissionListView extends BaseView {

    void showDownloadItem(DownloadListItemData data);

    void showDownloadItems(List<DownloadListItemData> items);

    void hideEmptyView();

    void showTransmissionItems(List<DownloadListItemData> downloadItems);

    void showEmptyView();
}
