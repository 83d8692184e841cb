/*
 * Adapts a network callback for a single ProjectModel into a LoadDataCallback, forwarding either
 * the error code and message or the response data unchanged.
 */
package com.pelvara.app.oa.projects.data;

import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;

class ProjectResponseCallback extends WbgResponseCallback<WbgResponse<ProjectModel>> {
    /**
     * No constructor sets this, so it must be assigned before the request completes.
     */
    ProjectDataSource.LoadDataCallback callback;

    @Override
    public void onError(String errCode, String localizedMsg) {
        callback.fail(errCode, localizedMsg);
    }

    @Override
    public void onSuccess(WbgResponse<ProjectModel> wbgResponse) {
        callback.succeed(wbgResponse.data);
    }
}
