/*
 * Feeds a list view with one of two data sets at a time: a list of comments, or a single row
 * holding the liker list. setChatList and setLikers each clear mDataList and drop the other
 * source. getItemViewType sorts each entry into one of three row kinds, and getView inflates the
 * matching layout once, keeps its views in a ViewHolder tagged on the row, then binds the current
 * item. Comment rows look up the author and reply target through UserModel, turn attachments into
 * file items that record whether a local copy exists, and highlight the reply name and @mentions.
 */
package com.pelvara.oa.views.customlistview;

import com.pelvara.oa.model.BasicDetailModel$AttachmentNew;

import com.pelvara.oa.model.BasicDetailModel$Liker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.adapter.LikerAdapter;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.BasicDetailModel;
import com.pelvara.oa.model.Comment;
import com.pelvara.oa.model.GlobalModel;
import com.pelvara.oa.model.MyFileModel;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.sdk.image.display.BitmapDisplayerImpl;
import com.pelvara.oa.sdk.image.display.DisplayAnim;
import com.pelvara.oa.sdk.image.display.DisplayShape;
import com.pelvara.oa.sdk.image.loader.DisplayImageOptions;
import com.pelvara.oa.sdk.image.loader.ImageLoader;
import com.pelvara.oa.util.ScreenTextUtils;
import com.pelvara.oa.views.CustomeDetailAttachmentView;
import com.pelvara.uicomp.listviewfilter.PinnedHeaderAdapter;
import com.pelvara.uicomp.widget.AttachmentView.AttachmentView;
import com.pelvara.uicomp.widget.DeleteableListView.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HeaderAdapter extends BaseAdapter implements AbsListView.OnScrollListener,
		PinnedHeaderAdapter {
	/**
	 * View type ids returned by getItemViewType. They must stay within 0 to getViewTypeCount()-1,
	 * because the list view keeps one recycle pool per id.
	 */
	public static final int TYPE_COMMETN = 0;
	public static final int TYPE_LIKE = 1;
	public static final int TYPE_SYSTEM_COMMENT = 2;

	/**
	 * Matched against Comment.systemCommentType in getView to pick the icon shown on a system row.
	 */
	public static final String TASK_STATUS_COMPLETE = "2";
	public static final String TASK_STATUS_RESTART = "0";
	public static final String TASK_STATUS_CHANGE_COMMENT = "1";

	protected LayoutInflater layoutInflater;
	protected DisplayImageOptions mImageDisplayOptions;
	CommentClickListener mCommentClickListener;
	private List<BasicDetailModel$Liker> mLikers;
	Activity mContext;
	private List<Comment> chatList;
	private List<Object> mDataList;//可用组装为单一类型，区分type即可
	private String reportId;
	/**
	 * Set by getView: false when a new row is inflated, true when a recycled row is reused.
	 */
	private boolean isReuse = false;

	public List<Object> getDataList() {
		return mDataList;
	}

	/**
	 * Replaces only the list reference and leaves chatList and mLikers as they were, while comment
	 * rows in getView still read chatList by position.
	 */
	public void setDataList(List<Object> dataList) {
		mDataList = dataList;
	}

	public HeaderAdapter(Activity context) {
		init(context);
	}

	private void init(Activity context) {
		mContext = context;
		layoutInflater = (LayoutInflater) mContext
				.getSystemService("layout_inflater");
		// Avatar options: a circular displayer with 10 px rounding, default_img while loading and
		// for empty URIs, memory and disk caching, and RGB_565 decoding.
		BitmapDisplayerImpl bitmapDisplayer = new BitmapDisplayerImpl(
				DisplayShape.CIRCLE, DisplayAnim.NONE, 400);
		bitmapDisplayer.setRoundPixels(10);
		mImageDisplayOptions = new DisplayImageOptions.Builder()
				.displayer(bitmapDisplayer).showStubImage(R.drawable.default_img)
				.showImageForEmptyUri(R.drawable.default_img).cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		mDataList = new ArrayList<Object>();
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	public List<Comment> getChatList() {
		return chatList;
	}

	/**
	 * Comment mode: mDataList gets the same elements in the same order, so position i names one
	 * comment in both lists, which getView relies on. A null list leaves the adapter empty.
	 */
	public void setChatList(List<Comment> chatList) {
		this.chatList = chatList;
		this.mLikers = null;
		mDataList.clear();
		if (chatList != null) {
			mDataList.addAll(chatList);
		}
	}

	public List<BasicDetailModel$Liker> getLikers() {
		return mLikers;
	}

	/**
	 * Like mode: mDataList holds exactly one element, the liker list itself, so the list shows a
	 * single grid row.
	 */
	public void setLikers(List<BasicDetailModel$Liker> mLikers) {
		this.mLikers = mLikers;
		this.chatList = null;
		mDataList.clear();
		mDataList.add(this.mLikers);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int i) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}


	@Override
	public int getCount() {
		// Returns 0 while mDataList is null.
		return mDataList!=null ? mDataList.size():0;
	}

    @Override
    public Object getItem(int i) {
        return mDataList.get(i);
    }

    @Override
	public long getItemId(int i) {
		return i;
	}

	/**
	 * A non-null entry that is not a Comment, i.e. the liker list, gives TYPE_LIKE. A Comment
	 * whose isSystemComment is "1" gives TYPE_SYSTEM_COMMENT. Any other value, including "0", "2",
	 * empty or null, gives TYPE_COMMETN, and so does a null entry.
	 */
	@Override
	public int getItemViewType(int position) {
		Object viewItem = mDataList.get(position);
		if (viewItem!=null){
			if (!(viewItem instanceof Comment)){
				return TYPE_LIKE;
			}else {
				if (!TextUtils.isEmpty(((Comment) viewItem).isSystemComment) && ((Comment) viewItem).isSystemComment.equals("0")) {
					return TYPE_COMMETN;
				} else if (!TextUtils.isEmpty(((Comment) viewItem).isSystemComment) && ((Comment) viewItem).isSystemComment.equals("1")) {
					return TYPE_SYSTEM_COMMENT;
				} else {
					return TYPE_COMMETN;
				}
			}
		}else
			return TYPE_COMMETN;
	}

	@Override
	public int getViewTypeCount() {
		// One for each TYPE_ constant.
		return 3;
	}

	public void setOnCommentClickListener(CommentClickListener listener){
		mCommentClickListener=listener;
	}
	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		final int pos = i;
		int type = getItemViewType(i);
		ViewHolder viewHolder;
		// Only the holder fields of the inflated layout get filled. This works because the list
		// view hands back only rows first made for the same view type.
		if (view == null) {
			viewHolder = new ViewHolder(this);
			isReuse = false;
			if (type == TYPE_COMMETN) {
				view = layoutInflater.inflate(R.layout.task_chat_list_item_new, viewgroup, false);
				viewHolder.avatarImageView = (ImageView) view.findViewById(R.id.headicon_imgview);
				viewHolder.followMarkImageView = (ImageView) view.findViewById(R.id.follow_mark_imgview);
				viewHolder.locationImageView = (ImageView) view.findViewById(R.id.location_img);
				viewHolder.nameTextView = (TextView) view.findViewById(R.id.name_textview);
				viewHolder.timeTextView = (TextView) view.findViewById(R.id.time_textview);
				viewHolder.contentTextView = (TextView) view.findViewById(R.id.task_reply_content_textview);
				viewHolder.detailView = view.findViewById(R.id.task_chat_detail);
				viewHolder.attachmentView = (AttachmentView) view.findViewById(R.id.file_container);
				viewHolder.atUserLayout = view.findViewById(R.id.include_at_user_name);
				viewHolder.atUserTextView = (TextView) view.findViewById(R.id.include_at_user_name_content);
			} else if (type == TYPE_LIKE) {
				view = layoutInflater.inflate(R.layout.ask_like_layout, viewgroup, false);
				viewHolder.likeGridView = (GridView) view.findViewById(R.id.like_gridView);
			} else if (type == TYPE_SYSTEM_COMMENT) {
				view = layoutInflater.inflate(R.layout.system_chat_list_item_layout, viewgroup, false);
				viewHolder.systemIconImageView = (ImageView) view.findViewById(R.id.circle_image);
				viewHolder.systemNameTextView = (TextView) view.findViewById(R.id.system_name_textview);
				viewHolder.systemContentTextView = (TextView) view.findViewById(R.id.system_reply_content_textview);
				viewHolder.systemTimeTextView = (TextView) view.findViewById(R.id.system_time_textview);
			}
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
			isReuse = true;
		}
		if (type == TYPE_COMMETN) {
			// Read from chatList rather than mDataList; setChatList keeps the two at the same
			// positions.
			Comment comment = chatList.get(pos);

			ArrayList<FileItem> fileItems = new ArrayList<FileItem>();
			// The last FileItem flag is true only when the download manager finds a local file and
			// that path is a regular file.
			if (comment.newAttachments != null && comment.newAttachments.size() > 0) {
				for (MyFileModel newA : comment.newAttachments) {
					File file = GlobalModel.getInst().attachmentDownloadManager.findLocalFile(new BasicDetailModel$AttachmentNew(newA));
					boolean b = file != null && file.isFile();
					FileItem item = new FileItem(newA.getName(), newA.getLength(),
							CustomeDetailAttachmentView.getAttachmentIcon(newA.getName()),
							newA.getId(), newA.getUrl(), b);
					fileItems.add(item);
				}
			}

			// An unread value of "0" hides the follow mark; any other value shows it. A null value
			// throws here.
			viewHolder.followMarkImageView.setVisibility(comment.unread.equals("0") ? View.GONE : View.VISIBLE);

			User user = null;
			// If the author is not found, the name is cleared and the default avatar set, so a
			// reused row drops the previous author. If createdById is null, only the name is
			// cleared.
			if (comment.createdById != null) {
				user = UserModel.getInstance(mContext).queryUserByUserId(comment.createdById);
				if (user!=null){
					// The small variant is the avatar URL with "/small" appended, e.g. "a/b"
					// becomes "a/b/small".
					String uri = comment.createdById != null ? user.getAvatar() + "/small" : "";
					ImageLoader.getInstance().displayImage(uri, viewHolder.avatarImageView, mImageDisplayOptions);
					viewHolder.nameTextView.setText(user.getFullname());
				}else {
					viewHolder.nameTextView.setText("");
					viewHolder.avatarImageView.setImageResource(R.drawable.default_img);
				}
			} else {
				viewHolder.nameTextView.setText("");
			}


			viewHolder.timeTextView.setText(ScreenTextUtils.formatDateTime(comment.createdAt));

			User replyToUser = null;
			if (comment.replyToId != null) {
				replyToUser = UserModel.getInstance(mContext).queryUserByUserId(comment.replyToId);
			}
			// Content is hidden only when there is no reply target and no text. A reply always
			// shows at least its prefix.
			if (comment.replyToId == null && (comment.content == null || TextUtils.isEmpty(comment.content))) {
				viewHolder.contentTextView.setVisibility(View.GONE);
			} else {
				viewHolder.contentTextView.setVisibility(View.VISIBLE);
				if (comment.replyToId != null) {
					String content = comment.content == null ? "" : comment.content;
					String name = replyToUser != null ? replyToUser.getFullname() : "";
					// The prefix "回复" is two characters, so the name starts at index 2. For
					// example, a six-character name is highlighted over [2, 8), before the colon
					// and the content. @users and @groups are then highlighted in the same
					// builder.
					String contentStr = "回复" + name + ":" + content;
					int start = 2;
					int end = start + name.length();
					SpannableStringBuilder sb = ScreenTextUtils.highlight(mContext.getResources()
							.getColor(R.color.text_color_link), contentStr, start, end);
					sb = ScreenTextUtils.highlightAtUsers(mContext, mContext.getResources()
							.getColor(R.color.text_color_link), sb, comment.atUser,comment.atGroup);
					viewHolder.contentTextView.setText(sb);
				} else {
					String content = comment.content;
					SpannableStringBuilder sb = ScreenTextUtils.highlightAtUsers(mContext, mContext.getResources()
							.getColor(R.color.text_color_link), content,comment.atUser,comment.atGroup);
					viewHolder.contentTextView.setText(sb);
				}
			}

			// Listeners are made anew on each bind so a reused row points at the current author
			// and position. The author may be null here.
			UserAvatarClickListener avatarlistener = new UserAvatarClickListener(this, user);
			viewHolder.avatarImageView.setOnClickListener(avatarlistener);

			PositionClickListener locationListener = new PositionClickListener(this, pos);
			viewHolder.locationImageView.setOnClickListener(locationListener);

			// Files and images go to the attachment view separately, each with its own click
			// listener.
			viewHolder.attachmentView.setFiles(fileItems);//文件
			viewHolder.attachmentView.setImages(comment.attachments);//图片
			//注册item点击事件
			viewHolder.attachmentView.setOnFileItemClickListener(new FileItemClickListener(this));
			viewHolder.attachmentView.setOnImageItemClickListener(new ImageItemClickListener(this, viewHolder));

			//渲染@人名称
			if (comment.validAt !=null && comment.validAt.size()>0){
				// The @-line is filled only for objectType 101, 103, 106 and 107 (work_active) or
				// 104 and 105 (t_study). Other types leave content null and hide the line. A
				// non-numeric objectType makes parseInt throw NumberFormatException.
				viewHolder.atUserLayout.setVisibility(View.VISIBLE);
				String content = null;
				if (!TextUtils.isEmpty(comment.objectType)) {
					switch (Integer.parseInt(comment.objectType)) {
						case 101:
						case 103:
						case 106:
						case 107:
							// Passing "%1$s" as the first argument leaves that literal placeholder
							// in the formatted text handed to highlightValidAt.
							content = String.format(mContext.getString(R.string.detail_active_content), "%1$s", mContext.getString(R.string.work_active));
							break;
						case 104:
						case 105:
							content = String.format(mContext.getString(R.string.detail_active_content), "%1$s", mContext.getString(R.string.t_study));
							break;
					}
				}
				if (content != null) {
					SpannableStringBuilder sp=ScreenTextUtils.highlightValidAt(mContext, mContext
									.getResources().getColor(R.color.textlight),
							content, comment.validAt);
					viewHolder.atUserTextView.setText(sp);
				}else {
					viewHolder.atUserLayout.setVisibility(View.GONE);
				}
			}else {
				viewHolder.atUserLayout.setVisibility(View.GONE);
			}

		} else if (type == TYPE_LIKE) {
			// The like row's grid shows the likers given to setLikers.
			LikerAdapter likerAdapter = new LikerAdapter(mContext);
			// A new LikerAdapter is built on each bind, so the grid always holds the current
			// mLikers.
			likerAdapter.setLikers(mLikers);
			viewHolder.likeGridView.setAdapter(likerAdapter);
		} else if (type == TYPE_SYSTEM_COMMENT) {
			// A type that is empty or matches none of the three constants leaves the image view as
			// it was, which on a reused row is the previous icon.
			Comment comment = chatList.get(pos);
			String systemCommentType = comment.systemCommentType;
			if (!TextUtils.isEmpty(systemCommentType)) {
				if (systemCommentType.equals(TASK_STATUS_RESTART)) {
					viewHolder.systemIconImageView.setImageResource(R.drawable.ic_chat_restart);
				} else if (systemCommentType.equals(TASK_STATUS_CHANGE_COMMENT)) {
					viewHolder.systemIconImageView.setImageResource(R.drawable.ic_chat_change_comment);
				} else if (systemCommentType.equals(TASK_STATUS_COMPLETE)) {
					viewHolder.systemIconImageView.setImageResource(R.drawable.ic_chat_complete);
				}
			}
			viewHolder.systemTimeTextView.setText(ScreenTextUtils.formatDateTime(comment.createdAt));
			viewHolder.systemContentTextView.setText(comment.content);
		}
		return view;
	}

	@Override
	public int getPinnedHeaderState(int position) {
		// Returns 1 for every position. configurePinnedHeader below does nothing.
		return 1;
	}

	@Override
	public void configurePinnedHeader(View view, int position) {

	}
}
