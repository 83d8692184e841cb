/*
 * Builds a flat list of rows for managing a channel's participants. The rows are a title, then
 * guest rows or an empty-state row, then a second title, then audience rows or an empty-state row,
 * all read from the ChannelManager singleton. Each row is a Data entry whose type picks one of
 * three view holders, so getItemViewType, onCreateViewHolder and onBindViewHolder must agree on
 * the type constants. Selection lives on the Data entries, and selectAll, the row click handler
 * and refresh each report the new selected count through OnClickListener.onSelectionCountChanged.
 * User-row buttons pass the row's user id to the same listener, and editMode decides whether
 * checkboxes show and rows react to clicks.
 */
package com.pelvara.app.oa.agora.adapter;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.ChannelManager;
import com.pelvara.app.oa.agora.model.AgoraUser;
import com.pelvara.app.oa.agora.utils.AgoraUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.Contact;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AgoraManagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read by every UserViewHolder at bind time, so a change only shows once setEditMode calls
     * notifyDataSetChanged.
     */
    private boolean editMode;

    /**
     * Row types are stored in Data.type and returned as view types; any value other than
     * TYPE_TITLE or TYPE_EMPTY is created and bound as a UserViewHolder.
     */
    public static final int TYPE_TITLE = 0;

    public static final int TYPE_GUEST = 1;

    public static final int TYPE_AUDIENCE = 2;

    public static final int TYPE_EMPTY = 3;

    /**
     * Rebuilt from scratch by buildItems, so selection flags held in its entries do not survive a
     * refresh.
     */
    private List<Data> dataList;

    private LayoutInflater inflater;

    private OnClickListener clickListener;

    private final ChannelManager channelManager;

    /**
     * Guest and audience data are taken from ChannelManager here once; later changes in the
     * channel show only after refresh.
     */
    public AgoraManagerAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.channelManager = ChannelManager.getInstance();
        buildItems();
    }

    private void buildItems() {
        dataList = new ArrayList<>();
        dataList.add(new Data(TYPE_TITLE, "参会嘉宾"));

        Collection<AgoraUser> guest = channelManager.getGuestUsers().values();

        // With at most one guest the section gets only the empty-state row; otherwise each guest
        // except the creator gets a row, e.g. guests {creator, A, B} give two guest rows.
        if (guest.size() <= 1)
            dataList.add(new Data(TYPE_EMPTY, "暂无参会嘉宾"));
        else {
            for (AgoraUser user : guest) {
                if (user.getUserId() == channelManager.getCreatorId())
                    continue;
                dataList.add(new Data(TYPE_GUEST, user));
            }
        }
        dataList.add(new Data(TYPE_TITLE, "参会观众"));

        Collection<AgoraUser> audience = channelManager.getAudienceUsers().values();

        // An empty audience map gives a single empty-state row under the second title.
        if (audience.size() == 0)
            dataList.add(new Data(TYPE_EMPTY, "暂无参会观众"));
        else {
            for (AgoraUser user : audience) {
                dataList.add(new Data(TYPE_AUDIENCE, user));
            }
        }
    }

    //获取已选中的userId列表
    public List<Long> getSelectedUserIds() {
        // Walks every row in list order; only user rows can become selected, through selectAll or
        // the row click, so data.user is set for each selected entry.
        List<Long> userIds = new ArrayList<>();
        for (Data data : dataList) {
            if (data.selected)
                userIds.add(data.user.getUserId());
        }

        return userIds;
    }

    public void refresh() {
        // buildItems creates fresh entries with selected false, so the count reported next is zero
        // and any earlier selection is dropped.
        buildItems();
        //选择的条目改变
        if (clickListener != null) {
            clickListener.onSelectionCountChanged(getSelectedUserIds().size());
        }

        notifyDataSetChanged();
    }

    //全选
    public void selectAll() {
        for (Data data : dataList) {
            // Title and empty-state rows are skipped because they carry no user, and
            // getSelectedUserIds would read their null user if they were selected.
            if (data.type == TYPE_GUEST || data.type == TYPE_AUDIENCE) {
                data.selected = true;
            }
        }
        //选择的条目改变
        if (clickListener != null) {
            clickListener.onSelectionCountChanged(getSelectedUserIds().size());
        }

        notifyDataSetChanged();
    }

    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    //设置进入编辑模式，会显示checkbox
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return dataList.get(position).type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Data data = dataList.get(position);
        // Each cast relies on onCreateViewHolder having built the matching holder for the same
        // type; a mismatch would throw ClassCastException.
        if (getItemViewType(position) == TYPE_TITLE)
            ((TitleViewHolder) holder).bindData(data);
        else if (getItemViewType(position) == TYPE_EMPTY) {
            ((EmptyViewHolder) holder).bindData(data);
        } else
            ((UserViewHolder) holder).bindData(data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_TITLE) {
            View view = inflater.inflate(R.layout.agora_manager_title_item, parent, false);
            return new TitleViewHolder(view);
        } else if (viewType == TYPE_EMPTY) {
            View view = inflater.inflate(R.layout.agora_manager_empty_item, parent, false);
            return new EmptyViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.agora_manager_user_item, parent, false);
            return new UserViewHolder(view);
        }
    }

    /**
     * One row: title and empty rows use text, user rows use user, and both constructors start with
     * selected false.
     */
    public class Data {
        int type;
        String text;
        AgoraUser user;
        boolean selected;

        public Data(int type, String text) {
            this.type = type;
            this.text = text;
            this.selected = false;
        }

        public Data(int type, AgoraUser user) {
            this.type = type;
            this.user = user;
            this.selected = false;
        }
    }


    public class UserViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.avatar)
        SimpleDraweeView avatar;

        @BindView(R.id.name)
        TextView name;

        @BindView(R.id.department)
        TextView department;

        @BindView(R.id.mute)
        ImageView mute;

        @BindView(R.id.toAudience)
        ImageView toAudience;

        @BindView(R.id.toGuest)
        ImageView toGuest;

        @BindView(R.id.remove)
        ImageView remove;

        @BindView(R.id.status)
        TextView status;

        @BindView(R.id.check)
        CheckBox cb_check;

        public UserViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindData(final Data data) {

            RelativeLayout layout = (RelativeLayout) itemView;
            //布局变化时的过渡动画
            LayoutTransition transition = new LayoutTransition();
            // A new LayoutTransition is attached on every bind so visibility changes inside the
            // row, such as the checkbox and buttons, animate.
            layout.setLayoutTransition(transition);

            //编辑模式，显示checkbox
            if (editMode) {
                cb_check.setVisibility(View.VISIBLE);
                cb_check.setChecked(data.selected);
                // The click flips the state read from the checkbox, stores it on the Data entry so
                // it survives rebinding, then reports the new selected total.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        data.selected = !cb_check.isChecked();
                        cb_check.setChecked(data.selected);
                        //选择的条目改变
                        if (clickListener != null) {
                            clickListener.onSelectionCountChanged(getSelectedUserIds().size());
                        }
                    }
                });
            } else {
                // Outside edit mode the row click is removed, so a toggle listener set in edit
                // mode does not stay on a recycled row.
                cb_check.setVisibility(View.GONE);
                itemView.setOnClickListener(null);
            }

            cb_check.setVisibility(editMode ? View.VISIBLE : View.GONE);

            // A user row needs an AgoraUser with a contact; the name, avatar and department all
            // come from it.
            Contact contact = data.user.getContact();
            final AgoraUser user = data.user;

            avatar.setImageURI(ImageUtil.getImageUrl(contact.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
            name.setText(contact.getFullName());
            String path = AgoraUtils.getDepartmentPaths(contact.getId());
            // An empty or null department path is replaced by a fixed fallback label.
            if (TextUtils.isEmpty(path))
                path = "无";
            department.setText(path);

            // Guest rows offer the move-to-audience button; only status 3 also shows the mute
            // toggle, whose selected state mirrors isMuteAudio.
            if (data.type == TYPE_GUEST) {
                toGuest.setVisibility(View.GONE);
                toAudience.setVisibility(View.VISIBLE);
                toAudience.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null)
                            clickListener.onToAudienceClick(v, user.getUserId());
                    }
                });
                if (user.getStatus() == 3) {
                    mute.setVisibility(View.VISIBLE);
                    mute.setSelected(user.isMuteAudio());
                    mute.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (clickListener != null)
                                clickListener.onMuteClick(v, user.getUserId());
                        }
                    });
                } else {
                    mute.setVisibility(View.GONE);
                }
            } else if (data.type == TYPE_AUDIENCE) {
                // Audience rows never show mute and offer only the move-to-guest button.
                mute.setVisibility(View.GONE);
                toAudience.setVisibility(View.GONE);
                toGuest.setVisibility(View.VISIBLE);
                toGuest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null)
                            clickListener.onToGuestClick(v, user.getUserId());
                    }
                });
            }
            // Remove is wired for both user row types; every listener captures the user from this
            // bind, so a recycled row acts on the user it now shows.
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null)
                        clickListener.onRemoveClick(v, user.getUserId());
                }
            });

            // Colors are reset before the status check because holders are recycled; without this
            // a row last bound to status 6 would keep the dimmed colors.
            name.setTextColor(Color.parseColor("#666666"));
            department.setTextColor(Color.parseColor("#666666"));
            //显示状态
            if (user.getStatus() == 1) {
                status.setVisibility(View.VISIBLE);
                status.setText("呼叫中");
            } else if (user.getStatus() == 6) {
                status.setVisibility(View.VISIBLE);
                status.setText("离线");
                name.setTextColor(Color.parseColor("#B3B3B3"));
                department.setTextColor(Color.parseColor("#B3B3B3"));
            } else if (user.getStatus() == 2) {
                status.setVisibility(View.VISIBLE);
                status.setText("拒接");
            } else
                status.setVisibility(View.GONE);
        }
    }

    /**
     * Static, so it only shows the Data text and reads none of the adapter's state.
     */
    static class TitleViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.title)
        TextView title;

        private TitleViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindData(Data data) {
            title.setText(data.text);
        }
    }


    /**
     * Static like TitleViewHolder; it shows the empty-state text carried by the Data entry.
     */
    static class EmptyViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.msg)
        TextView msg;

        private EmptyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindData(Data data) {
            msg.setText(data.text);
        }
    }

    /**
     * Every user action passes the row's user id, and onSelectionCountChanged receives the number
     * of selected rows after each change.
     */
    public interface OnClickListener {
        void onMuteClick(View view, long userId);

        void onToAudienceClick(View view, long userId);

        void onToGuestClick(View view, long userId);

        void onRemoveClick(View view, long userId);

        void onSelectionCountChanged(int count);
    }
}
