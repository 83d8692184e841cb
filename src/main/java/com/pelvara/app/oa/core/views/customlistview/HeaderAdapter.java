/*
 * A list adapter that renders a task's comment history. setChatList stores the comments and
 * mirrors them into mDataList, which drives the counts and the view types. getItemViewType sorts
 * entries into ordinary comments, system status-change entries and other objects. getView inflates
 * one layout per type, caches its views in a ViewHolder and binds the author, time, reply text, @
 * mentions, attachments and any quoted comment; the quoted comment is resolved through the map
 * given to setCommentMataData. Taps on a quoted block go to OnCommentClickListener. setChatList
 * must run before rows are bound, because getView reads chatList directly.
 */
package com.pelvara.app.oa.core.views.customlistview;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.comment.CommentReferenceAdapter;
import com.pelvara.app.oa.comment.CommentReferenceGridLayoutManager;
import com.pelvara.app.oa.comment.CommentReferenceRecyclerView;
import com.pelvara.app.oa.comment.CommentReferenceSpanSizeLookUp;
import com.pelvara.app.oa.comment.CommentUtils;
import com.pelvara.app.oa.comment.model.AdditionModel;
import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.app.oa.core.util.UserMetaUtils;
import com.pelvara.app.oa.file.utils.OpenFiles;
import com.pelvara.design.link.TouchableMovementMethod;
import com.pelvara.design.widget.listviewfilter.IPinnedHeader;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.AtUtils;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.PreviewParam;
import com.lanritor.file.view.AttachmentContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HeaderAdapter extends BaseAdapter implements IPinnedHeader {

    private static final String TAG = HeaderAdapter.class.getSimpleName();

    // 任务状态修改历史记录 状态重启
    public static final String TASK_STATUS_RESTART = "0";
    // 任务状态修改历史记录 状态变更
    public static final String TASK_STATUS_CHANGE_COMMENT = "1";
    // "任务状态修改历史记录 任务完成"
    public static final String TASK_STATUS_COMPLETE = "2";

    /**
     * These are the view-type ids returned by getItemViewType; each must lie in
     * 0..getViewTypeCount()-1, which is 0..2.
     */
    public static final int TYPE_COMMETN = 0;
    public static final int TYPE_LIKE = 1;
    public static final int TYPE_SYSTEM_COMMENT = 2;
    /**
     * Receives the quoted comment when any part of a reference block is tapped; it may stay null,
     * and every caller checks it before use.
     */
    private OnCommentClickListener mCommentClickListener;

    public interface OnCommentClickListener {
        void onCommentClick(Comment comment);
    }

    protected LayoutInflater layoutInflater;

    private Activity mContext;
    /**
     * The caller's list as last passed to setChatList; getView reads comments from it by position.
     */
    private List<Comment> chatList;
    /**
     * A copy of chatList that drives getCount, getItem and getItemViewType; init creates it, so it
     * is not null after construction.
     */
    private List<Object> mDataList;
    /**
     * Maps comment ids to comments, used to turn commentToId into the quoted comment;
     * setCommentMataData replaces it wholesale.
     */
    private HashMap<String, Comment> mCommentMataMap;

    public HeaderAdapter(Activity ct) {
        super();
        init(ct);
    }

    private void init(Activity ct) {
        this.mContext = ct;
        this.layoutInflater = (LayoutInflater) ct
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mDataList = new ArrayList<>();
        this.mCommentMataMap = new HashMap<>();
    }

    @Override
    public void configurePinnedHeader(View headerView, int position) {

    }

    @Override
    public int getPinnedHeaderState(int position) {
        // Every position reports the same state, 1, and configurePinnedHeader does nothing, so no
        // per-position header work is done.
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        Object object = mDataList.get(position);

        if (object != null)
            if (object instanceof Comment) {
                Comment comment = (Comment) object;
                // This only holds when isSystemComment equals "1": that value is non-empty and
                // differs from "0", so the other tests add nothing. "1" yields
                // TYPE_SYSTEM_COMMENT, while "0", "2", null or empty fall through to TYPE_COMMETN.
                if ((TextUtils.isEmpty(comment.isSystemComment)
                        || !TASK_STATUS_RESTART.equals(comment.isSystemComment))
                        && !TextUtils.isEmpty(comment.isSystemComment)
                        && TASK_STATUS_CHANGE_COMMENT.equals(comment.isSystemComment)) {
                    return TYPE_SYSTEM_COMMENT;
                }
                return TYPE_COMMETN;
            } else {
                // Any non-null entry that is not a Comment becomes a like row; a null entry
                // reaches the final return as an ordinary comment.
                return TYPE_LIKE;
            }
        return TYPE_COMMETN;
    }

    @Override
    public int getViewTypeCount() {
        // This must match the three TYPE_ constants, so that ListView keeps a separate recycling
        // pool for each layout.
        return 3;
    }

    @Override
    public int getCount() {
        return mDataList != null ? mDataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        final ViewHolder holder;
        int type = getItemViewType(position);
        // A holder is built only with a new view; recycled views carry theirs in the tag, and
        // ListView recycles by view type, so that holder has the fields for this type.
        if (convertView == null) {
            holder = new ViewHolder();
            if (type == TYPE_COMMETN) {

                view = layoutInflater.inflate(R.layout.comment_item, parent, false);
                holder.photoView = view.findViewById(R.id.photoView);
                holder.unreadTip = view.findViewById(R.id.unread_tip);
                holder.usernameView = view.findViewById(R.id.username);
                holder.createTimeView = view.findViewById(R.id.creatTime);
                holder.commentContentView = view.findViewById(R.id.comment_content);
                holder.attachmentList = view.findViewById(R.id.attachment_list);
                // Each comment row owns one AttachmentContainer, created once here and refilled on
                // every bind.
                holder.attachmentContainer = new AttachmentContainer(mContext, false);
                holder.attachmentList.addView(holder.attachmentContainer.getContainer());
                holder.referenceStub = view.findViewById(R.id.vs_reference);
                holder.atLayout = view.findViewById(R.id.at_layout);
                holder.atUsersView = view.findViewById(R.id.at_users);

            } else if (type == TYPE_LIKE) {
                // Like rows are only inflated; no views are looked up and nothing is bound to them
                // below.
                view = layoutInflater.inflate(R.layout.like_list_item, parent, false);
            } else if (type == TYPE_SYSTEM_COMMENT) {
                view = layoutInflater.inflate(R.layout.task_comment_change_status, parent, false);
                holder.taskStatusChangeImg = view.findViewById(R.id.task_status_change_img);
                holder.taskStatusChangeUserView = view.findViewById(R.id.task_status_change_user_tv);
                holder.taskStatusChangeDateView = view.findViewById(R.id.task_status_change_date_tv);
            }
            if (view != null) {
                view.setTag(holder);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        if (type == TYPE_COMMETN) {
            // The comment is read from chatList rather than mDataList; after setChatList both hold
            // the same entries in the same order.
            final Comment comment = chatList.get(position);
            // The unread marker is hidden only for the exact string "0"; null or any other value
            // shows it.
            holder.unreadTip.setVisibility("0".equals(comment.unread) ? View.GONE : View.VISIBLE);
            //头像

            final UserMeta userMeta = comment.createdByIdInfo;
            if (userMeta != null) {
                holder.photoView.setImageURI(ImageUtil.getImageUrl(userMeta.avatar,
                        ImageUtil.ImageType.IAMGAE_SMALL));
                holder.usernameView.setText(comment.createdByIdInfo.fullname);
            } else {
                // Without creator info the row shows a fixed placeholder name and an empty image
                // URI, which clears any avatar left from a recycled row.
                holder.usernameView.setText("佚名");
                holder.photoView.setImageURI("");
            }

            //显示时间
            holder.createTimeView.setText(DateUtils.formatTime(comment.createdAt));
            // The body shows when there is a reply target or non-empty text, so a reply with no
            // text still shows its reply prefix.
            if (comment.replyToIdInfo != null ||
                    (comment.content != null && !TextUtils.isEmpty(comment.content))) {
                holder.commentContentView.setVisibility(View.VISIBLE);
                if (comment.replyToIdInfo != null) {
                    String originContent = comment.content != null ? comment.content : "";
                    String fullname = comment.replyToIdInfo.fullname;
                    String content = "回复" + fullname + ": " + originContent;
                    // The reply prefix is two characters long, so the name starts at index 2. For
                    // fullname "Ann", indices 2 to 5 are colored, followed by ": " and the
                    // content.
                    int startIndex = 2;
                    int endIndex = startIndex + fullname.length();
                    SpannableStringBuilder spannedString = StringUtils.highlight(
                            mContext.getResources().getColor(R.color.replay_to_color), content, startIndex, endIndex);
                    // The reply-highlighted text is passed on so that @user and @group mentions
                    // are colored on top of it.
                    AtUtils.showHighlightedUserMetas(mContext, holder.commentContentView,
                            mContext.getResources().getColor(R.color.replay_to_color), spannedString, comment.atUserInfo, comment.atGroupInfo);
                } else {
                    AtUtils.showUserMetaText(mContext, holder.commentContentView,
                            mContext.getResources().getColor(R.color.replay_to_color), comment.content, comment.atUserInfo, comment.atGroupInfo);
                }
            } else {
                holder.commentContentView.setVisibility(View.GONE);
            }

            // A non-empty commentToId means this comment quotes another one; the quoted comment is
            // looked up in the meta map, and the block is hidden when it is not found.
            if (!TextUtils.isEmpty(comment.commentToId)) {
                Comment c = CommentUtils.getComment(mCommentMataMap, comment.commentToId);
                // A ViewStub can be inflated only once, so the inflated view is cached in the
                // holder and reused when the row is recycled.
                if (holder.referenceView == null) {
                    holder.referenceView = holder.referenceStub.inflate();
                }
                if (c == null) {
                    holder.referenceView.setVisibility(View.GONE);
                } else {
                    setCommentReferenceView(holder.referenceView, c);
                    holder.referenceView.setVisibility(View.VISIBLE);
                }
            } else if (holder.referenceView != null) {
                holder.referenceView.setVisibility(View.GONE);
            }

            // The listener is set again on every bind so that it captures this row's comment, not
            // the one a recycled view was last bound to.
            holder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserContactDetailActivity.runActivity(mContext, UserMetaUtils.getUserId(comment.createdByIdInfo));
                }
            });

            holder.attachmentContainer.setFileList(comment.newAttachments);
            holder.attachmentContainer.setAttachmentPaths(comment.attachments);

            // The @ line is shown only when validAtInfo is non-empty and objectType maps to a
            // known prefix; otherwise it is hidden.
            if (comment.validAtInfo != null && comment.validAtInfo.size() > 0) {
                holder.atLayout.setVisibility(View.VISIBLE);

                String prefixText = null;
                if (!TextUtils.isEmpty(comment.objectType)) {
                    // Object types 101, 103, 106 and 107 get the copy-to wording, and 104 and 105
                    // get the scope wording; any other result leaves prefixText null.
                    switch (StringUtils.toInt(comment.objectType)) {
                        case 101:
                        case 103:
                        case 106:
                        case 107:
                            // The literal "%1$s" is passed back as the first argument, so that
                            // slot stays a placeholder in the prefix that is then handed to
                            // formatWithUserMetas with the user list.
                            prefixText = String.format(mContext.getString(R.string.atuser_prefix),
                                    "%1$s", mContext.getString(R.string.copy_to));
                            break;
                        case 104:
                        case 105:
                            prefixText = String.format(mContext.getString(R.string.atuser_prefix),
                                    "%1$s", mContext.getString(R.string.scope_object));
                            break;
                    }
                }
                if (prefixText != null) {
                    SpannableStringBuilder spanned = AtUtils.formatWithUserMetas(
                            mContext.getResources().getColor(R.color.color_white), prefixText, comment.validAtInfo);
                    holder.atUsersView.setText(spanned);
                } else {
                    holder.atLayout.setVisibility(View.GONE);
                }
            } else {
                holder.atLayout.setVisibility(View.GONE);
            }
        } else if (type == TYPE_SYSTEM_COMMENT) {
            Comment comment = chatList.get(position);
            String systemCommentType = comment.systemCommentType;
            if (!TextUtils.isEmpty(systemCommentType)) {
                // Only "0", "1" and "2" choose an icon; any other or empty type leaves the image
                // the view already had.
                switch (systemCommentType) {
                    case TASK_STATUS_RESTART:
                        holder.taskStatusChangeImg.setImageResource(R.drawable.task_status_restart_log_icon);
                        break;

                    case TASK_STATUS_CHANGE_COMMENT:
                        holder.taskStatusChangeImg.setImageResource(R.drawable.task_status_change_log_icon);
                        break;

                    case TASK_STATUS_COMPLETE:
                        holder.taskStatusChangeImg.setImageResource(R.drawable.task_status_complete_log_icon);
                        break;
                }
            }

            holder.taskStatusChangeDateView.setText(DateUtils.formatTime(comment.createdAt));
            // The first parsed element is cast to AdditionModel and gives the span to style: from
            // is the start offset and len is its length.
            if (comment.parsingObj() != null && comment.parsingObj().size() > 0) {
                final AdditionModel addition = (AdditionModel) comment.parsingObj().get(0);
                String content = comment.content;
                int startIndex = addition.from;
                int endIndex = startIndex + addition.len;
                // Both ends must lie within 0..content length. With 20 characters, from 5 and len
                // 6 give 5 to 11 and pass, while from 18 and len 6 give 24 and fall back to plain
                // text.
                if (startIndex >= 0 && startIndex <= content.length() &&
                        endIndex >= 0 && endIndex <= comment.content.length()) {
                    // Types 51 and 52 make the span a colored, underlined link that opens
                    // addition.link in the file preview; other types only recolor it gray.
                    if (addition.type == 52 ||
                            addition.type == 51) {
                        SpannableStringBuilder spannedString = StringUtils.highlight(
                                mContext.getResources().getColor(R.color.replay_to_color), content, startIndex, endIndex);

                        spannedString.setSpan(new UnderlineSpan(),
                                startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        spannedString.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View view) {
                                PreviewParam param = PreviewParam.create();
                                param.addFile(addition.link);
                                OpenFiles.previewFile(mContext, param);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                // The color and underline are applied after the default drawing,
                                // so the span uses the reply color rather than the paint's link
                                // color.
                                super.updateDrawState(ds);
                                ds.setColor(mContext.getResources().getColor(R.color.replay_to_color));
                                ds.setUnderlineText(true);
                            }
                        }, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // A zero highlight color removes the tinted background shown while a span
                        // is pressed, and the movement method is what passes touches to the
                        // ClickableSpan.
                        holder.taskStatusChangeUserView.setHighlightColor(0);
                        holder.taskStatusChangeUserView.setMovementMethod(
                                TouchableMovementMethod.getInstance());
                        holder.taskStatusChangeUserView.setText(spannedString);
                    } else {
                        CharSequence spannedString = StringUtils.highlight(
                                mContext.getResources().getColor(R.color.task_home_txt_color_gray), content, startIndex, endIndex);
                        holder.taskStatusChangeUserView.setText(spannedString);
                    }
                } else {
                    holder.taskStatusChangeUserView.setText(comment.content);
                }
            } else {
                holder.taskStatusChangeUserView.setText(comment.content);
            }
        }

        return view;
    }

    /**
     * Binds a quoted comment into the inflated reference view, creating a fresh holder, adapter
     * and layout manager on each call. Three tap paths, an item without its own click handling,
     * empty space in the RecyclerView and the container itself, all report referenceComment.
     */
    private void setCommentReferenceView(View view, final Comment referenceComment) {
        CommentReferenceViewHolder viewHolder = new CommentReferenceViewHolder(view);
        final CommentReferenceAdapter commentReferenceAdapter = new CommentReferenceAdapter(mContext, referenceComment);
        commentReferenceAdapter.setOnItemNonClickEventListener(new CommentReferenceAdapter.OnItemNonClickEventListener() {
            @Override
            public void onItemNonClick(View itemView, Comment comment) {
                if (mCommentClickListener != null) {
                    mCommentClickListener.onCommentClick(referenceComment);
                }
                PelvaraLog.debug(TAG, "recycler view item which has no click event clicked");
            }
        });
        CommentReferenceGridLayoutManager layoutManager =
                new CommentReferenceGridLayoutManager(mContext, 100);
        // Auto-measure lets the RecyclerView size itself to its content inside a row that wraps
        // its content.
        layoutManager.setAutoMeasureEnabled(true);
        layoutManager.setSpanSizeLookup(new CommentReferenceSpanSizeLookUp(commentReferenceAdapter.getItems()));
        viewHolder.recyclerView.setLayoutManager(layoutManager);
        viewHolder.recyclerView.setAdapter(commentReferenceAdapter);
        viewHolder.recyclerView.setOnTapNonItemListener(new CommentReferenceRecyclerView.OnTapNonItemListener() {
            @Override
            public void onTapNonItem() {
                if (mCommentClickListener != null) {
                    mCommentClickListener.onCommentClick(referenceComment);
                }
                PelvaraLog.debug(TAG, "recycler view no item area clicked");
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCommentClickListener != null) {
                    mCommentClickListener.onCommentClick(referenceComment);
                }
                PelvaraLog.debug(TAG, "recycler view parent clicked");
            }
        });
    }


    /**
     * @return the chatList
     */
    public List<Comment> getChatList() {
        return chatList;
    }

    /**
     * @param chatList the chatList to set
     */
    public void setChatList(List<Comment> chatList) {
        // Keeps the caller's list and copies its entries into mDataList, and a null list empties
        // the adapter. Later changes to the list are not counted until this is called again, and
        // no data-change notification is sent here.
        this.chatList = chatList;
        mDataList.clear();
        if (chatList != null) {
            mDataList.addAll(chatList);
        }
    }

    public void setCommentMataData(HashMap<String, Comment> data) {
        // Replaces the lookup used for quoted comments; rows bound earlier keep their reference
        // views until they are bound again.
        this.mCommentMataMap = data;
    }

    public void setOnCommentClickListener(OnCommentClickListener listener) {
        this.mCommentClickListener = listener;
    }

    /**
     * Comment rows fill the first eleven fields, system rows the last three, and like rows none.
     */
    static class ViewHolder {
        SimpleDraweeView photoView;
        ImageView unreadTip;
        TextView usernameView;
        TextView createTimeView;
        TextView commentContentView;
        FrameLayout attachmentList;
        AttachmentContainer attachmentContainer;
        ViewStub referenceStub;
        View referenceView;
        View atLayout;
        TextView atUsersView;
        ImageView taskStatusChangeImg;
        TextView taskStatusChangeUserView;
        TextView taskStatusChangeDateView;
    }

    /**
     * Finds the RecyclerView inside an inflated reference view; it is created anew on every bind
     * rather than cached in a tag.
     */
    private static class CommentReferenceViewHolder {
        CommentReferenceRecyclerView recyclerView;

        CommentReferenceViewHolder(View itemView) {
            recyclerView = itemView.findViewById(R.id.rv_comment_ref);
        }
    }
}
