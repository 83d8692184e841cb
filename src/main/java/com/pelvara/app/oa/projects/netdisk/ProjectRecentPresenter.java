/*
 * Connects an INDRecentFragmentView to a ProjectRecentModel. loadFiles forwards the paging
 * arguments and passes this presenter as the callback target. The model later calls showFiles or
 * showToast, which relay to the same view.
 */
package com.pelvara.app.oa.projects.netdisk;

import android.content.Context;

import com.pelvara.app.oa.networkdisk.client.mvp.BasePresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.presenter.IBasePresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.view.INDRecentFragmentView;
import com.pelvara.app.oa.networkdisk.model.RecentFileModel;

import java.util.List;

public class ProjectRecentPresenter extends BasePresenter<INDRecentFragmentView> implements IBasePresenter {
    private INDRecentFragmentView view;
    private ProjectRecentModel model;
    public ProjectRecentPresenter(Context context, long projectId, INDRecentFragmentView v) {
        this.view = v;
        this.model = new ProjectRecentModel(context, projectId);
    }

    /**
     * Called from the model's success callback with the already filtered list, which reaches the
     * view unchanged.
     */
    public void showFiles(List<RecentFileModel> files) {
        view.showRecentFiles(files);
    }

    public void loadFiles(long projectId, int offset, int limit) {
        model.loadProjectFiles(projectId, offset, limit, this);
    }

    @Override
    public void showToast(String tip) {
        view.showToastMessage(tip);
    }
}
