/*
 * Shows a pull-to-refresh list of activity entries and binds each entry's JSON "object" payload
 * into a list row. loadData reads locally stored rows of objectType "104", 25 per page, or sends a
 * refresh query that asks for "announcements". Responses arrive through onResponse or onEvent and
 * go to postResponse, which runs a task on the UI thread. Other onEvent handlers reload the first
 * page, or change one entry's like or comment data in place and redraw the list. createView must
 * run before loadData, because the adapter, the list and refreshView are created there.
 */
package com.pelvara.oa.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.NoticeActivity;
import com.pelvara.oa.R;
import com.pelvara.oa.UnReadCommentsFragmentActivity;
import com.pelvara.oa.chat.ChatDataManager;
import com.pelvara.oa.dao.Activities;
import com.pelvara.oa.dao.Organization;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.ActivitiesListModel;
import com.pelvara.oa.model.ActivitiesListModel$Response;
import com.pelvara.oa.model.ChatData;
import com.pelvara.oa.model.OrganizationModel;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.model.event.OnRefreshEventByPosition;
import com.pelvara.oa.provider.DataProvider;
import com.pelvara.oa.sdk.image.display.BitmapDisplayerImpl;
import com.pelvara.oa.sdk.image.display.DisplayAnim;
import com.pelvara.oa.sdk.image.display.DisplayShape;
import com.pelvara.oa.sdk.image.loader.DisplayImageOptions;
import com.pelvara.oa.sdk.image.loader.ImageLoader;
import com.pelvara.oa.sdk.model.ModelResponse;
import com.pelvara.oa.util.ScreenTextUtils;
import com.pelvara.oa.util.JsonUtils;
import com.pelvara.uicomp.widget.badge.BadgeView;
import com.pelvara.uicomp.widget.iconview.IconCompoundText;
import com.pelvara.uicomp.widget.refreshable.PullToRefreshBase.Mode;
import com.pelvara.uicomp.widget.refreshable.RefreshableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * pageSize, refreshMode, refreshView, queryHandler and query are not declared here, so they come
 * from PageListFragment; this class sets them and the superclass uses them.
 */
public class ActivitiesListFragment extends PageListFragment implements
		View.OnClickListener {

	/**
	 * cursorToActivities reads columns by index (1, 2 and 4 to 7), so reordering this array
	 * changes which column fills which field. Columns 0 and 3 are requested but never read.
	 */
	private final static String[] PROJECTION = {
			"_id",
			"activityId",
			"createdById",
			"createdBy",
			"createdAt",
			"objectType",
			"object",
			"CreateTime"
	};

	public static int REQUEST_CODE_DETAIL = 10001;
	/**
	 * REQUEST_CODE_COMPOSE and RESULT_CODE_REFRESH share the value 10002, so code that compares a
	 * request code against a result code cannot tell them apart.
	 */
	public static int REQUEST_CODE_COMPOSE = 10002;
	/**
	 * Result of a detail screen whose item changed (WorkDetailActivity answers REQUEST_CODE_COMPOSE
	 * after a delete), so lists reload their first page.
	 */
	public static int RESULT_CODE_REFRESH = 10002;
	protected IconCompoundText noticeIcon;
	private ListView listView;
	private BadgeView badgeView;
	List<Activities> activities;
	ActivityAdapter adapter2;
	private EditText searchInput;
	/**
	 * The receiver is built with a reference to this fragment when the field is initialised,
	 * before any view exists.
	 */
	protected BroadcastReceiver broadcastReceiver = new ActivitiesReceiver(this);

	/**
	 * Android recreates fragments through a public no-argument constructor, so this one must stay.
	 */
	public ActivitiesListFragment() {
	}

	// 把查询结果转换为动态列表，没有数据时返回 null
	static List<Activities> cursorToActivities(Cursor cursor) {
		// A null cursor skips the loop and falls through to the null return, the same as a cursor
		// with zero rows.
		if (cursor != null) {
			List<Activities> list = new ArrayList<Activities>();
			// Each row is reached with moveToPosition, so the cursor's starting position does not
			// matter. After three rows the list holds three entries and the cursor rests on the
			// last row. The cursor is left open.
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				Activities activity = new Activities();
				activity.setActivityId(cursor.getString(1));
				activity.setCreatedById(cursor.getString(2));
				activity.setCreatedAt(cursor.getString(4));
				activity.setObjectType(cursor.getString(5));
				activity.setObject(cursor.getString(6));
				activity.setCreateTime(cursor.getLong(7));
				list.add(activity);
			}
			if (list.size() > 0) {
				List<Activities> result = new ArrayList<Activities>();
				result.addAll(list);
				return result;
			}
		}
		return null;
	}

	/**
	 * The cast throws ClassCastException if any other ModelResponse subtype is passed in.
	 */
	public final void onResponse(ModelResponse response) {
		postResponse((ActivitiesListModel$Response) response);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// createView assigns refreshView, so it must run before refreshView is configured on the
		// lines below.
		View view = createView(inflater);
		refreshView.setLoadingDrawable(getResources().getDrawable(
				R.drawable.empty));
		refreshView.setOnRefreshListener(this);
		// The query handler is installed before the first loadData call, which is the last step
		// before the view is returned.
		queryHandler = new FileDeleteClickListener(this, getActivity()
				.getContentResolver());
		// The first load uses cleanCache=false, so it reads the locally stored "104" rows and
		// sends no refresh query.
		loadData(false, false);
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The first page is reloaded with the cache cleared for every request and result code,
		// including a cancelled result.
		loadData(true, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected final View createView(LayoutInflater inflater) {
		// These two values are set before the list view exists, because refreshView.setMode reads
		// refreshMode further down.
		pageSize = 25;
		refreshMode = Mode.BOTH;
		// 设置标题栏信息

		View view = inflater.inflate(R.layout.activity_main_content, null);
		view.findViewById(R.id.add_activity_btn).setOnClickListener(
				new FileItemClickListener(this));
		noticeIcon = (IconCompoundText) view
				.findViewById(R.id.center_view);
		searchInput = view.findViewById(R.id.search_input);
		noticeIcon.setText("公告中心");

		searchInput.setOnTouchListener(new CustomerDeleteClickListener(this));

		YXUser user = YXUser.currentUser(getActivity());
		// isEmpty runs first, so a null root value goes to the role check and equals is never
		// called on it. A root that is non-empty and not "false" always shows the notice button.
		if (TextUtils.isEmpty(user.getRoot()) || user.getRoot().equals("false")) {
			boolean isNoticeRole = false;
			// A null or empty roles array leaves isNoticeRole false, and the button keeps whatever
			// visibility the layout gives it.
			if (user.getRoles() != null && user.getRoles().length > 0) {
				String[] roles = user.getRoles();
				for (String str : roles) {
					if (str.equals("4")) {
						isNoticeRole = true;
						break;
					}
				}
			}
			if (isNoticeRole) {
				view.findViewById(R.id.right_header_btn_notice).setVisibility(
						View.VISIBLE);
				view.findViewById(R.id.right_header_btn_notice)
						.setOnClickListener(this);
			}
		} else {
			view.findViewById(R.id.right_header_btn_notice).setVisibility(
					View.VISIBLE);
			view.findViewById(R.id.right_header_btn_notice)
					.setOnClickListener(this);
		}

		refreshView = (RefreshableListView) view
				.findViewById(R.id.activities_list_view);

		refreshView.setMode(refreshMode);
		listView = ((RefreshableListView) refreshView).getRefreshableView();

		// The adapter holds this same list object. onEvent(OnRefreshEventByPosition) edits entries
		// of activities and then calls notifyDataSetChanged, and that works only because both
		// refer to the same list.
		activities = new ArrayList<Activities>();
		adapter2 = new ActivityAdapter(getActivity(), activities);

		listView.setAdapter(adapter2);
		listView.setOnItemClickListener(new CustomerItemClickListener(this));
		return view;
	}

	/**
	 * This is a linear scan that stops at the first entry whose "createdById" equals the current
	 * user's id. An empty array returns false. Each element is cast to JSONObject, so a non-object
	 * element throws ClassCastException.
	 */
	private boolean containsCurrentUser(JSONArray likeList)
			throws JSONException {
		boolean contains = false;
		for (int j = 0; j < likeList.length(); j++) {
			JSONObject userJson = (JSONObject) likeList.get(j);
			String creatorId = JsonUtils.getString(userJson, "createdById");
			if (YXUser.currentUser(getActivity()).getId().equals(creatorId)) {
				contains = true;
				break;
			}
		}
		return contains;
	}

	/*
	 * 接收返回结果
	 */
	private void postResponse(ActivitiesListModel$Response response) {
		// A response that arrives before createView has built the adapter is dropped rather than
		// queued.
		if (adapter2 != null) {
			getActivity().runOnUiThread(new LocalImageLoadTask(this, response));
		}
	}

	/**
	 * Binds Activities entries to R.layout.activity_list_item rows, using a ViewHolder kept in
	 * each row's tag. The list it displays is owned by the fragment.
	 */
	public class ActivityAdapter extends BaseAdapter {
		Context mContext;
		private final LayoutInflater mInflater;
		private final DisplayImageOptions mImageDisplayOptions;
		private List<Activities> mActivitiesList;

		public ActivityAdapter(Context context, List activitiesList) {
			mContext = context;
			mActivitiesList = activitiesList;
			mInflater = LayoutInflater.from(this.mContext);
			// The avatar displayer draws circles with no animation and rounds corners by 10
			// pixels. The default avatar covers both loading and empty URIs.
			BitmapDisplayerImpl bitmapDisplayerImpl = new BitmapDisplayerImpl(
					DisplayShape.CIRCLE, DisplayAnim.NONE, 400);
			bitmapDisplayerImpl.setRoundPixels(10);
			mImageDisplayOptions = new DisplayImageOptions.Builder()
					.displayer(bitmapDisplayerImpl)
					.showStubImage(R.drawable.default_avatar)
					.showImageForEmptyUri(R.drawable.default_avatar)
					.cacheInMemory().cacheOnDisc()
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}

		@Override
		public int getCount() {
			return mActivitiesList.size();
		}

		@Override
		public Object getItem(int position) {
			return mActivitiesList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the row's position, so ids are not stable across a reload that reorders
			// the list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.activity_list_item,
						null);
				// ViewHolder.create is expected to store itself as the view's tag, because
				// recycled views read it back through getTag.
				viewHolder = ViewHolder.create(convertView);
			} else
				viewHolder = (ViewHolder) convertView.getTag();
			// Recycled rows still hold the previous entry's text, images and visibility, so
			// everything is reset before the new entry is bound.
			clearHolder(viewHolder);
			viewHolder.position = position;
			Activities activity = mActivitiesList.get(position);
			viewHolder.objectType = activity.getObjectType();
			String activityId = activity.getActivityId();
			// A JSONException at any step stops the rest of the binding. The fields not yet
			// reached keep the defaults that clearHolder set.
			try {
				if (!TextUtils.isEmpty(activity.getCreatedAt()))
					viewHolder.createdAtView.setText(ScreenTextUtils
							.formatDate(activity.getCreatedAt()));
				User creator = UserModel.getInstance(mContext)
						.queryUserByUserId(activity.getCreatedById());
				if (creator != null) {
					viewHolder.creatorView.setText(creator.getFullname());
				}
				viewHolder.footerView.setVisibility(View.GONE);

				// With an empty payload, only the date and creator are filled, and the row keeps
				// the cleared defaults.
				if (!TextUtils.isEmpty(activity.getObject())) {
					JSONObject object = new JSONObject(activity.getObject());
					JSONArray attachmentsObj = JsonUtils.getJsonArray(object,
							"newAttachments");
					if (attachmentsObj.length() > 0)
						viewHolder.attachmentIconView.setVisibility(View.VISIBLE);
					else
						viewHolder.attachmentIconView.setVisibility(View.GONE);
					// getString throws JSONException when "id" or "scope" is missing, which ends
					// the binding of this row.
					String activityid = object.getString("id");
					viewHolder.activityId = activityid;

					String scope = object.getString("scope");
					// The scope text is stripped of quotes and brackets, then split on commas. For
					// example, ["u1","o2"] becomes u1,o2 and then the ids u1 and o2.
					scope = scope.replaceAll("\"", "");
					scope = scope.replaceAll("\\[", "");
					scope = scope.replaceAll("\\]", "");
					String[] data = scope.split(",");
					StringBuilder scopeBuilder = buildUserNames(data);
					viewHolder.scopeView.setText(scopeBuilder.toString());

					// Type "106" always shows a title, built from the newcustomer string and the
					// "customer" field, even when "title" is empty.
					if (TextUtils
							.isEmpty(JsonUtils.getString(object, "title"))
							&& !viewHolder.objectType.equals("106")) {
						viewHolder.titleView.setVisibility(View.GONE);
					} else {
						viewHolder.titleView.setVisibility(View.VISIBLE);
						if (viewHolder.objectType.equals("106")) {
							viewHolder.titleView.setText(String.format(
									getString(R.string.newcustomer),
									JsonUtils.getString(object, "customer")));
						} else {
							viewHolder.titleView.setText(JsonUtils.getString(
									object, "title"));
						}
					}
					if (TextUtils.isEmpty(JsonUtils.getString(object, "content"))) {
						viewHolder.contentView.setVisibility(View.GONE);
					} else {
						String content = JsonUtils
								.getString(object, "content").trim();
						viewHolder.contentView.setText(content);
					}
					// When the count is "0", the "赞" placeholder that clearHolder set stays in
					// place. The comment count below follows the same rule with "评论".
					if (!JsonUtils.getString(object, "likeCount").equals("0"))
						viewHolder.likeCountView.setText(JsonUtils.getString(
								object, "likeCount"));
					// The icon is reset to the plain drawable first, because a recycled row may
					// still show the blue one.
					viewHolder.likeIconView
							.setImageResource(R.drawable.like_background);
					JSONArray likeList = JsonUtils.getJsonArray(object,
							"likeList");
					if (containsCurrentUser(likeList)) {
						viewHolder.likeIconView
								.setImageResource(R.drawable.like_background_blue);
					}
					// New listeners are attached on every bind, so each one captures this row's
					// holder, JSON and entry rather than those of a recycled row.
					viewHolder.likeButton
							.setOnClickListener(new LikeClickListener(this,
									viewHolder, likeList, object, activity));
					String commentCount = JsonUtils.getString(object,
							"commentCount");
					if (!commentCount.equals("0"))
						viewHolder.commentCountView.setText(JsonUtils
								.getString(object, "commentCount"));
					viewHolder.commentButton
							.setOnClickListener(new CommentClickListener(this,
									viewHolder, commentCount, activity));
					// 图片
					if (!object.isNull("attachments")) {
						JSONArray attachments = object
								.getJSONArray("attachments");
						int count = attachments.length();
						// A present but empty "attachments" array leaves the container hidden by
						// clearHolder. For example, a count of 7 shows photo1 to photo7 and also
						// shows the "more" view.
						if (count > 0) {
							viewHolder.attachmentsContainer
									.setVisibility(View.VISIBLE);
							viewHolder.attachmentsContainer
									.setOnClickListener(new AttachmentsClickListener(
											this, attachments));
							if (count > 5) {
								viewHolder.moreAttachmentsView
										.setVisibility(View.VISIBLE);
								viewHolder.moreAttachmentsView
										.setOnClickListener(new ImageAddListener(
												this, attachments));
							}
							setPicture(viewHolder, attachments);
						}
					} else {
						viewHolder.attachmentsContainer
								.setVisibility(View.GONE);
						viewHolder.moreAttachmentsView.setVisibility(View.GONE);
					}
					// 位置
					if (!object.isNull("coordinate")) {
						try {
							String coordinateStr = object
									.getString("coordinate");
							// Double quotes are swapped for single quotes before parsing. If
							// parsing fails, coordinates are left unset, but the location
							// container is still shown.
							coordinateStr = coordinateStr.replaceAll("\"", "'");
							JSONArray coordinates = new JSONArray(coordinateStr);
							viewHolder.coordinates = coordinates;
						} catch (JSONException e) {
							e.printStackTrace();
						}
						viewHolder.locationContainer.setVisibility(View.VISIBLE);
						if (!object.isNull("poi"))
							viewHolder.poiView.setText(object.getString("poi"));
						if (!object.isNull("place"))
							viewHolder.placeView.setText(object
									.getString("place"));
						viewHolder.locationContainer
								.setOnClickListener(new LocationClickListener(this,
										viewHolder));
					} else {
						viewHolder.locationContainer.setVisibility(View.GONE);

					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

		/**
		 * Each id is tried first as a user, then as an organization or the current user's own
		 * organization, and last as chat data. The current user's organization is written as "全公司"
		 * even when the organization lookup returns null. Ids that match none of these are
		 * skipped. The names found are joined with "、".
		 */
		private StringBuilder buildUserNames(String[] data) {
			List<String> names = new ArrayList<String>();
			for (int i = 0; i < data.length; i++) {
				User user = UserModel.getInstance(getActivity())
						.queryUserByUserId(data[i]);
				if (user != null) {
					names.add(user.getFullname());
				} else {
					Organization org = OrganizationModel
							.getInstance(getActivity()).queryOrganization(
									data[i]);
					if (org != null
							|| data[i].equals(YXUser.currentUser(
									getActivity()).getOrganizationId())) {
						if (data[i]
								.equals(YXUser
										.currentUser(getActivity())
										.getOrganizationId())) {
							names.add("全公司");
						} else
							names.add(org.getFullname());
					} else {
						ChatData chatData = ChatDataManager.getInstance().getChatData(
								data[i]);
						if(chatData != null){
							//查不到人员名称
							names.add(chatData.fullname);
						}
					}
				}
			}
			// If no id resolves, the result is an empty builder.
			return new StringBuilder(TextUtils.join("、", names));
		}

		/**
		 * Every view that getView may change is reset here, including title and content visibility
		 * going back to VISIBLE, because getView only hides them in some branches.
		 */
		private void clearHolder(ViewHolder holder) {
			holder.headerView.setText(null);
			holder.creatorView.setText(null);
			holder.creatorView.setText(null);
			holder.createdAtView.setText(null);

			holder.subtitleView.setText(null);

			holder.titleView.setText(null);
			holder.titleView.setVisibility(View.VISIBLE);
			holder.contentView.setText(null);
			holder.contentView.setVisibility(View.VISIBLE);

			holder.likeCountView.setText("赞");
			holder.commentCountView.setText("评论");
			holder.poiView.setText(null);
			holder.placeView.setText(null);

			holder.attachmentsContainer.setVisibility(View.GONE);
			holder.moreAttachmentsView.setVisibility(View.GONE);
			holder.locationContainer.setVisibility(View.GONE);

			holder.photo1.setImageDrawable(null);
			holder.photo2.setImageDrawable(null);
			holder.photo3.setImageDrawable(null);
			holder.photo4.setImageDrawable(null);
			holder.photo5.setImageDrawable(null);
			holder.photo6.setImageDrawable(null);
			holder.photo7.setImageDrawable(null);
			holder.photo8.setImageDrawable(null);
			holder.photo9.setImageDrawable(null);

			holder.photo1.setVisibility(View.GONE);
			holder.photo2.setVisibility(View.GONE);
			holder.photo3.setVisibility(View.GONE);
			holder.photo4.setVisibility(View.GONE);
			holder.photo5.setVisibility(View.GONE);
			holder.photo6.setVisibility(View.GONE);
			holder.photo7.setVisibility(View.GONE);
			holder.photo8.setVisibility(View.GONE);
			holder.photo9.setVisibility(View.GONE);
		}

		/**
		 * The display options are built again on every call. The stub image covers loading and
		 * empty URIs.
		 */
		private void setPicture(ViewHolder viewHolder, JSONArray attachments) {
			try {

				BitmapDisplayerImpl bitmapDisplayerImpl = new BitmapDisplayerImpl(
						DisplayShape.DEFAULT, DisplayAnim.NONE);
				DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
						.displayer(bitmapDisplayerImpl)
						.showStubImage(R.drawable.image_stub)
						.showImageForEmptyUri(R.drawable.image_stub)
						.cacheInMemory().cacheOnDisc()
						.bitmapConfig(Bitmap.Config.RGB_565).build();

				// Only indexes 0 to 8 fill photo1 to photo9, and later attachments fall to the
				// default branch and are not shown. Each URL gets "/small" appended before
				// loading.
				for (int i = 0; i < attachments.length(); i++) {
					switch (i) {
					case 0: {
						ImageLoader.getInstance().displayImage(
								attachments.getString(i) + "/small",
								viewHolder.photo1, displayImageOptions);
						viewHolder.photo1.setVisibility(View.VISIBLE);
						// Each slot gets its own listener class, and all of them receive the full
						// attachments array rather than a single entry.
						viewHolder.photo1.setOnClickListener(new ImageClickListener1(this, attachments));
						break;
					}
					case 1: {
						ImageLoader.getInstance().displayImage(
								attachments.getString(i) + "/small",
								viewHolder.photo2, displayImageOptions);
						viewHolder.photo2.setVisibility(View.VISIBLE);
						viewHolder.photo2.setOnClickListener(new ImageClickListener2(this, attachments));
						break;
					}
					case 2: {
						ImageLoader.getInstance().displayImage(
								attachments.getString(i) + "/small",
								viewHolder.photo3, displayImageOptions);
						viewHolder.photo3.setVisibility(View.VISIBLE);
						viewHolder.photo3.setOnClickListener(new ImageClickListener3(this, attachments));
						break;
					}
					case 3: {
						ImageLoader.getInstance().displayImage(
								attachments.getString(i) + "/small",
								viewHolder.photo4, displayImageOptions);
						viewHolder.photo4.setVisibility(View.VISIBLE);
						viewHolder.photo4.setOnClickListener(new ImageClickListener4(this, attachments));
						break;
					}
					case 4: {
						ImageLoader.getInstance().displayImage(
								attachments.getString(i) + "/small",
								viewHolder.photo5, displayImageOptions);
						viewHolder.photo5.setVisibility(View.VISIBLE);
						viewHolder.photo5.setOnClickListener(new ImageItemLongClickListener(this, attachments));
						break;
					}
					case 5: {
						ImageLoader.getInstance().displayImage(
								attachments.getString(i) + "/small",
								viewHolder.photo6, displayImageOptions);
						viewHolder.photo6.setVisibility(View.VISIBLE);
						viewHolder.photo6.setOnClickListener(new AddImageClickListener(this, attachments));
						break;
					}
					case 6: {
						ImageLoader.getInstance().displayImage(
								attachments.getString(i) + "/small",
								viewHolder.photo7, displayImageOptions);
						viewHolder.photo7.setVisibility(View.VISIBLE);
						viewHolder.photo7.setOnClickListener(new CustomerListener(this, attachments));
						break;
					}
					case 7: {
						ImageLoader.getInstance().displayImage(
								attachments.getString(i) + "/small",
								viewHolder.photo8, displayImageOptions);
						viewHolder.photo8.setVisibility(View.VISIBLE);
						viewHolder.photo8.setOnClickListener(new DeleteCustomerListener(this, attachments));
						break;
					}
					case 8: {
						ImageLoader.getInstance().displayImage(
								attachments.getString(i) + "/small",
								viewHolder.photo9, displayImageOptions);
						viewHolder.photo9.setVisibility(View.VISIBLE);
						viewHolder.photo9.setOnClickListener(new DeleteListener(this, attachments));
						break;
					}

					default:
						break;
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Returns an empty list for an empty array, and null if reading any element throws.
		 */
		public ArrayList getJsonToStringArray(JSONArray array) {
			ArrayList mArray = null;
			try {
				mArray = new ArrayList();
				int count = array.length();
				for (int i = 0; i < count; i++)
					mArray.add(array.getString(i));
			} catch (JSONException e) {
				e.printStackTrace();
				mArray = null;
			}
			return mArray;
		}
	}

	@Override
	protected final void loadData(boolean cleanCache, boolean loadMore) {
		// The superclass runs first, before offset is read from the adapter.
		super.loadData(cleanCache, loadMore);

		int offset = 0;
		if (loadMore)
			offset = adapter2.getCount();
		// The refresh path passes offset, the "announcements" uri and pageSize as selection
		// arguments, with no projection or sort order. It returns early so that the local query
		// below is not also issued.
		if (cleanCache) {
			StringBuffer sb = new StringBuffer();
			sb.append("offset =? AND uri =? AND limit =?");
			String[] args = new String[] { Integer.toString(offset),
					"announcements", Integer.toString(pageSize) };
			query(cleanCache, loadMore,
					DataProvider.getUri(ActivitiesListModel.class, loadMore),
					null, sb.toString(), args, null);
			return;
		}
		StringBuffer where = new StringBuffer();
		where.append("objectType =? ");
		String[] args = new String[] { "104" };
		StringBuffer orderBy = new StringBuffer();
		// The paging is appended to the sort order. With pageSize 25 and offset 50, the result is
		// "_id ASC LIMIT 25 OFFSET 50".
		orderBy.append("_id").append(" ASC");
		orderBy.append(" LIMIT ").append(Integer.toString(pageSize))
				.append(" OFFSET ").append(offset);
		query(cleanCache, loadMore, DataProvider.getUri(
				ActivitiesListModel.class, loadMore), PROJECTION,
				where.toString(), args, orderBy.toString());
	}

	public void onEvent(ActivitiesListModel$Response response) {
		postResponse(response);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_header_btn_notice:
			Intent pubIntent = new Intent(getActivity(), NoticeActivity.class);
			getActivity().startActivity(pubIntent);
			getActivity().overridePendingTransition(R.anim.new_in_right,
					R.anim.new_out_left);
			break;
		// Besides opening the unread-comments screen, this hides the badge and clears the
		// application's unreadCommentInfo.
		case R.id.emailBadge: {
			badgeView.hide();
			PelvaraOAApplication.getInstance().unreadCommentInfo="";
			Intent intent = new Intent(getActivity(),
					UnReadCommentsFragmentActivity.class);
			getActivity().startActivity(intent);
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Reloads the first page with the cache cleared, the same as onActivityResult.
	 */
	public void onEvent(RefreshEvent event) {
		loadData(true, false);
	}

	/******************** 事件 ***********************/
	public void onEvent(OnRefreshEventByPosition event) {
		// The event's position indexes the shared activities list, which is the same list the
		// adapter shows.
		Activities itemActivity = activities.get(event.getPosition());
		if (event.getFlag() == 0) {
			// 刷新评论数量
			try {
				JSONObject object = new JSONObject(itemActivity.getObject());
				// A count of "3" becomes "4", and "0" becomes "1". The new value is stored as a
				// string.
				if (!JsonUtils.getString(object, "commentCount").equals("0"))
					object.put("commentCount", String.valueOf(Integer
							.parseInt(JsonUtils
									.getString(object, "commentCount")) + 1));
				else
					object.put("commentCount", "1");
				itemActivity.setObject(object.toString());
				adapter2.notifyDataSetChanged();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// 刷新点赞人数
			try {
				JSONObject object = new JSONObject(itemActivity.getObject());
				JSONArray likeList = JsonUtils.getJsonArray(object, "likeList");
				// Whether the current user has liked the entry is decided from the stored
				// likeList, not from likeCount.
				boolean contains = containsCurrentUser(likeList);
				if (contains) {
					// Unlike: a likeCount of 2 becomes 1, and "0" stays "0". The list is then
					// rebuilt without every entry whose createdById is the current user.
					if (!event.isLiked()) {
						if (!JsonUtils.getString(object, "likeCount").equals(
								"0"))
							object.put("likeCount", Integer
									.parseInt(JsonUtils.getString(object,
											"likeCount")) - 1);
						else
							object.put("likeCount", "0");
						JSONArray newlikeList = new JSONArray();
						for (int j = 0; j < likeList.length(); j++) {
							JSONObject userJson = likeList.getJSONObject(j);
							String creatorId = JsonUtils.getString(userJson,
									"createdById");
							if (YXUser.currentUser(getActivity()).getId()
									.equals(creatorId)) {
								continue;
							}
							newlikeList.put(userJson);
						}
						object.put("likeList", newlikeList);
					}
				} else {
					// Like: the count rises by one, or "0" becomes "1", and an object holding only
					// the current user's createdById is appended to likeList.
					if (event.isLiked()) {
						if (!JsonUtils.getString(object, "likeCount").equals(
								"0"))
							object.put("likeCount", Integer
									.parseInt(JsonUtils.getString(object,
											"likeCount")) + 1);
						else
							object.put("likeCount", "1");
						JSONObject newUser = new JSONObject();
						newUser.put("createdById", YXUser.currentUser(
								getActivity()).getId());
						likeList.put(newUser);
						object.put("likeList", likeList);
					}
				}
				// The payload is written back and the list redrawn even when neither branch
				// changed anything, such as a like event for a user already in likeList.
				itemActivity.setObject(object.toString());
				adapter2.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
}
