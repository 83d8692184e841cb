/*
 * Shared base for a work item's detail screen: a list whose header shows the item, its attachments
 * and the people who liked it, and whose rows are comments. onCreate binds the views and image
 * options. It fills the comments from the local cache when the cached detail parses as JSON, then
 * always asks the server for fresh comments. bindComments rebuilds allComments, unreadComments and
 * visibleComments the same way for cached and network data. Like, delete and comment requests are
 * API objects. Each one is paired with a response handler and run by PelvaraRestClient.
 */
package com.pelvara.oa;

import com.pelvara.oa.model.BasicDetailModel$Liker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelvara.oa.chat.ChatDataManager;
import com.pelvara.oa.dao.ActivitiesDetail;
import com.pelvara.oa.dialog.MoreActionDialog;
import com.pelvara.oa.fragment.ActivitiesListFragment;
import com.pelvara.oa.model.ActivitiesDetailModel;
import com.pelvara.oa.model.ActivitiesListModel;
import com.pelvara.oa.model.BasicDetailModel;
import com.pelvara.oa.model.Comment;
import com.pelvara.oa.model.OrganizationModel;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.net.BatchGetBasicInfoListApi;
import com.pelvara.oa.net.DeleteActityApi;
import com.pelvara.oa.net.GetCommentsApi;
import com.pelvara.oa.net.LikeApi;
import com.pelvara.oa.sdk.image.display.BitmapDisplayerImpl;
import com.pelvara.oa.sdk.image.display.DisplayAnim;
import com.pelvara.oa.sdk.image.display.DisplayShape;
import com.pelvara.oa.sdk.image.loader.DisplayImageOptions;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.util.ScreenTextUtils;
import com.pelvara.oa.views.CustomeDetailAttachmentView;
import com.pelvara.oa.views.customlistview.HeaderAdapter;
import com.pelvara.uicomp.widget.DeleteableListView.CustomGridLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class WorkDetailActivity extends BaseActivity implements View.OnClickListener {

	protected TextView titleText;
	protected TextView subtitleText;

	protected View expandedPanel;
	protected View normalPanel;

	protected TextView expandButton;
	protected TextView collapseButton;

	protected TextView creatorText;

	protected TextView startTimeText;
	protected TextView endTimeText;
	protected TextView contentText;
	protected TextView locationText;
	protected TextView dateText;
	protected TextView timeText;

	protected TextView countText;
	protected TextView statusText;
	protected TextView actionText;

	protected View ownerRow;
	protected View countRow;
	protected View attachmentContainer;
	protected View separatorView;
	protected View dividerView;

	protected CustomeDetailAttachmentView attachmentView;
	protected ProgressBar loadingBar;

	protected ListView commentList;
	protected HeaderAdapter commentAdapter;
	protected View contentFooter;

	protected TextView commentInput;
	protected ImageView likeButton;
	protected TextView commentLabel;

	protected View rightButton;
	protected ImageView moreButton;
	protected View backButton;

	protected RelativeLayout emptyCommentsLayout;

	protected View unreadCommentsBar;
	protected TextView unreadCountText;

	protected ImageView unreadIcon;

	protected DisplayImageOptions defaultImageOptions;
	protected DisplayImageOptions avatarImageOptions;

	protected LayoutInflater inflater;

	protected CustomGridLayout likersGrid;
	/**
	 * People who liked the item, read by isLikedByCurrentUser; a null list counts as no likes.
	 */
	protected ArrayList<BasicDetailModel$Liker> likers;
	protected TextView likesCountText;
	protected String extraData;
	protected String objectType;

	protected int mode = 1;
	/**
	 * Comments whose unread field is the string "1"; cleared and refilled on every bindComments
	 * call and used to choose which comments show.
	 */
	private List<Comment> unreadComments = new ArrayList<Comment>();

	/**
	 * Every comment from the last bound response, in response order; the same list instance is
	 * kept and refilled, never replaced.
	 */
	protected ArrayList<Comment> allComments = new ArrayList<Comment>();
	/**
	 * Subset handed to the adapter; bindComments decides which comments go in.
	 */
	protected ArrayList<Comment> visibleComments = new ArrayList<Comment>();
	/**
	 * Eight liker avatar slots, filled in onCreate in layout order.
	 */
	protected ArrayList<ImageView> avatarViews = new ArrayList<ImageView>();

	protected String objectId;
	/**
	 * Set by getScreenTop on its first measurement; 0 means not yet measured.
	 */
	protected int inputOffset;
	protected Gson gson14 = new Gson();
	protected boolean canLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_detail);

		backButton = findViewById(R.id.btn_left_back);
		backButton.setOnClickListener(this);
		rightButton = findViewById(R.id.btn_right);
		rightButton.setOnClickListener(this);
		moreButton = findViewById(R.id.btn_more);
		moreButton.setImageResource(R.drawable.btn_more);
		moreButton.setOnClickListener(this);

		commentList = findViewById(R.id.fragment_list);
		// Inflated with the list as parent but not attached, so it takes the list's layout params;
		// it is then added as a header that cannot be selected.
		View header = getLayoutInflater().inflate(R.layout.fragment_report_detail, commentList, false);
		contentFooter = findViewById(R.id.comment_layout);
		commentList.addHeaderView(header, null, false);
		emptyCommentsLayout = findViewById(R.id.layout_report_comments_empty);
		commentInput = findViewById(R.id.input_et);
		commentInput.setOnClickListener(this);
		normalPanel = findViewById(R.id.panel_normal);
		expandedPanel = findViewById(R.id.panel_expand);
		titleText = findViewById(R.id.detail_title);
		subtitleText = findViewById(R.id.subtitle);
		timeText = findViewById(R.id.create_time);
		expandButton = findViewById(R.id.btn_expand);
		creatorText = findViewById(R.id.creator);
		collapseButton = findViewById(R.id.btn_collapse);
		contentText = findViewById(R.id.exp_content);
		dividerView = findViewById(R.id.exp_divider);
		locationText = findViewById(R.id.exp_location);
		dateText = findViewById(R.id.exp_date);
		separatorView = findViewById(R.id.exp_separator);
		startTimeText = findViewById(R.id.exp_startTime);
		endTimeText = findViewById(R.id.exp_endTime);
		countText = findViewById(R.id.fragment_header_report_count_text);
		countRow = findViewById(R.id.fragment_header_report_count);
		statusText = findViewById(R.id.fragment_header_report_status);
		expandButton.setOnClickListener(this);
		collapseButton.setOnClickListener(this);
		ownerRow = findViewById(R.id.exp_owner);
		actionText = findViewById(R.id.exp_action);
		actionText.setOnClickListener(this);
		attachmentContainer = findViewById(R.id.exp_attachment_container);

		likeButton = findViewById(R.id.btn_like);
		likeButton.setOnClickListener(this);
		commentLabel = findViewById(R.id.comment_label);
		commentLabel.setOnClickListener(this);

		unreadCommentsBar = findViewById(R.id.unread_comments);
		unreadCountText = findViewById(R.id.unread_count);
		unreadIcon = findViewById(R.id.unread_icon);

		attachmentView = findViewById(R.id.attachment_view);
		loadingBar = findViewById(R.id.header_list_loadingbar);

		likersGrid = findViewById(R.id.layout_report_like);
		likesCountText = findViewById(R.id.comment_like_count);
		likesCountText.setOnClickListener(new LikeCountClickListener(this));

		ImageView img0 = findViewById(R.id.report_like_img0);
		ImageView img1 = findViewById(R.id.report_like_img1);
		ImageView img2 = findViewById(R.id.report_like_img2);
		ImageView img3 = findViewById(R.id.report_like_img3);
		ImageView img5 = findViewById(R.id.report_like_img5);
		ImageView img6 = findViewById(R.id.report_like_img6);
		ImageView img7 = findViewById(R.id.report_like_img7);
		ImageView img8 = findViewById(R.id.report_like_img8);

		// The order of adds decides which slot shows which liker.
		avatarViews.add(img0);
		avatarViews.add(img1);
		avatarViews.add(img2);
		avatarViews.add(img3);
		avatarViews.add(img5);
		avatarViews.add(img6);
		avatarViews.add(img7);
		avatarViews.add(img8);

		// Liker avatars are drawn as circles and other images keep their default shape; 400 is
		// passed unchanged to both displayers.
		BitmapDisplayerImpl displayerRoundAvatrars = new BitmapDisplayerImpl(DisplayShape.CIRCLE, DisplayAnim.NONE, 400);
		BitmapDisplayerImpl displayerNormal = new BitmapDisplayerImpl(DisplayShape.DEFAULT, DisplayAnim.NONE, 400);
		displayerRoundAvatrars.setRoundPixels(10);

		// Report images show a stub while loading and for empty URIs, are cached in memory and on
		// disk, and decode as RGB_565, which uses 2 bytes per pixel and has no alpha.
		defaultImageOptions = new DisplayImageOptions.Builder().displayer(displayerNormal)
				.showStubImage(R.drawable.img_report_default).showImageForEmptyUri(R.drawable.img_report_default)
				.cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

		// Avatars have no loading stub, only a fallback head icon for an empty URI.
		avatarImageOptions = new DisplayImageOptions.Builder().displayer(displayerRoundAvatrars)
				.showImageForEmptyUri(R.drawable.icon_report_head_default).cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		inflater = LayoutInflater.from(this);
		commentAdapter = new HeaderAdapter(this);
		commentAdapter.setOnCommentClickListener(new CommentUserClickListener(this));
		commentAdapter.setReportId(objectId);
		commentList.setAdapter(commentAdapter);

		commentList.setOnScrollListener(new DetailScrollListener(this));

		ActivitiesDetailModel dao = ActivitiesDetailModel.getInstance(this);

		// Cache lookup by objectId and objectType; null means nothing is stored, and the list then
		// waits for loadComments.
		ActivitiesDetail detail = dao.queryActivitiesByIdAndType(objectId, objectType);
		if (detail != null) {
			try {
				if (detail.getDetail() != null && !TextUtils.isEmpty(detail.getDetail())) {
					// cached comments are only used when the cached detail is valid JSON
					new JSONObject(detail.getDetail());
					if (detail.getComments() != null && !TextUtils.isEmpty(detail.getComments())) {
						JSONObject data = new JSONObject(detail.getComments());
						bindComments(data);
					}
				}

			} catch (JSONException e) {
				// A malformed cache entry is only logged; the network load below still runs.
				e.printStackTrace();
			}

		}

		// Always refreshes from the server, even when the cache has already filled the list.
		loadComments();

		// The listener holds the allComments instance itself, so it sees every later refill made
		// by bindComments.
		CommentLongClickListener listener = new CommentLongClickListener(this, objectId, allComments);
		listener.setActionListener(new CommentActionHandler(this));
		commentList.setOnItemLongClickListener(listener);

	}

	/**
	 * Builds a comment request for objectId and objectType, wraps it with CommentsResponseHandler
	 * in a PelvaraHttpResponseHandler tied to this activity, and runs it. Called from onCreate,
	 * and from onActivityResult for request 1000 with RESULT_OK; final, so subclasses cannot
	 * change it.
	 */
	protected final void loadComments() {
		GetCommentsApi api = new GetCommentsApi(objectId, objectType);
		new PelvaraHttpResponseHandler(WorkDetailActivity.this, api, new CommentsResponseHandler(this));
		PelvaraRestClient.execute(api);
	}

	@Override
	public void onClick(View view) {
		// Only back, like, more, expand and collapse act here. Clicks on the input, the action
		// text, the comment label and the right button, also registered with this listener, fall
		// to default and do nothing.
		switch (view.getId()) {
		case R.id.btn_left_back:
			Intent intent = new Intent();
			// Sends result code 21 with an empty intent before finishing.
			setResult(21, intent);
			finish();
			break;
		case R.id.btn_like:
			// The loading dialog appears before the like request for this item is sent.
			showLoading(getResources().getString(R.string.loading));
			LikeApi api = new LikeApi(objectId, objectType);
			new PelvaraHttpResponseHandler(WorkDetailActivity.this, api, new LikeResponseHandler(this));

			PelvaraRestClient.execute(api);
			break;
		case R.id.btn_more:
			new MoreActionDialog(WorkDetailActivity.this, new MoreActionHandler(this)).show();
			break;
		case R.id.btn_expand:
			// Expand and collapse swap the two panels, so exactly one of them is visible after
			// either click.
			expandedPanel.setVisibility(View.VISIBLE);
			normalPanel.setVisibility(View.GONE);
			break;
		case R.id.btn_collapse:
			expandedPanel.setVisibility(View.GONE);
			normalPanel.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Maps the numeric objectType to the type string given to DeleteActityApi: 101 reports, 104
	 * announcements, 105 posts, 106 outdoor. Any other number leaves type null, so no request is
	 * sent and a failure toast shows instead. A non-numeric or null objectType makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	public final void deleteActivity() {
		String type = null;
		if (Integer.parseInt(this.objectType) == 101) {
			type = "reports";
		} else if (Integer.parseInt(this.objectType) == 104) {
			type = "announcements";
		} else if (Integer.parseInt(this.objectType) == 105) {
			type = "posts";
		} else if (Integer.parseInt(this.objectType) == 106) {
			type = "outdoor";
		}

		if (!TextUtils.isEmpty(type)) {
			showDefaultLoading();
			DeleteActityApi api = new DeleteActityApi(type, objectId);
			new PelvaraHttpResponseHandler(WorkDetailActivity.this, api, new DeleteActivityResponseHandler(this));

			PelvaraRestClient.execute(api);
		} else {
			Toast.makeText(WorkDetailActivity.this, R.string.delete_activity_failed, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Deletes the cached detail row using objectId and the objectType field. List rows are deleted
	 * only when the argument is 104 or 105. It then sets
	 * ActivitiesListFragment.REQUEST_CODE_COMPOSE as the result and finishes the screen.
	 */
	protected final void deleteLocalActivity(String objectType) {

		ActivitiesDetailModel detailModel = ActivitiesDetailModel.getInstance(this);
		detailModel.deleteActivitiesByIdAndType(objectId, this.objectType);

		if (Integer.parseInt(objectType) == 104 || Integer.parseInt(objectType) == 105) {
			ActivitiesListModel model = new ActivitiesListModel(this,
					PelvaraOAApplication.getInstance(WorkDetailActivity.this).getDatabase(),
					PelvaraOAApplication.getDaoMaster(WorkDetailActivity.this));

			// Placeholders keep objectId and objectType as bound arguments rather than text joined
			// into the SQL.
			String selection = "activityId = ? AND objectType = ?";
			String[] selectionArgs = { objectId, this.objectType };

			model.delete(selection, selectionArgs);
		}

		setResult(ActivitiesListFragment.REQUEST_CODE_COMPOSE);
		finish();

	}

	/**
	 * Does nothing unless the JSON has a top-level "data" key; Gson then maps the whole object to
	 * CommentListData. The three lists are cleared and the unread bar hidden first, so binding the
	 * cache and then the network response never doubles the rows. A null or empty commentList
	 * shows the empty layout and gives the adapter null.
	 */
	protected final void bindComments(JSONObject data) {

		if (data.has("data")) {
			GetCommentsApi.CommentListData commentListData = gson14.fromJson(data.toString(),
					GetCommentsApi.CommentListData.class);

			allComments.clear();
			unreadComments.clear();
			visibleComments.clear();
			unreadCommentsBar.setVisibility(View.GONE);

			if (commentListData != null && commentListData.commentList != null
					&& commentListData.commentList.size() > 0) {
				emptyCommentsLayout.setVisibility(View.GONE);
				List<Comment> comments = commentListData.commentList;
				List<String> userIds = new ArrayList<String>();

				// Collects the validAt ids that no local source resolves, without duplicates, so
				// one batch request can fetch them all.
				for (int i = 0; i < comments.size(); i++) {
					Comment comment = comments.get(i);
					if (comment.validAt != null && comment.validAt.size() > 0) {
						List<String> validAtIds = filterUnknownUsers(comment.validAt);
						addAllNotContained(userIds, validAtIds);
					}
				}
				if (userIds.size() > 0) {
					if (userIds.size() != 0) {

						// A single BatchGetBasicInfoListApi call covers the unresolved ids from
						// all comments.
						BatchGetBasicInfoListApi getBasicInfoApi = new BatchGetBasicInfoListApi(userIds);
						new PelvaraHttpResponseHandler(WorkDetailActivity.this, getBasicInfoApi,
								new BasicInfoResponseHandler(this));
						PelvaraRestClient.execute(getBasicInfoApi);
					}
				}

				int visibleSize = 3;

				allComments.addAll(commentListData.commentList);

				for (int i = 0; i < allComments.size(); i++) {
					if ("1".equals(allComments.get(i).unread)) {
						unreadComments.add(allComments.get(i));
					}
				}
				// With 3 or fewer comments, all of them show. Otherwise, if more than 2 are
				// unread, exactly the unread ones show; if not, the last 3 show. Example: 5
				// comments with 1 unread shows comments 3 to 5; 5 comments with 3 unread shows
				// those 3.
				if (allComments.size() <= 3) {
					visibleComments.addAll(allComments);
				} else {
					if (unreadComments.size() > 2) {
						visibleComments.addAll(unreadComments);
					} else {
						for (int i = allComments.size() - visibleSize; i < allComments.size(); i++) {
							visibleComments.add(allComments.get(i));
						}
					}
				}

				// Number of comments left out. Example: 5 comments with the last 3 shown gives 2,
				// and the bar displays that count. With 4 comments that are all unread it gives 0,
				// and the bar stays hidden.
				int stashCount = allComments.size() - visibleComments.size();

				if (stashCount > 0) {
					unreadCommentsBar.setVisibility(View.VISIBLE);
					unreadCountText.setText(String.format(getString(R.string.unread_comments), String.valueOf(stashCount)));
					// The listener keeps the count as it was for this binding.
					unreadCommentsBar.setOnClickListener(new ShowAllCommentsClickListener(this, stashCount));
				}

				commentAdapter.setChatList(visibleComments);
				commentAdapter.notifyDataSetChanged();
			} else {
				emptyCommentsLayout.setVisibility(View.VISIBLE);

				commentAdapter.setChatList(null);
				commentAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * True when any liker's createdById equals the current user's id, compared with equals on each
	 * liker's createdById; a null list gives false.
	 */
	protected final boolean isLikedByCurrentUser() {

		if (likers != null) {
			for (BasicDetailModel$Liker user : likers) {
				if (user.createdById.equals(YXUser.currentUser(this).getId())) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Request 1000 with RESULT_OK reloads the comments. Request 1 with result 101 only
		// refreshes the attachment view and the adapter, and only while the attachment view is
		// visible and has children.
		if (resultCode == RESULT_OK && requestCode == 1000) {
			loadComments();

		} else if (requestCode == 1) {
			if (resultCode == 101) {
				if (attachmentView.getVisibility() == View.VISIBLE && attachmentView.getChildCount() > 0) {
					attachmentView.notifyDateChanged();
					commentAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	// Height of the status bar (top of the visible window frame)
	final int getStatusBarHeight() {
		Rect rect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		return rect.top;
	}

	// Keeps only ids that are neither a known user, organization, chat group nor date entry
	private List<String> filterUnknownUsers(List<String> ids) {
		// Each id goes through up to four lookups and stops at the first hit, since &&
		// short-circuits; the input's order and any duplicates are kept.
		List<String> unknownIds = new ArrayList<String>();
		for (int i = 0; i < ids.size(); i++) {
			if (UserModel.getInstance(this).queryUserByUserId(ids.get(i)) == null && OrganizationModel.getInstance(this).queryOrganization(ids.get(i)) == null && ChatDataManager.getInstance().findById(ids.get(i)) == null && ScreenTextUtils.resolveId(this, ids.get(i)) == null) {
				unknownIds.add(ids.get(i));
			}
		}
		return unknownIds;
	}

	/**
	 * Appends the src items that dest lacks, in src order. Because dest grows during the loop, a
	 * repeat within src is added once. Example: dest [a] with src [b, a, b] becomes [a, b].
	 */
	private static void addAllNotContained(List<String> dest, List<String> src) {
		for (int i = 0; i < src.size(); i++) {
			if (!dest.contains(src.get(i))) {
				dest.add(src.get(i));
			}
		}
	}

	// Visibility of the like count for the given on-screen top position while scrolling
	static int getLikeCountVisibility(WorkDetailActivity activity, int top) {
		int visibility = View.GONE;
		// Position test: the given top lies below the screen height minus the input height, or
		// attachmentView's bottom (top plus its height) lies above the footer height plus the
		// status bar.
		if (top > AppEnvironment.screenHeight - activity.commentInput.getHeight()
				|| activity.attachmentView.getHeight() + top < activity.contentFooter.getHeight() + activity.getStatusBarHeight()) {
			String count = activity.likesCountText.getText().toString().trim();
			// Only digit-only text above zero counts, so "0", an empty label or "1k" keep the
			// count GONE, while "12" makes it VISIBLE when the position test holds.
			if (!count.equals("") && count.matches("^\\d+$") && Integer.parseInt(count) > 0) {
				visibility = View.VISIBLE;
			}
		}
		return visibility;
	}

	// Returns the view's top on screen; the first call also records the input offset
	static int getScreenTop(WorkDetailActivity activity, View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// Measured only while inputOffset is 0. Example: footer 120, status bar 50 and a view at y
		// 400 give -230. A result of exactly 0 leaves it unmeasured, so the next call measures
		// again.
		if (activity.inputOffset == 0) {
			activity.inputOffset = activity.contentFooter.getHeight() + activity.getStatusBarHeight() - location[1];
		}
		return location[1];
	}

	static void setLikeCountVisibility(WorkDetailActivity activity, int visibility) {
		// The null check lets this run before onCreate has bound the view.
		if (activity.likesCountText != null) {
			activity.likesCountText.setVisibility(visibility);
		}
	}
}
