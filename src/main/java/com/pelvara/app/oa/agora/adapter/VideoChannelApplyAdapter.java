/*
 * Lists users who applied to join the current broadcast channel and lets the viewer reject each
 * one or place them as an audience member or a guest. setUsers supplies the user ids, and each row
 * wires its three buttons to rejectApply, dispatchToAudience and dispatchToGuest. Each action
 * sends a PUT with the channel's session id and the applicant id, and shows the activity's dialog
 * while the request runs. On success it posts an ApplyEvent for the applicant on the default
 * EventBus. The two dispatch actions first check the ChannelManager's current counts and, on
 * success, also record the applicant there.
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
import com.pelvara.app.oa.agora.event.ApplyEvent;
import com.pelvara.app.oa.agora.model.VideoDataInfo;
import com.pelvara.app.oa.agora.model.VideoDataResponse;
import com.pelvara.app.oa.agora.utils.AgoraUtils;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.PutRequest;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.lanritor.contact.Contact;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 视频广播申请列表
 *
 */

public class VideoChannelApplyAdapter extends RecyclerView.Adapter<VideoChannelApplyAdapter.ViewHolder>{

    private BaseActivity activity;
    private LayoutInflater inflater;
    private List<Long> userIds;
    /**
     * The singleton is captured at construction. Its session id names the channel in every
     * request, and its user lists drive the two capacity checks.
     */
    private ChannelManager channelManager = ChannelManager.getInstance();

    public VideoChannelApplyAdapter(BaseActivity activity) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
    }

    /**
     * 驳回申请
     */
    private void rejectApply(final long principalId) {
        // The dialog opened here is dismissed in both callbacks, so it closes whether the request
        // succeeds or fails. On failure, the server's message is shown and no event is posted.
        activity.showDialog();
        VideoDataInfo videoDataInfo = new VideoDataInfo();
        videoDataInfo.channelId = channelManager.getSessionId();
        videoDataInfo.principalId = principalId;
        PutRequest request = PelvaraRestClient.put("agora/broadcast/reject_apply");
        request.tag(VideoChannelApplyAdapter.this);
        request.body(Convert.toJson(videoDataInfo));
        request.execute(new WbgResponseCallback<WbgResponse<VideoDataResponse>>() {
            @Override
            public void onError(String code, String errorMsg) {
                activity.dismissDialog();
                activity.showToast(errorMsg);
            }

            @Override
            public void onSuccess(WbgResponse<VideoDataResponse> response) {
                activity.dismissDialog();
                // Unlike the two dispatch actions, rejection leaves ChannelManager untouched and
                // only posts the event, with the same second argument 1.
                EventBus.getDefault().post(new ApplyEvent(principalId, 1));
            }
        });
    }

    /**
     * 直接将申请人设置为观众
     *
     */
    private void dispatchToAudience(final long principalId) {
        // The capacity check runs before any dialog or request. With 94 audience users already
        // present, only the toast is shown; with 93, the request goes ahead.
        if (channelManager.getAudienceUsers().size() >= 94) {
            App.showToast("观众人数已满");
            return;
        }
        activity.showDialog();
        VideoDataInfo videoDataInfo = new VideoDataInfo();
        videoDataInfo.channelId = channelManager.getSessionId();
        videoDataInfo.principalId = principalId;
        PutRequest request = PelvaraRestClient.put("agora/broadcast/dispatchToAudience");
        request.tag(VideoChannelApplyAdapter.this);
        request.body(Convert.toJson(videoDataInfo));
        request.execute(new WbgResponseCallback<WbgResponse<String>>() {
            @Override
            public void onError(String code, String errorMsg) {
                activity.dismissDialog();
                activity.showToast(errorMsg);
            }

            @Override
            public void onSuccess(WbgResponse<String> response) {
                activity.dismissDialog();
                // Passes false here, where dispatchToGuest passes true. The local record is
                // updated before the event is posted.
                channelManager.preApplyUser(principalId, false);
                EventBus.getDefault().post(new ApplyEvent(principalId, 1));
            }
        });
    }

    /**
     * 直接将申请人设置为嘉宾
     *
     */
    private void dispatchToGuest(final long principalId) {
        // One is subtracted from the guest count before comparing. Six guest users give 6 - 1 = 5
        // and block the request, while five give 4 and let it through.
        if (channelManager.getGuestUsers().size() - 1 >= 5) {
            App.showToast("嘉宾人数已满");
            return;
        }
        activity.showDialog();
        VideoDataInfo videoDataInfo = new VideoDataInfo();
        videoDataInfo.channelId = channelManager.getSessionId();
        videoDataInfo.principalId = principalId;
        PutRequest request = PelvaraRestClient.put("agora/broadcast/dispatchToGuest");
        request.tag(VideoChannelApplyAdapter.this);
        request.body(Convert.toJson(videoDataInfo));
        request.execute(new WbgResponseCallback<WbgResponse<String>>() {
            @Override
            public void onError(String code, String errorMsg) {
                activity.dismissDialog();
                activity.showToast(errorMsg);
            }

            @Override
            public void onSuccess(WbgResponse<String> response) {
                activity.dismissDialog();
                channelManager.preApplyUser(principalId, true);
                EventBus.getDefault().post(new ApplyEvent(principalId, 1));
            }
        });
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The list comes only from setUsers. getItemCount reports 0 while it is null, so no bind
        // reaches a null list.
        holder.bindData(userIds.get(position));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_agora_video_apply, parent, false);
        return new ViewHolder(v);
    }

    /**
     * The caller's list is held by reference and every row is redrawn. Later changes to that list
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
        TextView tvRefuse;
        @BindView(R.id.tv_audience)
        TextView tvAudience;
        @BindView(R.id.tv_guest)
        TextView tvGuest;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Click listeners are replaced on each bind, so a recycled row acts on the id it now shows
         * rather than on an earlier one.
         */
        public void bindData(final Long userId) {
            Contact contact = Contact.fromId(userId);
            avatar.setImageURI(ImageUtil.getImageUrl(contact.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
            name.setText(contact.getFullName());

            // An empty department path is replaced by a placeholder text instead of leaving the
            // field blank.
            String dep = AgoraUtils.getDepartmentPaths(contact.getId());
            if (TextUtils.isEmpty(dep)) {
                dep = "无";
            }
            department.setText(dep);

            tvRefuse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rejectApply(userId);
                }
            });

            tvAudience.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatchToAudience(userId);
                }
            });

            tvGuest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatchToGuest(userId);
                }
            });
        }
    }

}
