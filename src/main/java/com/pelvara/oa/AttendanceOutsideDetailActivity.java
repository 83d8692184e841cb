/*
 * Shows the detail of one outside attendance record, whose id comes from the launching intent
 * (start builds such an intent). initData sends one request for that id. bindDetail parses the
 * response's "data" string into an AttendancesDetail and fills the inherited views section by
 * section: creator, recipients, scope, text, customer, images, location, receipts and likes.
 * onCreate sets attendanceId, objectType and pageTitle before calling the parent's onCreate, and
 * onEditClicked passes the same flag value 7 that initViews sets.
 */
package com.pelvara.oa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.AttendancesDetail;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.net.GetAttendancesOutSideInfoApi;
import com.pelvara.oa.sdk.log.AppLogger;
import com.pelvara.oa.sdk.image.loader.ImageLoader;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.util.ScreenTextUtils;
import com.pelvara.oa.util.ImageNameHelper;
import com.pelvara.oa.util.ImageNameHelper.ImageType;
import com.pelvara.oa.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceOutsideDetailActivity extends ARADetailActivity {
	
	/**
	 * Record parsed by the last bindDetail call; it stays null until a response with a non-empty
	 * "data" string arrives.
	 */
	AttendancesDetail attendancesDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These three fields are set before super.onCreate, so they already hold their values
		// while the parent's onCreate runs; the title and attachment views are touched only after
		// it returns.
		attendanceId = getIntent().getStringExtra("attendanceId");
		
		objectType = "106";	
		pageTitle = getResources().getString(2131232048);
		super.onCreate(savedInstanceState);
		titleView.setText(2131230879);
		attachmentView.setVisibility(View.GONE);
	}

	@Override
	protected final void initViews() {
		flag = 7;
	}

	@Override
	protected final void initData() {
		// The handler is built around the api before execute runs and is not kept in a field; the
		// request depends only on attendanceId.
		final GetAttendancesOutSideInfoApi api = new GetAttendancesOutSideInfoApi(attendanceId);
		new PelvaraHttpResponseHandler(this, api, new AttendanceDetailCallback(this));
		PelvaraRestClient.execute(api);
	}

	@Override
	protected final void bindDetail(JSONObject jsonObject) {
		// The raw response is stored even when the method returns early below.
		detailJson = jsonObject;

		String data = "";
		if (jsonObject.has("data")) {
			data = JsonUtils.getString(jsonObject, "data");
		}
		// A missing or empty "data" value ends binding here, which leaves every view, including
		// the progress bar, as it was.
		if (TextUtils.isEmpty(data)) {
			return;
		}

		attendancesDetail = gson2.fromJson(data, AttendancesDetail.class);
		if (attendancesDetail == null) {
			return;
		}

		likers = attendancesDetail.likeList;
		// The more icon is shown only when the record's creator id equals the signed-in user's id;
		// otherwise its visibility is left unchanged.
		if (!TextUtils.isEmpty(attendancesDetail.createdById) && attendancesDetail.createdById.equals(AppSettings.getUserId(this))) {
			moreIcon.setVisibility(View.VISIBLE);
		}

		/** 发送人姓名 */
		User m = UserModel.getInstance(this).queryUserByUserId(attendancesDetail.createdById);
		// If the creator is not in the local user store or has no full name, both name views keep
		// their current text.
		if(null!=m){
			if(!TextUtils.isEmpty(m.getFullname())){
				creatorNameView.setText(m.getFullname());
				creatorNameSubView.setText(m.getFullname());
			}
		}

		/** 发送给 */
		if (attendancesDetail.reportToIds != null && attendancesDetail.reportToIds.length > 0) {
			bindNames(attendancesDetail.getReportIds(), scopeLabelView, extraRow);
			// remarkView copies whatever text bindNames has just put into scopeLabelView, so it
			// must run after bindNames.
			remarkView.setText(scopeLabelView.getText().toString());
		}

		/** 知会 */
		if (attendancesDetail.getScope() != null) {
			if (attendancesDetail.atScope != null && attendancesDetail.atScope.length > 0) {
				// Scope and at-scope ids are merged into one array so a single call binds both;
				// when only one list exists that list is bound alone, and when neither exists
				// nothing is bound.
				final String[] concated = concat(attendancesDetail.getScope(), attendancesDetail.atScope);
				bindNames(concated, scopeTextView, scopeEmptyView);
			} else {
				bindNames(attendancesDetail.getScope(), scopeTextView, scopeEmptyView);
			}
		} else {
			if (attendancesDetail.atScope != null && attendancesDetail.atScope.length > 0) {
				bindNames(attendancesDetail.atScope, scopeTextView, scopeEmptyView);
			}
		}

		/** 时间 */
		createdAtView.setText(ScreenTextUtils.formatDate(attendancesDetail.createdAt));

		/** 标题 */
		if (!TextUtils.isEmpty(attendancesDetail.title)) {
			titleView2.setVisibility(View.VISIBLE);
			titleView2.setText(attendancesDetail.title);
		}

		/** 内容 */
		if (!TextUtils.isEmpty(attendancesDetail.content)) {
			contentView.setVisibility(View.VISIBLE);
			contentView.setText(ScreenTextUtils.highlightAtUsers(this, getResources().getColor(2131362107), attendancesDetail.content, attendancesDetail.atUser, attendancesDetail.atGroup));
		}

		/** 关联客户 */
		if (attendancesDetail.associateCustomer != null) {
			bottomRow.setVisibility(View.VISIBLE);
			bottomTextView.setText(attendancesDetail.associateCustomer.name);
			// The customer row gets its click listener only when a customer is attached to the
			// record.
			bottomRow.setOnClickListener(new AssociateCustomerClickListener(this));
		}
		
		/** 图片附件 */
		if (attendancesDetail.attachments.length > 0) {
			attachmentGrid.setVisibility(View.VISIBLE);

			// getAttachmentCount sets how many slots are filled; slot i gets the small-size name
			// of attachments[i], becomes visible, and gets a click listener that carries index i.
			int imageCount = attendancesDetail.getAttachmentCount();
			for (int i = 0; i < imageCount; i++) {
				ImageLoader.getInstance().displayImage(ImageNameHelper.appendSizeSuffix(attendancesDetail.attachments[i], ImageType.IAMGAE_SMALL), imageViews.get(i), defaultImageOptions);
				imageViews.get(i).setVisibility(View.VISIBLE);
				imageViews.get(i).setOnClickListener(new AttachmentClickListener(this, i));
			}
		}

		/** 签到地址 */
		AppLogger.debug("AttendanceOutside", "mAttendancesDetail mapServiceVendor == " + attendancesDetail.mapServiceVendor);
		
		if (attendancesDetail.coordinate != null && !TextUtils.isEmpty(attendancesDetail.coordinate)) {
			try {
				// Double quotes are swapped for single quotes before parsing; org.json accepts
				// single-quoted strings, so ["a","b"] and ['a','b'] parse to the same array.
				final String replaceAll = attendancesDetail.coordinate.replaceAll("\"", "'");
				final JSONArray jsonArray = new JSONArray(replaceAll);
				// The visibility changes come after the parse, so a coordinate string that fails
				// to parse leaves the location row in its previous state.
				bottomLayout.setVisibility(View.VISIBLE);
				bottomLayout.findViewById(R.id.rightIndicator).setVisibility(View.GONE); //隐藏跳转Icon
				bottomLayout.findViewById(R.id.iv_attendance_icon).setVisibility(View.VISIBLE);
				// poi and place each fill their label only when non-empty; otherwise the label
				// keeps its layout text.
				if (attendancesDetail.poi != null && !TextUtils.isEmpty(attendancesDetail.poi)) {
					bottomLabelView.setText(attendancesDetail.poi);
				}
				if (attendancesDetail.place != null && !TextUtils.isEmpty(attendancesDetail.place)) {
					bottomCountView.setText(attendancesDetail.place);
				}
				bottomLayout.setOnClickListener(new CoordinateClickListener(this, jsonArray));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			bottomLayout.setVisibility(View.GONE);
		}

		if (attendancesDetail.newAttachments != null) {
			showComments(attendancesDetail.newAttachments);
		}

		/** 已读/未读回执 */
		if (attendancesDetail.readReceipt != null && attendancesDetail.unreadReceipt != null) {
			receiptRow.setVisibility(View.VISIBLE);
			setPersonCountText(receiptView, attendancesDetail.readReceipt, attendancesDetail.unreadReceipt);
			bindPersonListClick(receiptView, attendancesDetail.readReceipt, attendancesDetail.unreadReceipt);
		}

		/** 点赞 */
		if (!TextUtils.isEmpty(attendancesDetail.likeCount)) {
			// likeCount is a string; when it is empty the like row stays as it was, and otherwise
			// the count is inserted into a format resource.
			likeRow.setVisibility(View.VISIBLE);
			likeText.setText(String.format(getResources().getString(2131231954), attendancesDetail.likeCount));
			bindLikersClick(this, likeText, attendancesDetail.likeList);
		}

		if (hasLiked()) {
			// The like icon is set on every bind that gets this far, and hasLiked() picks one of
			// two drawables.
			likeIcon.setImageResource(2130838599);
		} else {
			likeIcon.setImageResource(2130838600);
		}

		// The progress bar is hidden only when binding reaches this point; each early return above
		// skips this step.
		progressBar.setVisibility(View.GONE);
	}

	@Override
	protected final void onEditClicked() {
		// Opens the comment screen for this record with flag 7 and the record id, under request
		// code 1000.
		final Intent intent = new Intent(this, CommentActivity.class);
	
		intent.putExtra("flag", 7);
		intent.putExtra("objectId", attendanceId);
		startActivityForResult(intent, 1000);
	}

	public static void start(final Context from, final String attendanceId) {
		// Builds the intent whose "attendanceId" extra onCreate reads back.
		final Intent intent = new Intent(from, AttendanceOutsideDetailActivity.class);
		intent.putExtra("attendanceId", attendanceId);
		from.startActivity(intent);
	}

}
