/*
 * Shows a list of video channel calls, one row per VideoChannelInfo. Each row shows the creator
 * and guest names, the call direction, a duration and the creation time. The channel list and the
 * current user's id are fixed at construction, and that id decides whether a row reads as incoming
 * or outgoing. Row clicks are passed to the base adapter's onItemClickListener with the row
 * position.
 */
package com.pelvara.app.oa.agora.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.model.Principal;
import com.pelvara.app.oa.agora.model.VideoChannelInfo;
import com.pelvara.app.oa.agora.utils.AgoraUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;

import java.util.List;

/**
 * 视频广播列表适配器
 *
 */

public class VideoChannelListAdapter extends BaseRecyclerAdapter<VideoChannelListAdapter.ViewHolder>{

    private List<VideoChannelInfo> channels;

    private long currentUserId;
    private Context context;
    private LayoutInflater inflater;

    public VideoChannelListAdapter(Context context, List<VideoChannelInfo> channels) {
        this.context = context;
        this.channels = channels;
        // The account id is read once here, so a later account change is not reflected until a new
        // adapter is built.
        currentUserId = StringUtils.toLong(Account.getInstance().getUserId());
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bindData(channels.get(position), position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.agora_conference_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return channels == null ? 0 : channels.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_calling_type)
        ImageView iv_callingType;
        @BindView(R.id.tv_calling_principals)
        TextView tv_principals;
        @BindView(R.id.tv_calling_coming)
        TextView tv_outcoming;
        @BindView(R.id.tv_calling_time)
        TextView tv_time;
        @BindView(R.id.tv_calling_create_time)
        TextView tv_createTime;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindData(final VideoChannelInfo channelInfo, final int position) {
            final Principal creator = channelInfo.creator;
            // A channel without a creator clears the row's texts and click listener, then returns.
            if (creator == null) {
                tv_principals.setText("");
                tv_outcoming.setText("");
                tv_time.setText("");
                tv_createTime.setText("");
                itemView.setOnClickListener(null);
                return;
            }
            iv_callingType.setImageResource(R.drawable.agora_conference_item_video);
            // Names are joined with the Chinese enumeration comma, creator first. A creator A with
            // guests B and C gives "A、B、C".
            StringBuilder name = new StringBuilder(Contact.fromId(creator.principalId).getFullName());
            // guest is iterated without a null check, so it must be non-null whenever a creator is
            // present.
            for (Principal value : channelInfo.guest) {
                name.append("、").append(Contact.fromId(value.principalId).getFullName());
            }
            tv_principals.setText(name.toString());
            Principal myself = channelInfo.currentUser;
            // The highlight colour is used only when the current user's entry exists with status
            // 1. A missing entry or any other status gives the normal text colour.
            if (myself != null && myself.status == 1) {
                tv_principals.setTextColor(context.getResources().getColor(R.color.color_FF5757));
            } else {
                tv_principals.setTextColor(context.getResources().getColor(R.color.color_333333));
            }
            String s;
            // A row reads as outgoing only when the current user created the channel; every other
            // channel reads as incoming.
            if (currentUserId != creator.principalId) {
                s = "呼入";
            } else {
                s = "呼出";
            }
            tv_outcoming.setText(s);
            // With creator status 3, the duration is measured from createdAt to the current time.
            // Otherwise it is over minus start; for example, start 1000 and over 61000 give 60000.
            if (3 == creator.status) {
                tv_time.setText(AgoraUtils.formatDuration(System.currentTimeMillis() - creator.createdAt));
            } else {
                tv_time.setText(AgoraUtils.formatDuration(creator.over - creator.start));
            }

            // createdAt is passed to DateUtils in its decimal string form.
            tv_createTime.setText(DateUtils.formatDateTime(String.valueOf(creator.createdAt)));

            // The position is captured at bind time, so the click reports the position from this
            // row's most recent bind.
            itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    onItemClickListener.onItemClick(view, position);
                }
            });
        }
    }
}
