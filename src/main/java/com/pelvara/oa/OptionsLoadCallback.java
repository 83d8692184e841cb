/*
 * Handles the answer with the approval types for ApprovalListActivity. The loading dialog closes
 * first; a failed or unexpected response shows a toast and stops. Otherwise the data is kept on
 * the activity, and the hint shows when there are no types. The line list then gets an adapter
 * that builds one centered, padded text view per type, none taking a full line.
 */
package com.pelvara.oa;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.pelvara.oa.model.Element;
import com.pelvara.oa.net.GetGeneralOptionsApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.uicomp.widget.listview.AutoLineList.AutoLineItem;
import com.pelvara.uicomp.widget.listview.AutoLineList.AutoLineListAdapter;

/**
 * Answer to GET of the approval types for ApprovalListActivity: the types are listed two to a row
 * (tapping one opens its form); without any, the hint says so.
 */
class OptionsLoadCallback implements BasicResponse.APIFinishCallback {
    private final ApprovalListActivity activity;

    OptionsLoadCallback(ApprovalListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        // The dialog is dismissed before the finishing check, so a closing screen doesn't keep it
        // open.
        activity.dismissLoadingDialog();
        if (activity.isFinishing()) {
            return;
        }
        if (!ApiResults.ok(response) || !(response instanceof GetGeneralOptionsApi.GetReimburseOptionsApiResponse)) {
            ApiResults.toastFailure(activity, response);
            return;
        }
        activity.optionsModel = ((GetGeneralOptionsApi.GetReimburseOptionsApiResponse) response).data;
        // empty covers null data, null children and an empty list alike. It is final so the
        // adapter below can read it.
        final boolean empty = activity.optionsModel == null || activity.optionsModel.children == null
                || activity.optionsModel.children.isEmpty();
        activity.hintView.setVisibility(empty ? View.VISIBLE : View.GONE);
        activity.lineListView.setAdapter(new AutoLineListAdapter() {
            @Override
            public int getCount() {
                // A count of 0 keeps the list empty when the data or its children are missing.
                return empty ? 0 : activity.optionsModel.children.size();
            }

            @Override
            public AutoLineItem getItem(int position) {
                final Element element = activity.optionsModel.children.get(position);
                return new AutoLineItem() {
                    @Override
                    public View getView() {
                        TextView text = new TextView(activity);
                        text.setGravity(Gravity.CENTER);
                        // 14 dp of padding is converted to pixels; for example, density 2.0 gives
                        // 28 px on each side.
                        int padding = (int) (14 * activity.getResources().getDisplayMetrics().density);
                        text.setPadding(padding, padding, padding, padding);
                        text.setText(element.name);
                        return text;
                    }

                    @Override
                    public boolean isFullLine() {
                        // false lets items share a row instead of each taking a full line.
                        return false;
                    }
                };
            }
        });
    }
}
