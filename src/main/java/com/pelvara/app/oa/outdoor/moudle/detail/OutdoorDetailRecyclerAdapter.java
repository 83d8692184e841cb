/*
 * Feeds a RecyclerView with one Boolean marker row followed by Comment rows, where the marker's
 * value records whether the full comment list is shown. updateExpandState rebuilds the row list
 * from allComments or visibleComments and passes it to setItems on the base adapter.
 * getItemViewType then maps Boolean rows to type 1 and every other row to type 2, and createHolder
 * and the ViewHolder constructor use that type to pick a view and find its child views. Clicking
 * the marker row switches between the two lists and reports to the listener only when it expands.
 */
package com.pelvara.app.oa.outdoor.moudle.detail;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.app.oa.networkdisk.client.base.BaseRecyclerAdapter;
import com.pelvara.app.oa.outdoor.widget.CommonCommentView;
import com.pelvara.app.oa.outdoor.widget.CommonHeaderDetailView;
import com.pelvara.design.view.EmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OutdoorDetailRecyclerAdapter extends BaseRecyclerAdapter {
    /**
     * Every comment; shown after expanding, and its size minus the size of visibleComments is the
     * hidden count on the marker row.
     */
    private List<Comment> allComments;
    /**
     * The comments shown while collapsed; getFirstVisibleComment reads index 0, so this list must
     * not be empty when the marker is clicked to expand.
     */
    private List<Comment> visibleComments;
    /**
     * Passed unchanged to each CommonCommentView through setComment.
     */
    private HashMap<String, Comment> userMap;
    /**
     * Rows last handed to setItems: an optional Boolean marker, then comments. It is null until
     * updateExpandState first runs, and getCommentItems returns an empty list in that case.
     */
    private List<Object> items;
    /**
     * Notified only on expanding, never on collapsing; may be null.
     */
    private OnCommentClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder this adapter returns comes from createHolder.
        bindHolder((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Rebuilds items from the marker and then either every comment or only the visible subset, and
     * hands items to setItems. The marker goes first so it renders above the comments. items starts
     * empty on each call.
     */
    private void updateExpandState(Boolean toggle) {
        items = new ArrayList<>();
        if (toggle != null) {
            items.add(toggle);
        }
        if (toggle) {
            items.addAll(allComments);
        } else {
            items.addAll(visibleComments);
        }
        setItems(items);
    }

    public interface OnCommentClickListener {
        void onCommentClick(Comment comment, int position);
    }

    /**
     * Collects the Comment rows of items in order and skips the Boolean marker; the size of the
     * result tells the click handler whether the list is collapsed.
     */
    private List<Comment> getCommentItems() {
        List<Comment> comments = new ArrayList<>();
        if (items != null) {
            Comment item;
            for (Object object : items) {
                if (object instanceof Comment) {
                    item = (Comment) object;
                    comments.add(item);
                }
            }
        }
        return comments;
    }

    private Comment getFirstVisibleComment() {
        return visibleComments.get(0);
    }

    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated up front, so a view type other than 0, 1 or 2 still gets the expand-item
        // layout.
        View view = inflater.inflate(R.layout.od_detail_expand_item, parent, false);
        switch (viewType) {
            case 0:
                view = new CommonHeaderDetailView(context);
                break;
            case 1:
                view = inflater.inflate(R.layout.od_detail_expand_item, parent, false);
                break;
            case 2:
                view = new CommonCommentView(context);
                break;
        }
        // Passing viewType lets the holder look up only the child views its layout has.
        return new ViewHolder(view, viewType);
    }

    public void bindHolder(final ViewHolder holder, final int position) {
        Comment item;
        switch (getItemViewType(position)) {
            case 1:
                if (getItem(position) instanceof Boolean) {
                    final Boolean expanded = (Boolean) getItem(position);
                    // With no comments at all the empty view shows, and the expand controls and
                    // click listener are left as they were.
                    if (allComments.isEmpty()) {
                        holder.emptyView.setVisibility(View.VISIBLE);
                    } else {
                        holder.emptyView.setVisibility(View.GONE);
                        // Example: 8 comments with 3 visible gives 5, which is filled into the tip
                        // text; a count of 0 or less hides the expand layout. The count is
                        // captured at bind time, and the collapse branch of the click handler
                        // reuses it.
                        final int hideCount = allComments.size() - visibleComments.size();
                        if (expanded != null) {
                            if (hideCount > 0) {
                                holder.expandLayout.setVisibility(View.VISIBLE);
                                if (expanded) {
                                    holder.expandTipView.setText(context.getString(R.string.text_hide_history_comment));
                                } else {
                                    holder.expandTipView.setText(String.format(context.getString(R.string.text_scan_history_comment), "" + hideCount));
                                }
                            } else {
                                holder.expandLayout.setVisibility(View.GONE);
                            }
                        }
                        holder.expandLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // If the comments now in the list match the visible subset in
                                // size, the list is collapsed and this click expands it; otherwise
                                // the click collapses it back to the visible subset.
                                if (visibleComments.size() == getCommentItems().size()) {
                                    holder.arrowView.setImageResource(R.drawable.detail_icon_up);
                                    holder.expandTipView.setText(R.string.text_hide_history_comment);
                                    updateExpandState(true);
                                    if (listener != null) {
                                        // position is the adapter position of the marker row at
                                        // the time it was bound.
                                        listener.onCommentClick(getFirstVisibleComment(), position);
                                    }
                                } else {
                                    holder.arrowView.setImageResource(R.drawable.detail_icon_down);
                                    holder.expandTipView.setText(String.format(context.getString(R.string.text_scan_history_comment), "" + hideCount));
                                    updateExpandState(false);
                                }
                            }
                        });
                    }

                }

                break;
            case 2:
                if (getItem(position) instanceof Comment) {
                    item = (Comment) getItem(position);
                    holder.commentView.setComment(item, userMap);
                }
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Boolean rows are the marker and get type 1; every other row, Comment or not, gets type
        // 2.
        if (getItem(position) instanceof Boolean) {
            return 1;
        } else if (getItem(position) instanceof Comment) {
            return 2;
        } else {
            return 2;
        }
    }

    /**
     * Holds the child views of one row; only the fields for the row's view type are set, and the
     * rest stay null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        CommonHeaderDetailView headerView;
        CommonCommentView commentView;
        View expandLayout;
        TextView expandTipView;
        ImageView arrowView;
        EmptyView emptyView;


        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            switch (viewType) {
                case 0:
                    headerView = (CommonHeaderDetailView) itemView;
                    break;
                case 1:
                    expandLayout = itemView.findViewById(R.id.layout_expend_comment);
                    expandTipView = itemView.findViewById(R.id.textview_expend_tip);
                    arrowView = itemView.findViewById(R.id.imageview_comment_arrow);
                    // The empty view is set up once per holder with the no-comment image and
                    // message; bindHolder only toggles its visibility.
                    emptyView = itemView.findViewById(R.id.mEmptyView);
                    emptyView.setImage(R.drawable.empty_reply);
                    emptyView.setMessage(context.getString(R.string.no_comment_yet));
                    break;
                case 2:
                    commentView = (CommonCommentView) itemView;
                    break;

            }
        }
    }

    /**
     * No data is given at construction; rows arrive later through setItems.
     */
    protected OutdoorDetailRecyclerAdapter() {
        super(null);
    }
}
