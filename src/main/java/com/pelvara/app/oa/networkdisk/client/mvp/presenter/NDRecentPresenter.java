/*
 * Connects a recent-files fragment view to NDRecentModel. loadRecentFiles passes the type, order,
 * keyword and page size to the model with this presenter as the callback. The model's results and
 * toasts are passed on to the view.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.presenter;

import android.content.Context;

import com.pelvara.app.oa.networkdisk.client.mvp.BasePresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.model.NDRecentModel;
import com.pelvara.app.oa.networkdisk.client.mvp.view.INDRecentFragmentView;
import com.pelvara.app.oa.networkdisk.model.RecentFileModel;

import java.util.List;

public class NDRecentPresenter extends BasePresenter<INDRecentFragmentView> implements INDRecentPresenter {

    private INDRecentFragmentView view;
    /**
     * Built from the context in the constructor, so each presenter has its own model.
     */
    private NDRecentModel model;

    public NDRecentPresenter(Context mContext, INDRecentFragmentView view) {
        this.view = view;
        this.model = new NDRecentModel(mContext);
    }

    @Override
    public void showRecentFiles(List<RecentFileModel> recentFileModels) {
        view.showRecentFiles(recentFileModels);
    }

    public void loadRecentFiles(int type, int order, String keyword, int pageSize){
        model.loadRecentFiles(type, order, keyword, pageSize, this);
    }

    /**
     * Only the toast is routed to the view here; dialog callbacks are not overridden in this
     * class.
     */
    @Override
    public void showToast(String message) {
        view.showToastMessage(message);
    }
}
