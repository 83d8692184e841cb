/*
 * Screen for writing a follow-up record on an opportunity, made of text, photos chosen through the
 * inherited picker, and attached files. Sending uploads the chosen photos one at a time via
 * UploadFileApi, with the index and the result slots carried in the callback. It then posts the
 * comment with CreateOpportunityCommentApi to the opportunity id taken from the extras.
 */
package com.pelvara.oa;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.oa.model.CrmModel.CrmCommentModel;
import com.pelvara.oa.net.CrmNet.CreateOpportunityCommentApi;
import com.pelvara.oa.net.UploadFileApi;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.views.DeletableEditText;

import java.util.ArrayList;
import java.util.List;

public class CreateOpportunityCommentActivity extends PhotoChooseActicity {
	DeletableEditText contentInput;
	ArrayList<String> photoPaths = new ArrayList<String>();
	private String opportunityName = "";
	// 新建跟进记录model
	CrmCommentModel comment = new CrmCommentModel();
	private long opportunityId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opportunity_comment);
		super.enableHideKeyboardOnTouch();
		Bundle bundle = getIntent().getExtras();
		// Both values are read from the intent's extras bundle, which must be present; a missing
		// id reads as 0.
		opportunityName = bundle.getString("opportunityName");
		opportunityId = bundle.getLong("opportunityId");
		View backButton = findViewById(R.id.topbarBack);
		TextView titleView = findViewById(R.id.topbarTitle);
		TextView sendButton = findViewById(R.id.topbarText);
		sendButton.setText("发送");
		sendButton.setVisibility(View.VISIBLE);
		TextView nameView = findViewById(R.id.opportunity_comment_owner);
		nameView.setText(opportunityName);

		titleView.setText("跟进记录");
		contentInput = findViewById(R.id.opportunity_comment_content);

		backButton.setOnClickListener(clickListener);
		sendButton.setOnClickListener(clickListener);

		// PhotoChooseActicity中的照相功能,参数分别为 add 和 输入框
		bindPicker(findViewById(R.id.opportunity_comment_add), contentInput);
	}

	StringBuffer textBuffer = new StringBuffer();

	private View.OnClickListener clickListener = new OpportunityCommentTitleBarListener(
			this);

	void uploadPhotosAndSubmit() {
		// The photo list comes from the picker's list view; with no photos the comment is sent
		// straight away.
		photoPaths = (ArrayList<String>) listView.getPathList();
		if (photoPaths.isEmpty()) {
			submitComment();
		} else {
			String[] selectedPhotos = new String[photoPaths.size()];
			photoPaths.toArray(selectedPhotos);
			// Uploads start at index 0 with an empty result array of the same length, so three
			// photos give a three-slot array.
			uploadPhoto(selectedPhotos, 0, new String[photoPaths.size()]);
		}
	}

	final void submitComment() {
		String content = contentInput.getText().toString();
		comment.setContent(content);
		// A comment needs text, a photo or a chosen file; dismissProgress clears any loading left
		// by a preceding upload before returning.
		if (TextUtils.isEmpty(content) && photoPaths.size() == 0 && chooseFileList.size() == 0) {
			Toast.makeText(this, "跟进信息不能为空", Toast.LENGTH_SHORT).show();
			dismissProgress();
			return;
		}
		// Chosen files go with the comment as new attachments, separate from the uploaded photos.
		comment.setNewAttachments(chooseFileList);
		CreateOpportunityCommentApi api = new CreateOpportunityCommentApi(
				comment, opportunityId);
		showDefaultLoading();
		PelvaraHttpResponseHandler httpHandler = new PelvaraHttpResponseHandler(
				CreateOpportunityCommentActivity.this, api,
				new CreateCommentCallback(CreateOpportunityCommentActivity.this));
		PelvaraRestClient.execute(api);
	}

	@Override
	final void onImagePicked(String newFilePath) {
	}

	@Override
	final void onImagesPicked(List<String> paths) {
	}

	void uploadPhoto(final String[] selectedPhotos, final int index,
			final String[] newPaths) {
		// The progress text gets the 1-based position and the total, so index 1 of 3 photos is
		// passed as 2 and 3.
		showLoading(String.format(getString(R.string.picture_upload_progress),
				index + 1, selectedPhotos.length));
		PelvaraHttpResponseHandler handler;
		UploadFileApi api = new UploadFileApi(selectedPhotos[index]);
		handler = new PelvaraHttpResponseHandler(
				CreateOpportunityCommentActivity.this, api,
				new UploadPhotoCallback(CreateOpportunityCommentActivity.this,
						newPaths, index, selectedPhotos));
		// The upload state is carried in the UploadPhotoCallback arguments rather than in fields.
		PelvaraRestClient.execute(api);
	}
}
