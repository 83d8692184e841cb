/*
 * Shows one approval record and lets the user retract or delete it. onCreate reads approvalId from
 * the intent, shows loading and sends GetApprovalDetailApi, with the response going to
 * DetailLoadCallback. bindReimburse adds a visibility-scope footer to the base binding, built by
 * resolving each scope id to a display name. initData sends a retract request and onDiscard a
 * delete request, each with the same category and approvalId and each with its own callback.
 */
package com.pelvara.oa;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.pelvara.oa.dao.Groups;
import com.pelvara.oa.dao.Organization;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.GroupModel;
import com.pelvara.oa.model.OrganizationModel;
import com.pelvara.oa.model.Reimburse;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.net.DeleteApprovalApi;
import com.pelvara.oa.net.GetApprovalDetailApi;
import com.pelvara.oa.net.RetractApprovalApi;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;

import java.util.ArrayList;

public class ApprovalDetailActivity extends BaseDetailActivity {
    Context context;
    private String approvalId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        approvalId = getIntent().getStringExtra("approvalId");

        showLoading();

        // category is inherited from BaseDetailActivity, so the base onCreate must have set it
        // before this request is built.
        GetApprovalDetailApi api = new GetApprovalDetailApi(category, approvalId);
        // The handler object is not kept; it is created before execute so the api is paired with
        // its callback.
        new PelvaraHttpResponseHandler(this, api, new DetailLoadCallback(this));
        PelvaraRestClient.execute(api);
    }

    @Override
    protected final void bindReimburse(Reimburse reimburse) {
        super.bindReimburse(reimburse);

        String scopeStr = "";
        final ArrayList<String> scopeList = reimburse.getScopeList();
        if (scopeList != null) {
            StringBuilder label = new StringBuilder();
            for (String id : scopeList) {
                // Each id is resolved in a fixed order: user, then organization, then group. The
                // first store that knows the id supplies the name.
                User user = UserModel.getInstance(this).queryUserByUserId(id);
                if (user == null) {
                    Organization org = OrganizationModel.getInstance(this).queryOrganization(id);
                    if (org == null) {
                        Groups grp = GroupModel.getInstance(this).queryById(id);
                        if (grp == null) {
                            // If the id matches no user, organization or group, a fixed
                            // whole-company label is used only when the id equals the current
                            // user's organization id. Any other unknown id adds nothing.
                            YXUser yxUser = YXUser.currentUser(context);
                            if (yxUser.getOrganizationId().equals(id)) {
                                label.append("全公司");
                                label.append("、");
                            }
                        } else {
                            label.append(grp.getFullname());
                            label.append("、");
                        }
                    } else {
                        label.append(org.getFullname());
                        label.append("、");
                    }
                } else {
                    label.append(user.getFullname());
                    label.append("、");
                }
            }
            // Removes the trailing separator. For example, two resolved names "A" and "B" build
            // "A、B、", which becomes "A、B". If no id resolved, scopeStr stays empty.
            if (label.toString().endsWith("、") && label.length() > 1) {
                scopeStr = label.substring(0, label.length() - 1);
            }
            if (!TextUtils.isEmpty(scopeStr)) {
                footerBar.setVisibility(View.VISIBLE);
                // The click listener receives the raw id list, not the resolved names.
                footerBar.setOnClickListener(new ScopeClickListener(this, scopeList));
                footerText.setText(scopeStr);
            } else {
                footerBar.setVisibility(View.GONE);
            }
        } else {
            footerBar.setVisibility(View.GONE);
        }

        reviewLabel.setText(reimburse.getMeta().getSubtitle());
    }

    @Override
    public final void initData() {
        showLoading();
        RetractApprovalApi api = new RetractApprovalApi(category, approvalId);
        new PelvaraHttpResponseHandler(this, api, new RetractCallback(this));
        PelvaraRestClient.execute(api);
    }

    @Override
    final void onDiscard() {
        showLoading();
        DeleteApprovalApi api = new DeleteApprovalApi(category, approvalId);
        new PelvaraHttpResponseHandler(this, api, new DeleteCallback(this));
        PelvaraRestClient.execute(api);
    }
}
