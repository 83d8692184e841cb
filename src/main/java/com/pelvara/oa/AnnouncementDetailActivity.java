/*
 * Detail screen for one announcement, built on ARADetailActivity's header views. onCreate sets the
 * id and type fields before the base setup, and initData requests the announcement.
 * AnnouncementInfoListener handles the response, and bindDetail parses its "data" JSON into a
 * BasicDetailModel. From that model it fills creator, scope, time, title, content, attachments,
 * read receipts and likes. onEditClicked starts CommentActivity with request 1000, which the base
 * onActivityResult answers by reloading.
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
import com.pelvara.oa.net.GetAnnouncementInfoApi;
import com.pelvara.oa.sdk.image.loader.ImageLoader;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.util.ScreenTextUtils;
import com.pelvara.oa.util.ImageNameHelper;
import com.pelvara.oa.util.ImageNameHelper.ImageType;
import com.pelvara.oa.util.JsonUtils;

import org.json.JSONObject;

public class AnnouncementDetailActivity extends ARADetailActivity implements View.OnClickListener {

    /**
     * start AnnoucementDetailActivity using context, announcementId
     * @param context
     * @param announcementId
     */
    public static void startDetailActivity(Context context, String announcementId) {
        Intent intent = new Intent(context, AnnouncementDetailActivity.class);
        intent.putExtra("announcementId", announcementId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These fields are set before super.onCreate, so they are already in place while the base
        // setup runs.
        reportId = getIntent().getStringExtra("announcementId");
        objectType = "104";
        detailType = getResources().getString(R.string.string_detail_announcement);
        super.onCreate(savedInstanceState);
        this.titleView.setText(R.string.string_announcement);
        this.commentButton.setText(getResources().getString(R.string.create_sub_announcement));
        this.extraRow.setVisibility(View.GONE);
    }

    @Override
    protected final void initViews() {
        // The only view setup here is this page index.
        pageIndex = 3;
    }

    @Override
    protected final void initData() {
        GetAnnouncementInfoApi api = new GetAnnouncementInfoApi(reportId);
        new PelvaraHttpResponseHandler(this, api, new AnnouncementInfoListener(this));
        PelvaraRestClient.execute(api);
    }

    @Override
    protected final void bindDetail(JSONObject json) {
        detailJson = json;
        String dataString = "";
        if (json.has("data")) {
            dataString = JsonUtils.getString(json, "data");
        }
        if (!TextUtils.isEmpty(dataString)) {
            BasicDetailModel announcementInfo = gson2.fromJson(dataString, BasicDetailModel.class);
            if (announcementInfo != null) {
                likers = announcementInfo.likeList;
                // The more icon is shown only when the current user created the announcement.
                if (!TextUtils.isEmpty(announcementInfo.createdById) && announcementInfo.createdById.equals(AppSettings.getUserId(this))) {
                    moreIcon.setVisibility(View.VISIBLE);
                }
                User user = UserModel.getInstance(this).queryUserByUserId(announcementInfo.createdById);
                if (user != null && !TextUtils.isEmpty(user.getFullname())) {
                    this.creatorNameView.setText(user.getFullname());
                    this.creatorNameSubView.setText(user.getFullname());
                }
                // Scope and atScope are merged when both have entries, and atScope alone is used
                // when scope is null. If neither applies, scopeTextView keeps whatever text it
                // had.
                if (announcementInfo.getScope() != null) {
                    String[] names;
                    if (announcementInfo.atScope == null || announcementInfo.atScope.length <= 0) {
                        bindNames(announcementInfo.getScope(), this.scopeTextView, this.scopeEmptyView);
                    } else {
                        names = concat(announcementInfo.getScope(), announcementInfo.atScope);
                        bindNames(names, this.scopeTextView, this.scopeEmptyView);
                    }
                } else if (announcementInfo.atScope != null && announcementInfo.atScope.length > 0) {
                    bindNames(announcementInfo.atScope, this.scopeTextView, this.scopeEmptyView);
                }
                // Copies the names just bound, or the earlier text, into the scope label.
                this.scopeLabelView.setText(this.scopeTextView.getText().toString());
                this.timeLabelView.setText(getString(R.string.string_announcement_publish_time));
                this.createdAtView.setText(ScreenTextUtils.formatTime(announcementInfo.createdAt));
                if (!TextUtils.isEmpty(announcementInfo.title)) {
                    this.titleView2.setVisibility(View.VISIBLE);
                    this.titleView2.setText(announcementInfo.title);
                }
                if (!TextUtils.isEmpty(announcementInfo.content)) {
                    this.contentView.setVisibility(View.VISIBLE);
                    contentView.setText(ScreenTextUtils.highlightAtUsers(this, getResources().getColor(R.color.password_level_blue), announcementInfo.content, announcementInfo.atUser, announcementInfo.atGroup));
                }
                if (announcementInfo.attachments.length > 0) {
                    attachmentGrid.setVisibility(View.VISIBLE);
                    int numberOfImages = announcementInfo.getAttachmentCount();
                    // Each index i goes to imageViews slot i, with the small-size variant of
                    // attachment i. The click listener receives that index too.
                    for (int i = 0; i < numberOfImages; i++) {
                        ImageLoader.getInstance().displayImage(ImageNameHelper.appendSizeSuffix(announcementInfo.attachments[i], ImageNameHelper.ImageType.IAMGAE_SMALL), this.imageViews.get(i), defaultImageOptions);
                        this.imageViews.get(i).setVisibility(View.VISIBLE);
                        this.imageViews.get(i).setOnClickListener(new AttachmentImageClickListener(this, announcementInfo, i));
                    }
                }
                // New attachments go through showComments, which also sets the count text that
                // scrolling reads.
                if (announcementInfo.newAttachments != null) {
                    showComments(announcementInfo.newAttachments);
                }
                // The receipt row appears only when both lists are present. Then the count text
                // and the person-list click are bound to the same lists.
                if (announcementInfo.readReceipt != null && announcementInfo.unreadReceipt != null) {
                    this.receiptRow.setVisibility(View.VISIBLE);
                    setPersonCountText(this.receiptView, announcementInfo.readReceipt, announcementInfo.unreadReceipt);
                    bindPersonListClick(this.receiptView, announcementInfo.readReceipt, announcementInfo.unreadReceipt);
                }
                if (!TextUtils.isEmpty(announcementInfo.likeCount)) {
                    this.loadingView.setVisibility(View.VISIBLE);
                    this.likeText.setText(String.format(getResources().getString(R.string.like_people_count), new Object[]{announcementInfo.likeCount}));
                    bindLikersClick(this, this.likeText, announcementInfo.likeList);
                }
                // The like icon is set in both cases, so a reload updates it from hasLiked().
                if (hasLiked()) {
                    this.likeIcon.setImageResource(R.drawable.thumbup_btn);
                } else {
                    this.likeIcon.setImageResource(R.drawable.thumbup_ico_no);
                }
            }
        }
        this.progressBar.setVisibility(View.GONE);
    }

    @Override
    protected final void onEditClicked() {
        Intent intent = new Intent(this, CommentActivity.class);
        // Request 1000 matches the reload branch in ARADetailActivity.onActivityResult. position
        // falls back to -1 when the starting intent had none.
        intent.putExtra("flag", 3);
        intent.putExtra("objectId", this.reportId);
        intent.putExtra("position", getIntent().getIntExtra("position", -1));
        startActivityForResult(intent, 1000);
    }
}
