/*
 * Runs when the delete request finishes and does nothing once the fragment has left its activity.
 * Otherwise it closes the loading indicator first, whatever the outcome. It then either reloads
 * and broadcasts, or shows the server's message, falling back to the fixed delete-failed text.
 */
package com.pelvara.oa.fragment.CRMFragment;

import android.app.Activity;
import android.widget.Toast;

import com.pelvara.oa.R;
import com.pelvara.oa.RootActivity;
import com.pelvara.oa.crm.event.OnContractListChangedEvent;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer of a contract delete from ContractListFragment: closes the loading indicator, reloads
 * the list and tells the other contract lists (a delete event).
 */
class DeleteContractResponseHandler implements BasicResponse.APIFinishCallback {
    private final ContractListFragment fragment;

    DeleteContractResponseHandler(ContractListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        if (activity instanceof RootActivity) {
            ((RootActivity) activity).dismissLoading();
        }
        // Status 0 is success and a null response takes the failure branch. refresh reloads this
        // list, and the posted event lets other subscribers reload theirs.
        if (response != null && response.status == 0) {
            fragment.refresh();
            EventBus.getDefault().post(new OnContractListChangedEvent(true));
        } else {
            Toast.makeText(activity, response != null && response.msg != null ? response.msg
                    : activity.getString(R.string.delete_activity_failed), Toast.LENGTH_SHORT).show();
        }
    }
}
