/*
 * Shows call records, one row per AudioChannelList, each with a voice or video icon, the
 * participants' names joined on one line, the call direction, a duration and the creation time.
 * The current user's id is read once in the constructor and used to color the names red when that
 * user's principal entry has status 1. The duration comes either from the raw talkSeconds text or
 * from the creator's principal entry in the channel detail. Row clicks go, with the bound
 * position, to the onItemClickListener inherited from BaseRecyclerAdapter.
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
import com.pelvara.app.oa.agora.model.AudioChannelInfo;
import com.pelvara.app.oa.agora.model.AudioChannelList;
import com.pelvara.app.oa.agora.model.Principal;
import com.pelvara.app.oa.agora.utils.AgoraUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;

import java.util.List;

public class AudioChannelListAdapter extends BaseRecyclerAdapter<AudioChannelListAdapter.ViewHolder> {

    private Context context;

    private LayoutInflater inflater;

    private List<AudioChannelList> channels;

    /**
     * Set once from the account when the adapter is built, and compared against each channel's
     * principals in bindData.
     */
    private long currentUserId;

    public AudioChannelListAdapter(Context context, List<AudioChannelList> channels) {
        this.context = context;
        // The list is kept by reference, so a caller that changes it must notify the adapter
        // itself.
        this.channels = channels;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        currentUserId = StringUtils.toLong(Account.getInstance().getUserId());
    }

    @Override
    public int getItemCount() {
        return channels == null ? 0 : channels.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bindData(channels.get(position), position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.agora_conference_item, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_calling_type)
        ImageView iv_callingType;

        @BindView(R.id.tv_calling_principals)
        TextView tv_principals;

        @BindView(R.id.tv_calling_time)
        TextView tv_time;

        @BindView(R.id.tv_calling_coming)
        TextView tv_outcoming;

        @BindView(R.id.tv_calling_create_time)
        TextView tv_createTime;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindData(final AudioChannelList channel, final int position) {
            //0-语音通话，1-视频通话
            if (channel.type == 0)
                iv_callingType.setImageResource(R.drawable.agora_conference_item_voice);
            else
                iv_callingType.setImageResource(R.drawable.agora_conference_item_video);

            //根据userId集合获取姓名
            List<Contact> contacts = ContactDoc.getInstance().getContactsFromCollection(channel.principals);
            String name = "";
            // Joins names with the separator between them but not after the last, e.g. three
            // contacts A, B, C give A、B、C; no contacts leave an empty string.
            for (int i = 0; i < contacts.size(); i++) {
                if (i == contacts.size() - 1)
                    name += contacts.get(i).getFullName();
                else
                    name += contacts.get(i).getFullName() + "、";
            }
            tv_principals.setText(name);

            // A null principal, meaning the current user has no entry in this channel, falls
            // through to the normal color.
            Principal principal = AgoraUtils.findPrincipal(channel, currentUserId);
            //当前用户状态为1时文字显示为红色
            if (principal != null && principal.status == 1)
                tv_principals.setTextColor(context.getResources().getColor(R.color.color_FF3E33));
            else
                tv_principals.setTextColor(context.getResources().getColor(R.color.color_333333));

            // incoming 0 picks the first label; any other value picks the second.
            if (channel.incoming == 0)
                tv_outcoming.setText("呼入");
            else
                tv_outcoming.setText("呼出");

            AudioChannelInfo info = channel.detail;
            // Without detail or its principal list, the stored talkSeconds text is shown as is.
            if (info == null || info.principals == null) {
                tv_time.setText(channel.talkSeconds);
            } else {
                //取发起人的通话时长
                for (Principal p : info.principals) {
                    // Only the creator's entry is used: status 3 counts from its createdAt to now,
                    // otherwise over minus start, e.g. start 1000 and over 61000 pass 60000 to
                    // formatDuration.
                    if (channel.createdById == p.principalId) {
                        if (3 == p.status) {
                            tv_time.setText(AgoraUtils.formatDuration(System.currentTimeMillis() - p.createdAt));
                        } else {
                            tv_time.setText(AgoraUtils.formatDuration(p.over - p.start));
                        }
                        break;
                    }
                }
            }

            // createdAt is turned into a string before DateUtils formats it.
            tv_createTime.setText(DateUtils.formatDateTime(String.valueOf(channel.createdAt)));

            //条目点击事件
            itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    onItemClickListener.onItemClick(v, position);
                }
            });
        }
    }
}
