/*
 * Shows the users of an audio channel as avatar tiles, with an optional join tile first when
 * showJoin is set in the constructor. View type 0 is the join tile, used only at position 0 with
 * showJoin, and type 1 is every user tile, so user positions shift by one in that case. Names and
 * avatars come from ContactDoc by user id; status 1 or 6 adds a label and an avatar tint, and the
 * mute icon follows isMuteAudio. Avatar and join taps go to the OnClickListener set with
 * setClickListener.
 */
package com.pelvara.app.oa.agora.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.model.AgoraUser;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;

import java.util.List;

public class AudioChannelUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private List<AgoraUser> users;
    private LayoutInflater inflater;
    /**
     * Fixed at construction; getItemCount, getItemViewType and UserViewHolder.bindData all read it
     * to place the join tile.
     */
    private boolean showJoin;
    private OnClickListener clickListener;

    public AudioChannelUserAdapter(Activity context, List<AgoraUser> users, boolean showJoin) {
        this.users = users;
        this.showJoin = showJoin;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setUsers(List<AgoraUser> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        // The join tile counts even with no users, e.g. showJoin with 3 users gives 4 rows and
        // with a null list 1.
        if (showJoin) {
            return users != null ? users.size() + 1 : 1;
        } else {
            return users != null ? users.size() : 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (showJoin && position == 0)
            return 0;
        else
            return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class, which onCreateViewHolder chose from the view type.
        if (holder instanceof JoinViewHolder) {
            ((JoinViewHolder) holder).bindData();
        } else {
            ((UserViewHolder) holder).bindData(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 0) {
            View view = inflater.inflate(R.layout.agora_user_audio_join, parent, false);
            return new JoinViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.agora_user_audio_item, parent, false);
            return new UserViewHolder(view);
        }
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_audio_user_avatar)
        SimpleDraweeView iv_avatar;

        @BindView(R.id.iv_audio_mute)
        ImageView iv_mute;

        @BindView(R.id.tv_audio_user_name)
        TextView tv_name;

        @BindView(R.id.tv_audio_calling)
        TextView tv_status;

        public UserViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindData(final int position) {
            //showJoin的时候，position需要-1
            final int index = showJoin ? position - 1 : position;
            final AgoraUser user = users.get(index);
            Contact contact = ContactDoc.getInstance().getContact(user.getUserId());
            // A missing contact clears the avatar and name so a recycled tile does not keep the
            // previous user's.
            if (contact != null) {
                iv_avatar.setImageURI(ImageUtil.getImageUrl(contact.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
                tv_name.setText(contact.getFullName());
            } else {
                iv_avatar.setImageURI((Uri) null);
                tv_name.setText("");
            }

            // The callback gets the index into users, not the adapter position, along with the
            // user id captured at this bind.
            iv_avatar.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (clickListener != null)
                        clickListener.onUserClick(v, index, user.getUserId());
                }
            });

            //显示状态
            int status = user.getStatus();
            // Statuses 1 and 6 label the tile and tint the avatar; other statuses hide the label
            // and apply a fully transparent filter so no tint stays from an earlier bind.
            if (status == 1) {
                tv_status.setText("呼叫中");
                tv_status.setVisibility(View.VISIBLE);
                iv_avatar.setColorFilter(0xB200C0FE);
            }else if ( status == 6) {
                tv_status.setText("离线");
                tv_status.setVisibility(View.VISIBLE);
                iv_avatar.setColorFilter(0xB200C0FE);
            }  else {
                tv_status.setVisibility(View.GONE);
                iv_avatar.setColorFilter(0x00000000);
            }

            // The mute icon is set both ways on each bind, as tiles are recycled between users.
            if (user.isMuteAudio()) {
                iv_mute.setVisibility(View.VISIBLE);
            } else {
                iv_mute.setVisibility(View.GONE);
            }
        }
    }

    public class JoinViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_audio_user_join)
        ImageView iv_join;

        public JoinViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindData() {
            // The join tap does nothing until a listener is set with setClickListener.
            iv_join.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (clickListener != null)
                        clickListener.onJoinClick(v);
                }
            });
        }
    }

    /**
     * onUserClick receives the index into the users list and that user's id; onJoinClick fires
     * from the join tile.
     */
    public interface OnClickListener {
        void onUserClick(View view, int index, long userId);

        void onJoinClick(View view);
    }
}
