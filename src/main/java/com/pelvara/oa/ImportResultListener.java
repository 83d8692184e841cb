package com.pelvara.oa;

import com.pelvara.oa.net.ContactImportApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer of the phone contacts import of CrmImportContactsActivity: the imported ones leave the
 * selection, the progress cover closes, and the screen tells success or offers to go on.
 */
class ImportResultListener implements BasicResponse.APIFinishCallback {
    private final CrmImportContactsActivity activity;

    ImportResultListener(CrmImportContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        if (activity.isFinishing()) {
            return;
        }
        activity.hideCover();
        if (response instanceof ContactImportApi.ContactImportResponse && ApiResults.ok(response)) {
            activity.adapter.addImportedContacts(((ContactImportApi.ContactImportResponse) response).importedIds);
        }
        activity.ensureCoverLayout();
        CrmImportContactsActivity.onImportFinished(activity);
    }
}
