/*
 * Shows user ids as tappable rows, each with an avatar and a name looked up in the contact store,
 * with an optional join entry at position 0. setUserIds replaces the whole id list and redraws
 * every row. When the join entry is shown, adapter positions are one higher than indexes into the
 * id list. Taps go to an optional OnClickListener.
 */
package com.pelvara.app.oa.agora.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;

import java.util.List;

public class VideoSelectUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Long> userIds;
    private LayoutInflater inflater;
    private OnClickListener clickListener;
    private boolean showJoin;

    /**
     * The list is stored as given, so the caller's later edits to it appear only after a notify
     * call such as the one in setUserIds.
     */
    public VideoSelectUserAdapter(Activity activity, List<Long> userIds, boolean showJoin) {
        this.userIds = userIds;
        this.showJoin = showJoin;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setUserIds(List<Long> userIds) {
        this.userIds = userIds;
        notifyDataSetChanged();
    }

    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The join entry takes one extra slot. Example: showJoin true and 3 ids give 4 rows; a null
     * list gives 1 row, or 0 without join.
     */
    @Override
    public int getItemCount() {
        if (showJoin) {
            return userIds != null ? userIds.size() + 1 : 1;
        } else {
            return userIds != null ? userIds.size() : 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the join type, and only when showJoin is set.
        return showJoin && position == 0 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof JoinViewHolder) {
            ((JoinViewHolder) holder).bind();
        } else {
            ((UserViewHolder) holder).bind(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new JoinViewHolder(inflater.inflate(R.layout.agora_select_user_join, parent, false));
        }
        return new UserViewHolder(inflater.inflate(R.layout.agora_select_user_item, parent, false));
    }

    /**
     * onUserClick receives the index into userIds, already corrected for the join slot, together
     * with the id at that index.
     */
    public interface OnClickListener {
        void onJoinClick(View view);

        void onUserClick(View view, int position, long userId);
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_avatar)
        SimpleDraweeView iv_avatar;
        @BindView(R.id.tv_name)
        TextView tv_name;

        public UserViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Example: showJoin true and adapter position 2 read userIds index 1. The click listener
         * captures that corrected index and its id.
         */
        public void bind(int index) {
            // The join entry occupies the first slot when shown
            final int position = showJoin ? index - 1 : index;
            final long userId = userIds.get(position);
            Contact contact = ContactDoc.getInstance().getContact(userId);
            // When no contact is found for the id, avatar and name are cleared.
            if (contact != null) {
                iv_avatar.setImageURI(ImageUtil.getImageUrl(contact.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
                tv_name.setText(contact.getFullName());
            } else {
                iv_avatar.setImageURI((Uri) null);
                tv_name.setText("");
            }
            itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    if (clickListener != null) {
                        clickListener.onUserClick(view, position, userId);
                    }
                }
            });
        }
    }

    /**
     * Here the whole row handles the tap, not a single icon.
     */
    public class JoinViewHolder extends RecyclerView.ViewHolder {
        public JoinViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind() {
            itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    if (clickListener != null) {
                        clickListener.onJoinClick(view);
                    }
                }
            });
        }
    }
}
