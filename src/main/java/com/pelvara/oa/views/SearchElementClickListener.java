/*
 * Maps a search result's numeric type to a detail screen and starts it. The click handler only
 * supplies the group view's context, and the static open works the same way from other callers.
 * Posts, reports and approvals receive the raw element id as a string extra, while the customer
 * screen gets it as a long.
 */
package com.pelvara.oa.views;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.pelvara.oa.ApprovalDetailActivity;
import com.pelvara.oa.CrmCustomerActivity;
import com.pelvara.oa.PostDetailActivity;
import com.pelvara.oa.ReportDetailActivity;
import com.pelvara.oa.model.SearchResultGroupModel;
import com.pelvara.oa.util.ScreenTextUtils;

/**
 * A search result opens its detail by the result's type: 1 a post, 2, 3 and 6 a report, 4 a
 * customer, 7 an approval.
 */
public class SearchElementClickListener implements View.OnClickListener {

    private final SearchResultGroupView view;
    private final int type;
    private final SearchResultGroupModel.Elements element;

    public SearchElementClickListener(SearchResultGroupView view, int type, SearchResultGroupModel.Elements element) {
        this.view = view;
        this.type = type;
        this.element = element;
    }

    @Override
    public void onClick(View v) {
        open(view.getContext(), type, element);
    }

    /**
     * Needs no listener instance, only a Context, the type and the element.
     */
    public static void open(Context context, int type, SearchResultGroupModel.Elements element) {
        Intent intent = null;
        switch (type) {
            case 1:
                intent = new Intent(context, PostDetailActivity.class).putExtra("postId", element.id);
                break;
            case 2:
            case 3:
            case 6:
                intent = new Intent(context, ReportDetailActivity.class).putExtra("reportId", element.id);
                break;
            case 4:
                // The customer screen builds its own intent from the id, converted with
                // ScreenTextUtils.toLong.
                intent = CrmCustomerActivity.newIntentWithId(context, ScreenTextUtils.toLong(element.id));
                break;
            case 7:
                intent = new Intent(context, ApprovalDetailActivity.class).putExtra("approvalId", element.id);
                break;
            // Type 5 or any unlisted value leaves intent null, so the tap does nothing.
            default:
                break;
        }
        if (intent != null) {
            context.startActivity(intent);
        }
    }
}
