/*
 * Screen for replying on a CRM item: it takes a ReplyModel from the "replyModel" extra, lets the
 * user type text and pick photos and files, and sends the reply with CreateReplyApi. Photos are
 * first uploaded one by one via UploadFileApi, with the callback given the shared uploadedUrls
 * list, the index and the photo array; with no photos the reply is sent directly.
 */
package com.pelvara.oa;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.CrmModel.ReplyModel;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.net.CrmNet.CreateReplyApi;
import com.pelvara.oa.net.UploadFileApi;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.views.DeletableEditText;

import java.util.ArrayList;
import java.util.List;

public class CrmCommentActivity extends PhotoChooseActicity {
    ArrayList<String> photoPaths = new ArrayList<String>();
    ArrayList<String> uploadedUrls = new ArrayList<String>();
    ReplyModel reply;
    private DeletableEditText contentInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_comment);
        reply = (ReplyModel) getIntent().getSerializableExtra("replyModel");
        // 初始化界面
        final TextView titleView = findViewById(R.id.topbarTitle);
        titleView.setText("回复");
        TextView sendView = findViewById(R.id.topbarText);
        sendView.setText("发送");
        sendView.setVisibility(View.VISIBLE);
        sendView.setOnClickListener(clickListener);
        contentInput = findViewById(R.id.opportunity_comment_content);
        // A replyToId of 0 gets a plain hint. Otherwise the hint is the crm_comment_hint format
        // filled with the target user's full name, or the raw resource text when that user is not
        // found locally.
        if (reply.getReplyToId() == 0) {
            contentInput.setHint("请输入回复内容");
        } else {
            String hint = getResources().getString(R.string.crm_comment_hint);
            User user = UserModel.getInstance(CrmCommentActivity.this)
                    .queryUserByUserId(Long.toString(reply.getReplyToId()));
            if (null != user) {
                hint = String.format(hint, user.getFullname());
            }
            contentInput.setHint(hint);
        }
        findViewById(R.id.topbarBack).setOnClickListener(clickListener);
        bindPicker(findViewById(R.id.opportunity_comment_add), contentInput);
    }

    private View.OnClickListener clickListener = new ReplyClickListener(this);

    void uploadPhotosAndReply() {
        photoPaths = (ArrayList<String>) listView.getPathList();
        // Clears URLs from any earlier send so they are not carried into this one.
        uploadedUrls.clear();
        // Chosen files are attached before the branch, so both paths send them.
        reply.setNewAttachments(chooseFileList);
        if (photoPaths.isEmpty()) {
            submitReply();
        } else {
            String[] selectedPhotos = new String[photoPaths.size()];
            photoPaths.toArray(selectedPhotos);
            // The results list is the uploadedUrls field itself, shared with the callback.
            uploadPhoto(selectedPhotos, 0, uploadedUrls);
        }
    }

    final void submitReply() {
        String content = contentInput.getText().toString();
        // A reply needs text, a photo or a chosen file; dismissProgress removes any loading left
        // from the uploads before returning.
        if (TextUtils.isEmpty(content) && photoPaths.size() == 0 && chooseFileList.size() == 0) {
            Toast.makeText(this, "跟进信息不能为空", Toast.LENGTH_SHORT).show();
            dismissProgress();
            return;
        }
        // The text is read again here, and the reply model is posted as a whole, including the
        // attachments set earlier.
        reply.setContent(contentInput.getText().toString());
        showDefaultLoading();
        CreateReplyApi api = new CreateReplyApi(reply);
        PelvaraHttpResponseHandler handler = new PelvaraHttpResponseHandler(
                CrmCommentActivity.this, api, new CreateReplyCallback(
                CrmCommentActivity.this));
        PelvaraRestClient.execute(api);
    }

    @Override
    final void onImagePicked(String newFilePath) {
    }

    @Override
    final void onImagesPicked(List<String> paths) {
    }

    void uploadPhoto(final String[] selectedPhotos, final int index, final List<String> newPaths) {
        // Progress gets the 1-based position and the total, so the first of four photos is passed
        // as 1 and 4.
        showLoading(String.format(getString(R.string.picture_upload_progress), index + 1, selectedPhotos.length));
        UploadFileApi api = new UploadFileApi(selectedPhotos[index]);
        PelvaraHttpResponseHandler httpHandler = new PelvaraHttpResponseHandler(
                CrmCommentActivity.this, api, new ReplyUploadCallback(
                CrmCommentActivity.this, newPaths, index, selectedPhotos));
        PelvaraRestClient.execute(api);
    }
}
