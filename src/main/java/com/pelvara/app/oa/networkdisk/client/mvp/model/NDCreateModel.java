/*
 * Validates a new folder, posts it as JSON to the server and reports the outcome through the
 * presenter. Both methods follow the same order: a silent return on a null presenter or folder, a
 * toast and return on a missing name, startDialog, the POST, and in the callback stopDialog before
 * anything else, then either onSuccessCreateFolder with the returned folder or a toast.
 * createFolder adds a scope check for first-level folders; createProjectRootFolder posts to a
 * project endpoint and reads folderName instead of name.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.model;

import android.content.Context;
import android.text.TextUtils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.client.mvp.presenter.INDCreatePresenter;
import com.pelvara.app.oa.networkdisk.model.AuthorityGroup;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.projects.model.ProjectCreateRootFolder;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseBodyRequest;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.PostRequest;

import java.util.List;

/**
 * 新建文件夹Model
 */
public class NDCreateModel extends BaseModel implements INDCreateModel<INDCreatePresenter> {

    public NDCreateModel(Context context) {
        super(context);
    }

    @Override
    public void createFolder(FolderModel watchFileModel, final FolderModel folderModel, final INDCreatePresenter presenter) {
        if (presenter == null) {
            return;
        }
        if (folderModel == null) {
            return;
        }
        // A null or empty name stops here with a toast, before any dialog is shown or request is
        // sent.
        if (TextUtils.isEmpty(folderModel.name)) {
            presenter.showToast(context.getApplicationContext().getString(R.string.input_folder_name));
            return;
        }
        // The new folder must carry at least one authority group only when the folder being viewed
        // is at level 0. For example, level 0 with a null or empty authorityGroups list shows a
        // toast and sends nothing, while a null watchFileModel or level 1 skips this check.
        if (watchFileModel != null && watchFileModel.level == 0) { // 创建一级文件夹
            List<AuthorityGroup> authorityGroups = folderModel.authorityGroups;
            if (authorityGroups == null || authorityGroups.isEmpty()) {
                presenter.showToast(context.getString(R.string.choose_folder_scope));
                return;
            }
        }

        presenter.startDialog();
        BaseRequest request = PelvaraRestClient.post("onlinedisk/create");
        request.tag(context);
        // post() is declared to return BaseRequest; the cast to PostRequest is what allows a body
        // to be set.
        BaseBodyRequest bodyRequest = (PostRequest) request;
        String body = Convert.toJson(folderModel);
        bodyRequest.body(body);
        ((PostRequest) bodyRequest).execute(new WbgResponseCallback<WbgResponse<FolderModel>>() {
            @Override
            public void onSuccess(WbgResponse<FolderModel> response) {
                // The dialog is closed first, so it goes away whether or not a folder comes back.
                presenter.stopDialog();
                // A null response gets a fixed failure toast; a response whose data is null shows
                // nothing beyond closing the dialog.
                if (response != null) {
                    FolderModel remode = response.data;
                    FolderModel.initChildren(remode);
                    if (remode != null) {
                        presenter.onSuccessCreateFolder(remode);
                    }
                } else {
                    presenter.showToast("创建失败");
                }
            }

            @Override
            public void onError(String code, String message) {
                presenter.stopDialog();
                presenter.showToast(message);
            }
        });
    }

    @Override
    public void createProjectRootFolder(ProjectCreateRootFolder folderModel, final INDCreatePresenter presenter) {
        if (presenter == null) {
            return;
        }
        if (folderModel == null) {
            return;
        }
        if (TextUtils.isEmpty(folderModel.folderName)) {
            presenter.showToast(context.getApplicationContext().getString(R.string.input_folder_name));
            return;
        }

        presenter.startDialog();
        // Unlike createFolder, no scope check is made here, and the folder name is read from
        // folderName.
        BaseRequest request = PelvaraRestClient.post("project/onlinedisk/createRootFolder");
        request.tag(context);
        BaseBodyRequest bodyRequest = (PostRequest) request;
        String body = Convert.toJson(folderModel);
        bodyRequest.body(body);
        ((PostRequest) bodyRequest).execute(new WbgResponseCallback<WbgResponse<FolderModel>>() {
            @Override
            public void onSuccess(WbgResponse<FolderModel> response) {
                presenter.stopDialog();
                if (response != null) {
                    FolderModel remode = response.data;
                    FolderModel.initChildren(remode);
                    if (remode != null) {
                        presenter.onSuccessCreateFolder(remode);
                    }
                } else {
                    presenter.showToast("创建失败");
                }
            }

            @Override
            public void onError(String code, String message) {
                presenter.stopDialog();
                presenter.showToast(message);
            }
        });
    }
}
