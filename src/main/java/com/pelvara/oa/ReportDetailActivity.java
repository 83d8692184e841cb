/*
 * Shows one report's detail. onCreate sets reportId and objectType "101" before super.onCreate,
 * then sets the titles. initData requests the report by id and hands the reply to
 * ReportDetailCallback. bindDetail reads the reply's "data" into a BasicDetailModel and fills the
 * creator, receivers, scope, content, linked customer, images, receipts and likes. onEditClicked
 * opens CommentActivity for this report.
 */
package com.pelvara.oa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.BasicDetailModel;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.net.GetReportInfoApi;
import com.pelvara.oa.sdk.image.loader.ImageLoader;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.util.ScreenTextUtils;
import com.pelvara.oa.util.ImageNameHelper;
import com.pelvara.oa.util.ImageNameHelper.ImageType;
import com.pelvara.oa.util.JsonUtils;

import org.json.JSONObject;

/**
 *汇报详情页面
 */
public class ReportDetailActivity extends ARADetailActivity implements View.OnClickListener {
    BasicDetailModel detailModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so both values are in place during the parent's setup;
        // the title views are touched only after it returns.
        reportId = getIntent().getStringExtra("reportId");
        objectType = "101";
        super.onCreate(savedInstanceState);
        titleView.setText(R.string.report_detail);
        detailTitle = getResources().getString(R.string.rece_person);
        titleView2.setVisibility(View.VISIBLE);
    }

    @Override
    protected final void initViews() {
        // Comments paging starts again at page 1.
        pageIndex = 1;
    }

    @Override
    protected final void initData() {
        GetReportInfoApi api = new GetReportInfoApi(reportId);
        new PelvaraHttpResponseHandler(this, api, new ReportDetailCallback(this));
        PelvaraRestClient.execute(api);
    }

    @Override
    protected final void bindDetail(JSONObject json) {
        // The raw reply is kept in detailJson. If "data" is missing or empty, no view changes
        // except the progress bar.
        this.detailJson = json;
        String data = "";
        if (json.has("data")) {
            data = JsonUtils.getString(json, "data");
        }
        if (!TextUtils.isEmpty(data)) {
            detailModel = gson2.fromJson(data, BasicDetailModel.class);
            if (detailModel != null) {
                likers = detailModel.likeList;
                String creatorId = detailModel.createdById;
                // The more icon appears only when the report's creator id equals the current user
                // id from DraftStore.
                if (!TextUtils.isEmpty(creatorId) && creatorId.equals(DraftStore.getCurrentUserId(this))) {
                    moreIcon.setVisibility(View.VISIBLE);
                }
                // The creator's name comes from the local user store; an unknown user or a blank
                // name leaves both name views as they were.
                User creator = UserModel.getInstance(this).queryUserByUserId(creatorId);
                if (creator != null) {
                    String creatorName = creator.getFullname();
                    if (!TextUtils.isEmpty(creatorName)) {
                        creatorNameView.setText(creatorName);
                        creatorNameSubView.setText(creatorName);
                    }
                }
                // Receivers are rendered into scopeLabelView, and remarkView then copies the text
                // that bindNames produced.
                if (detailModel.reportToIds != null && detailModel.reportToIds.length > 0) {
                    bindNames(detailModel.getReportIds(), scopeLabelView, extraRow);
                    remarkView.setText(scopeLabelView.getText().toString());
                }
                // Scope and atScope are shown together if both exist, and each alone otherwise;
                // with neither, the scope views are left untouched.
                if (detailModel.getScope() != null) {
                    if (detailModel.atScope != null && detailModel.atScope.length > 0) {
                        bindNames(concat(detailModel.getScope(), detailModel.atScope), scopeTextView, scopeEmptyView);
                    } else {
                        bindNames(detailModel.getScope(), scopeTextView, scopeEmptyView);
                    }
                } else if (detailModel.atScope != null && detailModel.atScope.length > 0) {
                    bindNames(detailModel.atScope, scopeTextView, scopeEmptyView);
                }
                createdAtView.setText(ScreenTextUtils.formatTime(detailModel.createdAt));
                if (!TextUtils.isEmpty(detailModel.title)) {
                    titleView2.setVisibility(View.VISIBLE);
                    titleView2.setText(detailModel.title);
                }
                if (!TextUtils.isEmpty(detailModel.content)) {
                    contentView.setVisibility(View.VISIBLE);
                    // Mentions listed in atUser and atGroup are highlighted in the report_id_color
                    // color.
                    contentView.setText(ScreenTextUtils.highlightAtUsers(this, getResources().getColor(R.color.report_id_color),
                            detailModel.content, detailModel.atUser, detailModel.atGroup));
                }
                if (detailModel.associateCustomer != null) {
                    bottomRow.setVisibility(View.VISIBLE);
                    bottomTextView.setText(detailModel.associateCustomer.name);
                    bottomRow.setOnClickListener(new CustomerClickListener(this));
                }
                // attachments must be non-null here. Each index m from 0 to getAttachmentCount
                // minus 1 loads a small thumbnail into imageViews m, so that list needs at least
                // that many views.
                if (detailModel.attachments.length > 0) {
                    attachmentGrid.setVisibility(View.VISIBLE);
                    int count = detailModel.getAttachmentCount();
                    for (int m = 0; m < count; m++) {
                        ImageLoader.getInstance().displayImage(
                                ImageNameHelper.appendSizeSuffix(detailModel.attachments[m], ImageType.IAMGAE_SMALL),
                                imageViews.get(m), defaultImageOptions);
                        imageViews.get(m).setVisibility(View.VISIBLE);
                        imageViews.get(m).setOnClickListener(new AttachmentClickListener(this, m));
                    }
                }
                if (detailModel.newAttachments != null) {
                    showComments(detailModel.newAttachments);
                }
                // The receipt row appears only when both the read and unread lists are present.
                if (detailModel.readReceipt != null && detailModel.unreadReceipt != null) {
                    receiptRow.setVisibility(View.VISIBLE);
                    setPersonCountText(receiptView, detailModel.readReceipt, detailModel.unreadReceipt);
                    bindPersonListClick(receiptView, detailModel.readReceipt, detailModel.unreadReceipt);
                }
                // likeCount is a string and is shown only when non-empty.
                if (!TextUtils.isEmpty(detailModel.likeCount)) {
                    likeRow.setVisibility(View.VISIBLE);
                    likeText.setText(String.format(getResources().getString(R.string.report_like_count), detailModel.likeCount));
                    bindLikersClick(this, likeText, detailModel.likeList);
                }
                if (hasLiked()) {
                    likeIcon.setImageResource(R.drawable.common_bt_liked);
                } else {
                    likeIcon.setImageResource(R.drawable.common_bt_like);
                }
            }
        }
        // The progress bar is hidden on every path, including an empty reply.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected final void onEditClicked() {
        // flag 1 with objectId reportId, started for result with request code 1000.
        Intent intent = new Intent(this, CommentActivity.class);
        intent.putExtra("flag", 1);
        intent.putExtra("objectId", reportId);
        startActivityForResult(intent, 1000);
    }

    /**
     * Launch helper that passes only the report id.
     */
    public static void start(Context context, String reportId) {
        Intent intent = new Intent(context, ReportDetailActivity.class);
        intent.putExtra("reportId", reportId);
        context.startActivity(intent);
    }
}
