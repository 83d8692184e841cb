/*
 * Connects a folder-creation view to NDCreateModel. Requests go to the model with this presenter
 * as the callback, and the model's dialog, toast and success callbacks are passed straight to the
 * view.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.presenter;

import android.content.Context;

import com.pelvara.app.oa.networkdisk.client.mvp.BasePresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.model.NDCreateModel;
import com.pelvara.app.oa.networkdisk.client.mvp.view.ICreateFolderView;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.projects.model.ProjectCreateRootFolder;

public class NDCreatePresenter extends BasePresenter<ICreateFolderView> implements INDCreatePresenter {

    /**
     * Kept in this class's own field, separate from whatever BasePresenter holds.
     */
    private ICreateFolderView view;
    private NDCreateModel model;

    public NDCreatePresenter(Context mContext, ICreateFolderView view) {
        this.view = view;
        this.model = new NDCreateModel(mContext);
    }

    public void createFolder(FolderModel folderModel,FolderModel createModel) {
        // The model reports back through this presenter's onSuccessCreateFolder, startDialog,
        // stopDialog and showToast.
        model.createFolder(folderModel,createModel, this);
    }

    public void createProjectRootFolder(ProjectCreateRootFolder projectCreateRootFolder) {
        model.createProjectRootFolder(projectCreateRootFolder,this);
    }

    @Override
    public void onSuccessCreateFolder(FolderModel folderModel) {
        view.onSuccessCreateFolder(folderModel);
    }

    @Override
    public void startDialog() {
        view.startDialog();
    }

    @Override
    public void stopDialog() {
        view.stopDialog();
    }

    @Override
    public void showToast(String message) {
        // Messages are routed to the view's showToastMessage.
        view.showToastMessage(message);
    }


}
