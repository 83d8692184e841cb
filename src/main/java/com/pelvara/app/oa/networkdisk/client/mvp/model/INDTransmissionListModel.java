/*
 * Model contract for the download list. Unlike the generic disk models, it takes the concrete
 * presenter and a DownloadService to load from, and getDownloadItems returns the current rows.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.model;

import com.pelvara.app.oa.file.download.DownloadService;
import com.pelvara.app.oa.networkdisk.client.mvp.presenter.INDTransmissionListPresenter;
import com.pelvara.app.oa.networkdisk.model.DownloadListItemData;

import java.util.List;

/**
 * 下载列表
 */
public interface INDTransmissionListModel {
    List<DownloadListItemData> getDownloadItems();

    void loadTransmissionList(INDTransmissionListPresenter presenter, DownloadService downloadService);
}
