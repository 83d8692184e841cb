/*
 * Rebuilds the entry list of activity.reimburse, picks the edit API by activity.category and runs
 * it between showLoading and hideLoading. The activity is the only input and output: success sets
 * its dataChanged and finishes it, and failure leaves it open with a toast.
 */
package com.pelvara.oa;

import com.pelvara.oa.model.Reimburse;
import com.pelvara.oa.model.ReimburseCategory;
import com.pelvara.oa.model.ReimburseChildren;
import com.pelvara.oa.net.ApprovalEditApi;
import com.pelvara.oa.net.ReimburseEditApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a BaseDetailActivity item again with its entries as they stand — every entry of every
 * category as {id, amount, date, properties: {itemId: value}}: a reimbursement with the status
 * ("1" submit, "0" draft), another approval to its own category path. On success the lists are
 * told and the screen closes.
 */
final class DetailResubmit {
    /**
     * Only the static send is meant to be used, so construction is blocked.
     */
    private DetailResubmit() {
    }

    /**
     * status reaches only ReimburseEditApi; for other categories it is not used.
     */
    static void send(final BaseDetailActivity activity, String status) {
        Reimburse reimburse = activity.reimburse;
        // With no item loaded there is nothing to send, so no loader appears and no request is
        // made.
        if (reimburse == null) {
            return;
        }
        // Categories are flattened into one array: two categories with 2 and 1 children give three
        // entries, with the grouping lost.
        JSONArray items = new JSONArray();
        try {
            for (ReimburseCategory category : reimburse.getCategories()) {
                for (ReimburseChildren child : category.getChildren()) {
                    JSONObject entry = new JSONObject();
                    entry.put("id", child.id);
                    entry.put("amount", child.amount);
                    entry.put("date", child.date);
                    JSONObject properties = new JSONObject();
                    // Item ids become property keys; if an id repeats, JSONObject.put keeps the
                    // last value.
                    for (ReimburseChildren.Items item : child.items) {
                        properties.put(item.id, item.value);
                    }
                    entry.put("properties", properties);
                    items.put(entry);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // Only the exact string "reimburse" picks ReimburseEditApi. Any other category, including
        // null, goes to ApprovalEditApi together with the item's scope list and the category.
        PelvaraServerAPI api = "reimburse".equals(activity.category)
                ? new ReimburseEditApi(reimburse.getId(), items, status)
                : new ApprovalEditApi(reimburse.getId(), items, reimburse.getScopeList(), activity.category);
        activity.showLoading();
        // The handler is built around this api and callback before PelvaraRestClient.execute runs
        // it.
        new PelvaraHttpResponseHandler(activity, api, new BasicResponse.APIFinishCallback() {
            @Override
            public void OnRemoteApiFinish(BasicResponse response) {
                activity.hideLoading();
                if (ApiResults.ok(response)) {
                    // dataChanged is set before finish, so it is already in place when the
                    // activity closes.
                    activity.dataChanged = true;
                    activity.finish();
                } else {
                    // The screen stays open with its entries unchanged, so the user can send
                    // again.
                    ApiResults.toastFailure(activity, response);
                }
            }
        });
        PelvaraRestClient.execute(api);
    }
}
