/*
 * Validates a rename request, builds its endpoint and JSON body, and sends it as a PUT, reporting
 * progress and outcome through an INDRenamePresenter. A FolderModel is renamed through a path that
 * embeds its id and a body holding only the new name. A NetDiskFileModel goes to a fixed path with
 * a body from buildRenameParameter, which appends the file suffix. Any other input is rejected
 * before a request is made.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.model;

import android.content.Context;
import android.text.TextUtils;

import com.pelvara.app.oa.networkdisk.client.mvp.presenter.INDRenamePresenter;
import com.pelvara.app.oa.networkdisk.model.FileRenameParameter;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.networkdisk.model.IdMeta;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.PutRequest;

import java.util.HashMap;

public class NDRenameModel implements INDRenameModel<INDRenamePresenter> {

    /**
     * Used only to tag the outgoing request.
     */
    private Context context;

    public NDRenameModel(Context context) {
        this.context = context;
    }

    /**
     * 生成重命名文件请求参数
     */
    private String buildRenameParameter(NetDiskFileModel model, String fileSuffix, String inputString) {
        FileRenameParameter parameter = new FileRenameParameter();
        parameter.fileId = IdMeta.from(model);
        parameter.folderId = model.folderId;
        // An empty or null suffix leaves the typed name as is; otherwise it is appended, so
        // "report" with ".docx" becomes "report.docx".
        if (TextUtils.isEmpty(fileSuffix)) {
            parameter.newFileName = inputString;
        } else {
            parameter.newFileName = inputString + fileSuffix;
        }
        return Convert.toJson(parameter);
    }

    /**
     * 重命名文件或文件夹
     */
    @Override
    public void renameFile(Object data, String fileSuffix, String inputString, final INDRenamePresenter presenter) {
        // With no presenter there is nowhere to report a toast, dialog or result, so the call does
        // nothing.
        if (presenter == null) {
            return;
        }
        if (data == null) {
            presenter.showToast("文件信息不正确");
            return;
        }
        if (TextUtils.isEmpty(inputString)) {
            presenter.showToast("请输入名称");
            return;
        }
        // The dialog is opened before the type and id checks, so each early return after this
        // point calls stopDialog first; dropping one of those calls would leave the dialog
        // showing.
        presenter.startDialog();

        String path;
        String parameters;
        if (data instanceof FolderModel) {
            FolderModel folderModel = (FolderModel) data;
            if (TextUtils.isEmpty(folderModel.id)) {
                presenter.stopDialog();
                presenter.showToast("文件信息不正确");
                return;
            }
            // Only the typed name is sent for folders; fileSuffix is ignored on this branch.
            path = String.format("onlinedisk/%1$s/folder/rename", folderModel.id);
            HashMap<String, String> params = new HashMap<>();
            params.put("name", inputString);
            parameters = Convert.toJson(params);

        } else if (data instanceof NetDiskFileModel) {
            NetDiskFileModel model = (NetDiskFileModel) data;
            if (TextUtils.isEmpty(model.id)) {
                presenter.stopDialog();
                presenter.showToast("文件信息不正确");
                return;
            }
            // The file id and folder id come from the model, and the suffix handling is done in
            // buildRenameParameter.
            parameters = buildRenameParameter(model, fileSuffix, inputString);
            path = "onlinedisk/file/rename";
        } else {
            presenter.stopDialog();
            presenter.showToast("重命名失败");
            return;
        }

        final PutRequest request = (PutRequest) PelvaraRestClient.put(path).body(parameters);
        // The context is attached as the request tag.
        request.tag(context).execute(new WbgResponseCallback<WbgResponse<Object>>() {
            @Override
            public void onError(String errorCode, String errorMessage) {
                super.onError(errorCode, errorMessage);
                presenter.showToast(errorMessage);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The dialog is closed only here, not in onError or onSuccess.
                presenter.stopDialog();
            }

            @Override
            public void onSuccess(WbgResponse<Object> response) {
                super.onSuccess(response);
                // The presenter is told only when the response carries data, and the same
                // onSuccessRenameFolder callback is used for both files and folders.
                if (response.data != null) {
                    presenter.onSuccessRenameFolder();
                }
            }
        });
    }
}
