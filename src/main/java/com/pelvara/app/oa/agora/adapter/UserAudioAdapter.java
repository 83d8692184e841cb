/*
 * Shows call participants as round avatars with names and calling and mute indicators, optionally
 * preceded by a join cell. When joinEnabled is true, adapter position 0 is the join cell and each
 * later position maps to userData at position minus one. getItemCount, getItemViewType and
 * onBindViewHolder all apply this shift the same way. Taps on an avatar go to itemClickListener
 * with the userData index, and taps on the join icon go to joinClickListener. setUserData swaps
 * the list and refreshes all rows.
 */
package com.pelvara.app.oa.agora.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.model.AgoraUserData;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;
import com.pelvara.design.OnSingleClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 音视频人物显示头像
 */

public class UserAudioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference; null gives no participant rows, leaving only the join cell when that cell
     * is enabled.
     */
    private List<AgoraUserData> userData;
    private Context context;
    private GenericDraweeHierarchyBuilder hierarchyBuilder;
    private LayoutInflater inflater;
    /**
     * Both listeners may stay null; the click handlers check for null before calling them.
     */
    protected OnItemClickListener itemClickListener;
    protected OnJoinClickListener joinClickListener;
    /**
     * Set only by the constructor, so the position shift stays the same for the adapter's life.
     */
    private boolean joinEnabled = false; //默认无加入按钮

    /**
     * View types are these constants' ordinals: ITEM_TYPE_JOIN is 0 and ITEM_TYPE_USER is 1.
     */
    public enum TYPE{
        ITEM_TYPE_JOIN,  //第一个显示加入小组
        ITEM_TYPE_USER;  //其他为成员列表
    }

    public UserAudioAdapter(Activity context, List<AgoraUserData> data, boolean enabled){
        this.userData = data;
        this.joinEnabled = enabled;
        initContext(context);
    }

    /**
     * Builds the inflater once, along with the circular, center-cropped hierarchy builder with the
     * man100 placeholder that every avatar load reuses.
     */
    private void initContext(Context context){
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RoundingParams params = new RoundingParams();
        params.setRoundAsCircle(true);
        hierarchyBuilder = new GenericDraweeHierarchyBuilder(this.context.getResources())
                .setPlaceholderImage(this.context.getResources().getDrawable(R.drawable.man100), ScalingUtils.ScaleType.CENTER_CROP)
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .setRoundingParams(params);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The join layout is used only for the JOIN ordinal; any other view type gets a
        // participant row.
        if(viewType == TYPE.ITEM_TYPE_JOIN.ordinal()){
            View view = inflater.inflate(R.layout.agora_user_audio_join, parent, false);
            return new JoinViewHolder(view);
        }else {
            View view = inflater.inflate(R.layout.agora_user_audio_item, parent, false);
            return new UserViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        //第一个显示加入图标，其他为成员头像
        int viewType;
        // With the join cell disabled, every position is a participant; with it enabled, only
        // position 0 is the join cell.
        if (!joinEnabled) {
            viewType = TYPE.ITEM_TYPE_USER.ordinal();
        } else {
            if (position == 0) {
                viewType = TYPE.ITEM_TYPE_JOIN.ordinal();
            } else {
                viewType = TYPE.ITEM_TYPE_USER.ordinal();
            }
        }
        return viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof JoinViewHolder){
            ((JoinViewHolder)holder).userJoinView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if(joinClickListener != null){
                        joinClickListener.onJoinClick(v);
                    }
                }
            });
        }else {
            // Undoes the join cell's offset: with joinEnabled, adapter position 3 reads userData
            // index 2.
            if (joinEnabled) --position;
            AgoraUserData data = userData.get(position);//第一个item为加入小组
            final UserViewHolder userHolder = (UserViewHolder) holder;
            //获取头像和用户名
            List<Long> uids = new ArrayList<>();
            uids.add(data.getUserId());
            // One contact is looked up per user id, and only the first match supplies the avatar
            // and name.
            ArrayList<Contact> contacts = ContactDoc.getInstance().getContactsFromCollection(uids);
            if (contacts.size() > 0) {
                String avatar = contacts.get(0).getAvatar();
                if (avatar != null && avatar.length() > 0) {
                    loadAvatar(avatar + "-small", userHolder.userAvatarView);
                } else {
                    loadAvatar("res:///" + R.drawable.man100, userHolder.userAvatarView);
                }
                userHolder.userNameView.setText(contacts.get(0).getFullName());
            } else {
                loadAvatar(null, userHolder.userAvatarView);
                userHolder.userNameView.setText("");
            }
            // Captures the already shifted index, so itemClickListener receives a userData index,
            // not an adapter position.
            final int dataPosition = position;
            userHolder.userAvatarView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, dataPosition);
                    }
                }
            });
            //呼叫提示
            int status = data.getUserStatus();
            if (16 == status) {
                userHolder.userCallingView.setVisibility(View.VISIBLE);
                userHolder.userAvatarView.setColorFilter(0xB200C0FE);
            } else if (32 == status) {
                userHolder.userCallingView.setVisibility(View.GONE);
                userHolder.userAvatarView.setColorFilter(0x00000000); //正常
            } else {
                userHolder.userCallingView.setVisibility(View.GONE);
                userHolder.userAvatarView.setColorFilter(0x00000000);
            }
            //静音状态
            if(data.isMute()){
                userHolder.userMuteView.setVisibility(View.VISIBLE);
            }else {
                userHolder.userMuteView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The join cell adds one row: four users give five rows, a null list with the join cell
        // gives one, and a null list without it gives zero.
        int size = joinEnabled ? (null == userData ? 1 : userData.size() + 1) : (null == userData ? 0 : userData.size());//第一个item为加入小组
        return size;
    }

    public void setUserData(List<AgoraUserData> userData) {
        // Replaces the reference and redraws every row; the view types and the position shift are
        // unchanged because joinEnabled is fixed.
        this.userData = userData;
        notifyDataSetChanged();
    }

    /**
     * This duplicates the loader in RecordDetailAdapter: a fresh hierarchy per call, and no
     * request (the placeholder) for an empty URL.
     */
    public void loadAvatar(String avatarUrl, SimpleDraweeView userAvatarView) {
        userAvatarView.setHierarchy(hierarchyBuilder.build());
        // Without a URL there is no request and the placeholder shows.
        ImageRequest request = TextUtils.isEmpty(avatarUrl) ? null
                : ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).setProgressiveRenderingEnabled(true).build();
        PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
        // Reusing the view's current controller lets Fresco recycle it for the new request.
        controller.setOldController(userAvatarView.getController());
        controller.setAutoPlayAnimations(true);
        controller.setImageRequest(request);
        userAvatarView.setController(controller.build());
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setJoinClickListener(OnJoinClickListener joinClickListener) {
        this.joinClickListener = joinClickListener;
    }

    /**
     * Participant row views, assigned by ButterKnife.bind in the constructor; the fields are
     * package-visible for that binding.
     */
    public static class UserViewHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.iv_audio_user_avatar)
        SimpleDraweeView userAvatarView;
        @BindView(R.id.iv_audio_mute)
        ImageView userMuteView;
        @BindView(R.id.tv_audio_calling)
        TextView userCallingView;
        @BindView(R.id.tv_audio_user_name)
        TextView userNameView;

        public UserViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public static class JoinViewHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.iv_audio_user_join)
        ImageView userJoinView;

        public JoinViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * position is the index into userData, already adjusted for the join cell.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnJoinClickListener{
        void onJoinClick(View view);
    }
}
