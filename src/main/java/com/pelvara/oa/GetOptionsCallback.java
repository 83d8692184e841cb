package com.pelvara.oa;

import com.pelvara.oa.model.ReimburseOptions;
import com.pelvara.oa.model.ReimburseOptions$ReimburseCategoryOption1;
import com.pelvara.oa.model.ReimburseOptions$ReimburseCategoryOption2;
import com.pelvara.oa.net.GetReimburseOptionsApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer to GET of the reimbursement options for ReimburseCreateActivity: the options are kept,
 * with two maps — each second-level item id to its category id (childCategoryMap) and each
 * category id to its category (categoryOptionMap) — and the total row becomes the way to add an
 * item. Without options the screen says so and closes.
 */
class GetOptionsCallback implements BasicResponse.APIFinishCallback {
    private final ReimburseCreateActivity activity;

    GetOptionsCallback(ReimburseCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.hideLoading();
        if (!ApiResults.ok(response) || !(response instanceof GetReimburseOptionsApi.GetReimburseOptionsApiResponse)) {
            ApiResults.toastFailure(activity, response);
            activity.finish();
            return;
        }
        ReimburseOptions options = ((GetReimburseOptionsApi.GetReimburseOptionsApiResponse) response).mReimburseOption;
        if (options == null || options.getCategorys() == null || options.getCategorys().isEmpty()) {
            ApiResults.toast(activity, "暂无报销科目");
            activity.finish();
            return;
        }
        activity.options = options;
        activity.childCategoryMap = new JSONObject();
        activity.categoryOptionMap = new JSONObject();
        try {
            for (ReimburseOptions$ReimburseCategoryOption1 category : options.getCategorys()) {
                activity.categoryOptionMap.put(category.getIdString(), category);
                if (category.getOption2s() == null) {
                    continue;
                }
                for (ReimburseOptions$ReimburseCategoryOption2 option : category.getOption2s()) {
                    activity.childCategoryMap.put(option.getIdString(), category.getIdString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        activity.totalLayout.setClickable(true);
        activity.refreshCategories();
    }
}
