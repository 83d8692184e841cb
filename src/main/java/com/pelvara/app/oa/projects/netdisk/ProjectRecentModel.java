/*
 * Fetches one page of a project's files from the REST endpoint keyed by project id and hands the
 * filtered list to a ProjectRecentPresenter. The request carries offset and limit and is tagged
 * with the BaseModel context. On success the items pass through removeInvalidFiles before
 * presenter.showFiles; on error the error text goes to presenter.showToast.
 */
package com.pelvara.app.oa.projects.netdisk;

import android.content.Context;

import com.pelvara.app.oa.networkdisk.client.mvp.model.BaseModel;
import com.pelvara.app.oa.networkdisk.model.DocumentsList;
import com.pelvara.app.oa.networkdisk.model.RecentFileModel;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;

import java.util.ArrayList;
import java.util.List;

public class ProjectRecentModel extends BaseModel {
    public ProjectRecentModel(Context context, long projectId) {
        super(context);
    }

    /**
     * Builds a new list and leaves the argument untouched. It drops null entries and entries whose
     * fileMetaDataDTO is null, because the adapter reads that metadata for each row; e.g. [a,
     * null, b without metadata] gives [a].
     */
    private List<RecentFileModel> removeInvalidFiles(List<RecentFileModel> files) {
        List<RecentFileModel> outFiles = new ArrayList<>(files);
        for (RecentFileModel model : files) {
            if (model == null || model.fileMetaDataDTO == null) {
                outFiles.remove(model);
            }
        }
        files = outFiles;
        return files;
    }

    public void loadProjectFiles(long projectId, int offset, int limit, final ProjectRecentPresenter presenter) {
        PelvaraRestClient.get("project/projects/file/" + projectId)
                .param("limit",String.valueOf(limit))
                .param("offset", String.valueOf(offset))
                .tag(context)
                .execute(new WbgResponseCallback<WbgResponse<DocumentsList>>() {
                    @Override
                    public void onSuccess(WbgResponse<DocumentsList> response) {
                        // A missing payload or item list ends the callback without calling the
                        // presenter, so the view gets neither files nor a toast.
                        if (response.data == null || response.data.items == null) {
                            return;
                        }
                        List<RecentFileModel> newList = removeInvalidFiles(response.data.items);
                        presenter.showFiles(newList);
                    }

                    @Override
                    public void onError(String errorCode, String errorString) {
                        presenter.showToast(errorString);
                    }
                });
    }
}
