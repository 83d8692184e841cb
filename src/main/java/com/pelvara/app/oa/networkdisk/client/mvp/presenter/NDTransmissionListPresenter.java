/*
 * Links the transmission list view to an injected NDTransmissionListModel. bindDownloadService
 * hands the model this presenter and a DownloadService. The overriding methods forward single-item
 * updates, full lists and empty-view toggles to the view. loadTransmissionList instead reads the
 * model's items directly and hands them to showTransmissionItems.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.presenter;

import com.pelvara.app.oa.file.download.DownloadService;
import com.pelvara.app.oa.networkdisk.client.mvp.BasePresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.model.NDTransmissionListModel;
import com.pelvara.app.oa.networkdisk.client.mvp.view.INDTransmissionListView;
import com.pelvara.app.oa.networkdisk.model.DownloadListItemData;

import java.util.List;

public class NDTransmissionListPresenter extends BasePresenter<INDTransmissionListView> implements INDTransmissionListPresenter {

    private NDTransmissionListModel transmissionModel;
    private INDTransmissionListView transmissionView;

    public NDTransmissionListPresenter(NDTransmissionListModel transmissionModel, INDTransmissionListView transmissionView) {
        this.transmissionModel = transmissionModel;
        this.transmissionView = transmissionView;
    }

    @Override
    public void showEmptyView() {
        transmissionView.showEmptyView();
    }

    @Override
    public void updateItem(DownloadListItemData data) {
        transmissionView.showDownloadItem(data);
    }

    @Override
    public void showItems(List<DownloadListItemData> items) {
        transmissionView.showDownloadItems(items);
    }

    @Override
    public void hideEmptyView() {
        transmissionView.hideEmptyView();
    }

    /**
     * Nothing is shown from here; the view changes only when the model calls back into this
     * presenter.
     */
    public void bindDownloadService(DownloadService downloadService) {
        transmissionModel.loadTransmissionList(this, downloadService);
    }

    /**
     * Reads the model's list at call time and passes it on without any check for an empty list.
     */
    public void loadTransmissionList() {
        transmissionView.showTransmissionItems(transmissionModel.getDownloadItems());
    }
}
