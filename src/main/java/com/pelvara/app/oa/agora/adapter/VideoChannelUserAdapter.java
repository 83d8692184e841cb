/*
 * Builds a RecyclerView list of call participants: an optional join tile followed by one video
 * tile per guest from the shared ChannelManager. The constructor and updateItems both rebuild the
 * item list from the manager. updateItems then runs DiffUtil against the list kept from the
 * previous build, so only changed tiles are rebound, and a Bundle of changed keys is passed as
 * payload for partial binds. Each user tile shows a name, a mute icon, a speaking animation and
 * either a status label or the user's Agora SurfaceView, which is created once per user and moved
 * between tiles. Taps go to an optional OnClickListener.
 */
package com.pelvara.app.oa.agora.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.ChannelManager;
import com.pelvara.app.oa.agora.model.AgoraUser;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class VideoChannelUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private List<Data> items;
    /**
     * Items from the last build. DiffCallback reads this as the old list, and updateItems points
     * it at the new list only after dispatching.
     */
    private List<Data> previousItems;
    /**
     * True lays tiles out as full-width rows of height itemSize; false lays them out as
     * full-height columns of width itemSize.
     */
    private boolean vertical;
    private int itemSize;
    /**
     * Recomputed on each build from joinEnabled and the current guest and audience counts.
     */
    private boolean showJoin;
    /**
     * Keeps the constructor flag, so updateItems can show the join tile only if the caller allowed
     * it at construction.
     */
    private boolean joinEnabled;

    /**
     * Shared singleton that the adapter reads from but does not own; every build takes guests and
     * audience from it.
     */
    private ChannelManager channelManager = ChannelManager.getInstance();

    private OnClickListener clickListener;

    /**
     * Type 0 marks the join tile and type 1 marks a user tile. Both lists start with the same
     * entries, so the first updateItems diff compares against this build. Example: showJoinView
     * true and 3 guests give join plus 3 users, 4 entries in each list.
     */
    public VideoChannelUserAdapter(Activity activity, boolean showJoinView, boolean vertical, int itemSize) {
        int restCount = channelManager.getAudienceUsers().size();
        List<AgoraUser> originGuests = channelManager.getGuestListExceptCurrent();
        previousItems = new ArrayList<>();
        items = new ArrayList<>();
        // The join entry is shown while there is still room for guests or audience
        showJoin = showJoinView && (originGuests.size() < 5 || restCount < 94);
        if (showJoin) {
            items.add(new Data(0, null));
            previousItems.add(new Data(0, null));
        }
        for (AgoraUser user : originGuests) {
            items.add(new Data(1, user.build()));
            previousItems.add(new Data(1, user.build()));
        }
        joinEnabled = showJoinView;
        this.itemSize = itemSize;
        this.vertical = vertical;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Static so that bind and partialBind share it. Statuses 1, 6 and 2 clear and hide the video
     * and show a gray label. Status 3 shows a blue label when video is muted, or attaches the
     * render view only while RTC is active. Any other status, or status 3 with video on and RTC
     * inactive, leaves the views unchanged.
     */
    public static void updateStatusView(AgoraUser user, FrameLayout videoView, TextView textView) {
        int status = user.getStatus();
        if (status == 1) {
            videoView.removeAllViews();
            videoView.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            textView.setText("呼叫中");
            textView.setBackgroundResource(R.drawable.shape_circle_gray);
        } else if (status == 6) {
            videoView.removeAllViews();
            videoView.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            textView.setText("离线");
            textView.setBackgroundResource(R.drawable.shape_circle_gray);
        } else if (status == 2) {
            videoView.removeAllViews();
            videoView.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            textView.setText("拒接");
            textView.setBackgroundResource(R.drawable.shape_circle_gray);
        } else if (status == 3) {
            if (user.isMuteVideo()) {
                videoView.removeAllViews();
                videoView.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                textView.setText("语音中");
                textView.setBackgroundResource(R.drawable.shape_circle_blue);
            } else if (ChannelManager.getInstance().isRtcActive()) {
                textView.setVisibility(View.GONE);
                videoView.removeAllViews();
                videoView.setVisibility(View.VISIBLE);
                videoView.addView(attachVideoView(user));
            }
        }
    }

    /**
     * Returns the user's render view. On first use it creates the view and registers it with the
     * RtcEngine: as local video when the id equals the own id, otherwise as remote video. An
     * existing view is first removed from its current parent, because a view can have only one
     * parent and the caller adds it to another FrameLayout. The cast requires that old parent to
     * be a FrameLayout.
     */
    private static SurfaceView attachVideoView(AgoraUser user) {
        SurfaceView closeBookRenderView = user.getSurfaceView();
        ChannelManager manager = ChannelManager.getInstance();
        if (closeBookRenderView == null) {
            // Create render view by RtcEngine
            closeBookRenderView = RtcEngine.CreateRendererView(App.context);
            // Stored on the user so later binds reuse this surface instead of creating and
            // registering another one.
            user.setSurfaceView(closeBookRenderView);
            VideoCanvas canvas = new VideoCanvas(closeBookRenderView, 2, (int) user.getUserId());
            if (user.getUserId() == manager.getSelfId()) {
                manager.getRtcEngine().setupLocalVideo(canvas);
            } else {
                manager.getRtcEngine().setupRemoteVideo(canvas);
            }
        } else {
            ViewParent parent = closeBookRenderView.getParent();
            if (parent != null) {
                ((FrameLayout) parent).removeView(closeBookRenderView);
            }
        }
        // The current speaker's surface stays below other media surfaces and requests stream type
        // 0. Every other user's surface becomes a media overlay and requests stream type 1, so
        // these surfaces draw above a non-overlay surface such as the speaker's.
        if (user.getUserId() == manager.getCurrentSpeakerId()) {
            closeBookRenderView.setZOrderOnTop(false);
            closeBookRenderView.setZOrderMediaOverlay(false);
            manager.getRtcEngine().setRemoteVideoStreamType((int) user.getUserId(), 0);
        } else {
            closeBookRenderView.setZOrderOnTop(true);
            closeBookRenderView.setZOrderMediaOverlay(true);
            manager.getRtcEngine().setRemoteVideoStreamType((int) user.getUserId(), 1);
        }
        return closeBookRenderView;
    }

    /**
     * Rebuilds items from the manager and lets DiffUtil work out inserts, removals, moves and
     * changes against previousItems. The order matters: the diff must be calculated and dispatched
     * while previousItems still holds the old list. If previousItems took the new list first, both
     * sides would be the same list and no inserts or removals would be found. Example: old join,
     * A, B and new join, B, C give a removal of A, an insertion of C and content checks for join
     * and B.
     */
    public void updateItems() {
        items = new ArrayList<>();
        int restCount = channelManager.getAudienceUsers().size();
        List<AgoraUser> originGuests = channelManager.getGuestListExceptCurrent();
        showJoin = joinEnabled && (originGuests.size() < 5 || restCount < 94);
        if (showJoin) {
            items.add(new Data(0, null));
        }
        for (AgoraUser user : originGuests) {
            items.add(new Data(1, user.build()));
        }
        // True turns on move detection, so a guest that changes place is moved rather than removed
        // and reinserted.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffCallback(), true);
        result.dispatchUpdatesTo(this);
        previousItems = items;
    }

    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // 0 for the join tile and 1 for user tiles; onCreateViewHolder branches on this value.
        return items.get(position).type;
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
        // Both tile kinds get the same sizing. In vertical mode a tile is a full-width row of
        // itemSize pixels with 3dp top and bottom margins; otherwise it is a full-height column of
        // itemSize pixels with 3dp side margins. The cast relies on inflating with the
        // RecyclerView parent, whose layout params are margin params.
        if (viewType == 0) {
            View joinView = inflater.inflate(R.layout.agora_user_video_join, parent, false);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) joinView.getLayoutParams();
            if (vertical) {
                params.height = itemSize;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.leftMargin = 0;
                params.rightMargin = 0;
                params.topMargin = Utils.dp2px(3.0F);
                params.bottomMargin = Utils.dp2px(3.0F);
            } else {
                params.width = itemSize;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                params.leftMargin = Utils.dp2px(3.0F);
                params.rightMargin = Utils.dp2px(3.0F);
                params.topMargin = 0;
                params.bottomMargin = 0;
            }
            return new JoinViewHolder(joinView);
        }
        View itemView = inflater.inflate(R.layout.agora_user_video_item, parent, false);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        if (vertical) {
            params.height = itemSize;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.leftMargin = 0;
            params.rightMargin = 0;
            params.topMargin = Utils.dp2px(3.0F);
            params.bottomMargin = Utils.dp2px(3.0F);
        } else {
            params.width = itemSize;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.leftMargin = Utils.dp2px(3.0F);
            params.rightMargin = Utils.dp2px(3.0F);
            params.topMargin = 0;
            params.bottomMargin = 0;
        }
        return new UserViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full rebind. Otherwise user tiles apply the Bundle from
        // the first payload only, and join tiles just set their click listener again.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            if (holder instanceof JoinViewHolder) {
                ((JoinViewHolder) holder).bind();
            } else {
                Bundle bundle = (Bundle) payloads.get(0);
                ((UserViewHolder) holder).partialBind(position, bundle);
            }
        }
    }

    /**
     * Callbacks for taps on the join tile and on user tiles; a user tap carries that user's id.
     */
    public interface OnClickListener {
        void onJoinClick(View view);

        void onUserClick(View view, long userId);
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_agora_user_name)
        TextView tv_name;
        @BindView(R.id.iv_video_item_mute)
        ImageView iv_mute;
        @BindView(R.id.iv_volume)
        ImageView iv_volume;
        @BindView(R.id.layout_screen)
        FrameLayout layout_video;
        @BindView(R.id.tv_status)
        TextView tv_status;

        public UserViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Full bind of a user tile. The own id gets a fixed label instead of a contact name, the
         * mute icon follows audio mute, and the volume drawable, which must be an
         * AnimationDrawable, animates only while the user is speaking. The status or video area
         * goes through updateStatusView. The click listener is replaced on every bind, so it
         * captures the user at the current position.
         */
        public void bind(int position) {
            final AgoraUser user = items.get(position).user;
            if (user.getUserId() == channelManager.getSelfId()) {
                tv_name.setText("我");
            } else {
                Contact contact = ContactDoc.getInstance().getContact(user.getUserId());
                tv_name.setText(contact.getFullName());
            }
            iv_mute.setVisibility(user.isMuteAudio() ? View.VISIBLE : View.GONE);
            if (user.isSpeaking()) {
                ((AnimationDrawable) iv_volume.getDrawable()).start();
                iv_volume.setVisibility(View.VISIBLE);
            } else {
                ((AnimationDrawable) iv_volume.getDrawable()).stop();
                iv_volume.setVisibility(View.GONE);
            }
            updateStatusView(user, layout_video, tv_status);
            itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    if (clickListener != null) {
                        clickListener.onUserClick(view, user.getUserId());
                    }
                }
            });
        }

        /**
         * Applies only the keys present in the payload Bundle. It reads current values from the
         * user at this position, not the values stored in the Bundle.
         */
        public void partialBind(int position, Bundle bundle) {
            AgoraUser user = items.get(position).user;
            Set<String> keys = bundle.keySet();
            for (String key : keys) {
                // A mute change stops and hides the speaking indicator before the mute icon is
                // updated, unless the same payload also carries a speaking change.
                if ("KEY_MUTE_AUDIO".equals(key)) {
                    if (!bundle.containsKey("KEY_SPEAKING")) {
                        ((AnimationDrawable) iv_volume.getDrawable()).stop();
                        iv_volume.setVisibility(View.GONE);
                    }
                    iv_mute.setVisibility(user.isMuteAudio() ? View.VISIBLE : View.GONE);
                } else if ("KEY_SPEAKING".equals(key)) {
                    if (user.isSpeaking()) {
                        AnimationDrawable animationDrawable = (AnimationDrawable) iv_volume.getDrawable();
                        if (!animationDrawable.isRunning()) {
                            animationDrawable.start();
                        }
                        iv_volume.setVisibility(View.VISIBLE);
                    } else {
                        ((AnimationDrawable) iv_volume.getDrawable()).stop();
                        iv_volume.setVisibility(View.GONE);
                    }
                } else if ("KEY_STATUS".equals(key)) {
                    updateStatusView(user, layout_video, tv_status);
                } else if ("KEY_MUTE_VIDEO".equals(key)) {
                    updateStatusView(user, layout_video, tv_status);
                }
            }
        }
    }

    /**
     * Join tile. bind sets the listener on the add icon only, not on the whole tile.
     */
    class JoinViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_video_add)
        ImageView iv_join;

        public void bind() {
            iv_join.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    if (clickListener != null) {
                        clickListener.onJoinClick(view);
                    }
                }
            });
        }

        private JoinViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * One list entry: type 0 with a null user for the join tile, or type 1 with a user.
     */
    private class Data {
        private int type;
        private AgoraUser user;

        public Data(int type, AgoraUser user) {
            this.type = type;
            this.user = user;
        }
    }

    /**
     * Compares previousItems (old) with items (new) by reading the adapter fields directly, so it
     * gives meaningful results only during the calculateDiff call in updateItems.
     */
    private class DiffCallback extends DiffUtil.Callback {
        @Override
        public int getOldListSize() {
            return previousItems == null ? 0 : previousItems.size();
        }

        @Override
        public int getNewListSize() {
            return items == null ? 0 : items.size();
        }

        /**
         * Join tiles match each other, and user tiles match by user id. The user check runs only
         * when both types are equal and not 0, so the null user of a join entry is never
         * dereferenced.
         */
        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            Data previousData = previousItems.get(oldItemPosition);
            Data newData = items.get(newItemPosition);
            return previousData.type == newData.type
                    && (previousData.type == 0 || previousData.user.getUserId() == newData.user.getUserId());
        }

        /**
         * A join tile is never reported unchanged, so every update dispatches a change for it;
         * getChangePayload returns null for it, and it is rebound in full. User tiles count as
         * equal only when audio mute, video mute, speaking and status all match.
         */
        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            Data previousData = previousItems.get(oldItemPosition);
            Data newData = items.get(newItemPosition);
            return previousData.type != 0 && newData.type != 0
                    && previousData.user.isMuteAudio() == newData.user.isMuteAudio()
                    && previousData.user.isMuteVideo() == newData.user.isMuteVideo()
                    && previousData.user.isSpeaking() == newData.user.isSpeaking()
                    && previousData.user.getStatus() == newData.user.getStatus();
        }

        @Nullable
        @Override
        public Object getChangePayload(int oldItemPosition, int newItemPosition) {
            Data previousData = previousItems.get(oldItemPosition);
            Data newData = items.get(newItemPosition);
            if (previousData.type == 0 || newData.type == 0) {
                return null;
            }
            Bundle bundle = new Bundle();
            if (previousData.user.isMuteAudio() != newData.user.isMuteAudio()) {
                bundle.putBoolean("KEY_MUTE_AUDIO", newData.user.isMuteAudio());
            }
            if (previousData.user.isSpeaking() != newData.user.isSpeaking()) {
                bundle.putBoolean("KEY_SPEAKING", newData.user.isSpeaking());
            }
            if (previousData.user.getStatus() != newData.user.getStatus()) {
                bundle.putInt("KEY_STATUS", newData.user.getStatus());
            } else if (previousData.user.isMuteVideo() != newData.user.isMuteVideo()) {
                bundle.putBoolean("KEY_MUTE_VIDEO", newData.user.isMuteVideo());
            }
            if (bundle.size() == 0) {
                return null;
            }
            return bundle;
        }
    }
}
