/*
 * Lets the user write a follow-up note for a customer, attach files and send it as a new CRM
 * comment. onCreate fills commentModel with the customer name and id from the intent extras and
 * binds the back and send views to one click listener. sendComment reads the picked paths from
 * listView: with none it calls submitComment right away, otherwise it starts uploadAttachment at
 * index 0. The same paths array and a results array of equal length go with every upload call.
 * submitComment blocks an entirely empty note and then posts commentModel through
 * CreateCommentApi.
 */
package com.pelvara.oa;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.oa.model.CrmModel.CrmCommentModel;
import com.pelvara.oa.net.CrmNet.CreateCommentApi;
import com.pelvara.oa.net.UploadFileApi;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.views.DeletableEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加跟进信息
 *
 */
public class FollowRecordActivity extends PhotoChooseActicity{

	 /**
	  * Replaced in sendComment by the list read from listView; submitComment reads its size in the
	  * empty-note check.
	  */
	 ArrayList<String> attachmentPaths =new ArrayList<>();
	 private String customerName="";
	 /**
	  * The request body for CreateCommentApi: sender name and customer id are set in onCreate,
	  * content and new attachments only when the note is submitted.
	  */
	 CrmCommentModel commentModel=new CrmCommentModel();
	 private View.OnClickListener clickListener = new FollowRecordClickListener(this);

	 StringBuffer contentBuffer=new StringBuffer();
	 DeletableEditText commentInput;

	// 上传第index个附件
	static void uploadNext(FollowRecordActivity activity, String[] paths, int index, String[] attachments) {
		// Gives static callers the same entry point as the instance method, with the same
		// arguments.
		activity.uploadAttachment(paths, index, attachments);
	}

	// 有待上传的附件时先逐个上传，否则直接发送
	static void sendComment(FollowRecordActivity activity) {
		// The cast needs getPathList to return an ArrayList at runtime, or it throws
		// ClassCastException.
		activity.attachmentPaths = (ArrayList<String>) activity.listView.getPathList();
		if (activity.attachmentPaths.isEmpty()) {
			activity.submitComment();
		} else {
			// The second array starts with every slot null and has one slot per path; it is passed
			// unchanged along with each upload call.
			String[] paths = new String[activity.attachmentPaths.size()];
			activity.attachmentPaths.toArray(paths);
			activity.uploadAttachment(paths, 0, new String[activity.attachmentPaths.size()]);
		}
	}

	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_addfollowrecord);
	        enableHideKeyboardOnTouch();

	        // getExtras must be non-null here; a missing customerId makes getLong return 0.
	        customerName=getIntent().getExtras().getString("customerName");
	        commentModel.setSenderName(customerName);
	        long customerId=getIntent().getExtras().getLong("customerId");
	        commentModel.setCustomerId(customerId);
	        View canncelView = findViewById(R.id.navigation_bar_back_layout);
	        TextView titleTextView = findViewById(R.id.activity_title);
	        TextView makeSureTextView = findViewById(R.id.navigation_bar_title);
	        makeSureTextView.setText("发送");
	        makeSureTextView.setVisibility(View.VISIBLE);
	        TextView customerTextView = findViewById(R.id.customer_name);
	        customerTextView.setText(customerName);
	        titleTextView.setText(R.string.title_tracking);

	        commentInput = findViewById(R.id.activity_add_follow);
	        canncelView.setOnClickListener(clickListener);
	        makeSureTextView.setOnClickListener(clickListener);

	        bindPicker(findViewById(R.id.activity_add_follow_attatch),commentInput);

	    }

	final void submitComment() {
		String str = commentInput.getText().toString();

		commentModel.setContent(str);

		// Stops only when text, attachmentPaths and chooseFileList are all empty, so an empty text
		// with one chosen file is still sent.
		if( TextUtils.isEmpty(str) && attachmentPaths.size() == 0 && chooseFileList.size() == 0) {
			Toast.makeText(this, "跟进信息不能为空", Toast.LENGTH_SHORT).show();

			return;
		}

		commentModel.setNewAttachments(chooseFileList);

		CreateCommentApi req=new CreateCommentApi(commentModel);
		showDefaultLoading();
		 new PelvaraHttpResponseHandler(this, req,new CreateCommentResponseHandler(this));
		 PelvaraRestClient.execute(req);

	}

	void uploadAttachment(final String[] paths, final int index, final String[]
			attachments) {
		// Progress counts from one, so index 0 of three paths shows 1 and 3.
		showLoading(String.format(getString(R.string.loading_hint_uploading_multiple), index + 1,
				paths.length));
		UploadFileApi api = new UploadFileApi(paths[index]);
		 new PelvaraHttpResponseHandler(this, api, new FollowUploadResponseHandler(this, attachments, index, paths));
		 PelvaraRestClient.execute(api);

	}
	/**
	 * Picked images need no handling here, because sendComment reads them from listView at send
	 * time.
	 */
	@Override
	final void onImagesPicked(List<String> paths) {

	}

	@Override
	final void onImagePicked(String path) {

	}


}
