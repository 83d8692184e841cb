/*
 * Lists users who raised a hand in the current channel, with one button to refuse each request and
 * one to accept it. setUsers supplies the user ids, and each row shows the contact's avatar, name
 * and department path. Refusing sends a PUT with the channel's session id and the user id, and on
 * success posts a HandUpDownEvent on the default EventBus. Accepting hands the user id and the
 * activity to ChannelManager.checkAndSwitchAudience.
 */
package com.pelvara.app.oa.agora.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.ChannelManager;
import com.pelvara.app.oa.agora.event.HandUpDownEvent;
import com.pelvara.app.oa.agora.model.VideoDataInfo;
import com.pelvara.app.oa.agora.utils.AgoraUtils;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.PutRequest;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.lanritor.contact.Contact;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 视频频道举手
 *
 */

public class VideoChannelHandUpAdapter extends RecyclerView.Adapter<VideoChannelHandUpAdapter.ViewHolder>{

    private BaseActivity activity;
    private LayoutInflater inflater;
    private List<Long> userIds;

    public VideoChannelHandUpAdapter(BaseActivity activity) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
    }

    private void refuseHandUp(final long principalId) {
        // The dialog is dismissed in both callbacks, so it closes whether the request succeeds or
        // fails. On failure, the server's message is shown as a toast and no event is posted.
        activity.showDialog();
        VideoDataInfo videoDataInfo = new VideoDataInfo();
        // The session id is read from the ChannelManager singleton at click time, so the request
        // targets whichever channel is current then.
        videoDataInfo.channelId = ChannelManager.getInstance().getSessionId();
        videoDataInfo.principalId = principalId;
        PutRequest request = PelvaraRestClient.put("agora/broadcast/refuse_hand_up");
        request.tag(VideoChannelHandUpAdapter.this);
        request.body(Convert.toJson(videoDataInfo));
        request.execute(new WbgResponseCallback<WbgResponse<VideoDataInfo>>() {
            @Override
            public void onError(String code, String errorMsg) {
                activity.dismissDialog();
                activity.showToast(errorMsg);
            }

            @Override
            public void onSuccess(WbgResponse<VideoDataInfo> response) {
                activity.dismissDialog();
                EventBus.getDefault().post(new HandUpDownEvent(principalId, 1));
            }
        });
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // userIds is set only through setUsers. getItemCount reports 0 while it is null, so no
        // bind reaches a null list.
        holder.bindData(userIds.get(position));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_agora_video_hand_up, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Replaces the held list reference and redraws every row. Later changes to the caller's list
     * appear only after another notify call.
     */
    public void setUsers(List<Long> userIds) {
        this.userIds = userIds;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return userIds == null ? 0 : userIds.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.avatar)
        SimpleDraweeView avatar;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.department)
        TextView department;
        @BindView(R.id.refuse)
        TextView refuse;
        @BindView(R.id.accept)
        TextView accept;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Click listeners are reset on each bind, so a recycled row acts on the user id it now
         * displays.
         */
        public void bindData(final Long userId) {
            Contact contact = Contact.fromId(userId);
            avatar.setImageURI(ImageUtil.getImageUrl(contact.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
            name.setText(contact.getFullName());

            String dep = AgoraUtils.getDepartmentPaths(contact.getId());
            if (TextUtils.isEmpty(dep)) {
                dep = "无";
            }
            department.setText(dep);

            refuse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refuseHandUp(userId);
                }
            });

            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Accepting makes no request from this adapter and opens no dialog. The check
                    // and the switch are left to ChannelManager, which is given the activity.
                    ChannelManager.getInstance().checkAndSwitchAudience(activity, userId);
                }
            });
        }
    }

}
