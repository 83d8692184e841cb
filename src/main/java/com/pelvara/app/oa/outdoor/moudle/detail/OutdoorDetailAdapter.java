/*
 * Backs a ListView whose row 0 is always the expand/collapse control and whose later rows are
 * comments. setAllComments stores a copy of the list, indexes the comments by id for
 * CommonCommentView, and keeps the last VISIBLE_COUNT comments as the collapsed subset. The
 * expanded flag picks which list getCount, getItem and getView read. Clicking the control flips
 * the flag, redraws, and on expanding asks the ScollerCall to scroll. Clicks and long clicks on
 * comments go to the listener.
 */
package com.pelvara.app.oa.outdoor.moudle.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.app.oa.outdoor.widget.CommonCommentView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 详情页的评论列表: 第一行为展开/收起行, 之后是评论。收起时只显示最新的几条评论
 */
public class OutdoorDetailAdapter extends BaseAdapter {

    /**
     * Number of the newest comments that stay shown while the list is collapsed.
     */
    private static final int VISIBLE_COUNT = 3;
    private static final int TYPE_EXPAND = 0;
    private static final int TYPE_COMMENT = 1;

    public interface ScollerCall {
        void scrollToComment(Comment currentComment, int position);
    }

    public interface OnCommentClickListener {
        void onCommentClick(Comment comment);

        void onCommentLongClick(View view, Comment comment);
    }

    private final Context context;
    private final LayoutInflater inflater;
    private List<Comment> allComments = new ArrayList<>();
    private List<Comment> visibleComments = new ArrayList<>();
    /**
     * Comments keyed by id, passed to each comment view. Comments with a null id are left out.
     */
    private final HashMap<String, Comment> commentMap = new HashMap<>();
    /**
     * Starts false. setAllComments does not reset it, so a new list keeps the current expanded
     * state.
     */
    private boolean expanded;
    private ScollerCall scollerCall;
    private OnCommentClickListener listener;

    public OutdoorDetailAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setScollerCall(ScollerCall scollerCall) {
        this.scollerCall = scollerCall;
    }

    public void setOnCommentClickListener(OnCommentClickListener listener) {
        this.listener = listener;
    }

    public List<Comment> getAllComments() {
        return allComments;
    }

    /**
     * 替换全部评论; 收起时显示最后 VISIBLE_COUNT 条
     */
    public void setAllComments(List<Comment> comments) {
        // Copying keeps later changes to the caller's list from showing here. A null argument
        // throws.
        allComments = new ArrayList<>(comments);
        commentMap.clear();
        for (Comment comment : allComments) {
            // With duplicate ids, the later comment is the one kept in the map.
            if (comment != null && comment.id != null) {
                commentMap.put(comment.id, comment);
            }
        }
        // Example: 10 comments give from = 7, so comments 7 to 9 form the collapsed view. With 2
        // comments, from = 0 and both are shown.
        int from = Math.max(0, allComments.size() - VISIBLE_COUNT);
        // Copied out of subList so the visible list no longer depends on allComments.
        visibleComments = new ArrayList<>(allComments.subList(from, allComments.size()));
        notifyDataSetChanged();
    }

    private List<Comment> shownComments() {
        return expanded ? allComments : visibleComments;
    }

    @Override
    public int getCount() {
        // The extra 1 is the control row, which is present even when there are no comments.
        return 1 + shownComments().size();
    }

    @Override
    public Object getItem(int position) {
        // Row 0 returns the expanded flag as a Boolean; row n returns shown comment n-1.
        return position == 0 ? Boolean.valueOf(expanded) : shownComments().get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types let the ListView recycle control rows and comment rows separately.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_EXPAND : TYPE_COMMENT;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_EXPAND) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.od_detail_expand_item, parent, false);
            }
            View expandLayout = convertView.findViewById(R.id.layout_expend_comment);
            TextView tipView = convertView.findViewById(R.id.textview_expend_tip);
            ImageView arrowView = convertView.findViewById(R.id.imageview_comment_arrow);
            // Example: 10 comments with 3 visible gives 7, which fills the tip text. With 3 or
            // fewer comments it is 0, and the control is hidden although its row still exists.
            final int hideCount = allComments.size() - visibleComments.size();
            expandLayout.setVisibility(hideCount > 0 ? View.VISIBLE : View.GONE);
            if (expanded) {
                arrowView.setImageResource(R.drawable.detail_icon_up);
                tipView.setText(context.getString(R.string.text_hide_history_comment));
            } else {
                arrowView.setImageResource(R.drawable.detail_icon_down);
                tipView.setText(String.format(context.getString(R.string.text_scan_history_comment), "" + hideCount));
            }
            // The click listener is replaced on every bind, so it always captures the current
            // position.
            expandLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    expanded = !expanded;
                    notifyDataSetChanged();
                    // On expanding, the list keeps the first of the previously shown comments in
                    // view.
                    if (expanded && scollerCall != null && !visibleComments.isEmpty()) {
                        // scrollToComment receives the oldest comment of the collapsed subset and
                        // the control row's position, which is always 0.
                        scollerCall.scrollToComment(visibleComments.get(0), position);
                    }
                }
            });
            return convertView;
        }
        // A recycled view is reused only if it is a CommonCommentView; otherwise a new one is
        // built.
        CommonCommentView commentView = convertView instanceof CommonCommentView ? (CommonCommentView) convertView : new CommonCommentView(context);
        final Comment comment = (Comment) getItem(position);
        commentView.setComment(comment, commentMap);
        commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCommentClick(comment);
                }
            }
        });
        commentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onCommentLongClick(v, comment);
                }
                // Returning true consumes the long click even when no listener is set, so no
                // normal click follows it.
                return true;
            }
        });
        return commentView;
    }
}
