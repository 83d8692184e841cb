package com.pelvara.app.oa.notification;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.utils.SimpleImageLoader;
import com.pelvara.app.oa.notification.model.NotificationData;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.List;

/**
 * Has two row types. Praise notifications (type 0) get a bare LikeViewHolder that only receives a
 * background colour. All others (type 1) get a full NormalNotificationViewHolder. Each row's
 * position is kept in its item view's tag for the click handlers.
 */
public class NotificationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    protected LayoutInflater inflater;
    private List<NotificationData> notifications;
    private Context context;


    private GenericDraweeHierarchyBuilder hierarchyBuilder;

    public NotificationListAdapter(Activity activity, List<NotificationData> notifications) {
        this.notifications = notifications;
        this.context = activity;
        this.inflater = activity.getLayoutInflater();

        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);

        hierarchyBuilder = new GenericDraweeHierarchyBuilder(activity.getResources());

        // The shared placeholder setup, with man100 and rounding, is prepared once. loadAvatar
        // builds a new hierarchy from it for each view.
        this.hierarchyBuilder = hierarchyBuilder.setPlaceholderImage(activity.getResources().getDrawable(R.drawable.man100), ScalingUtils.ScaleType.FIT_CENTER).setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER).setRoundingParams(roundingParams);
    }

    /**
     * An empty avatar sets a null URI, so the placeholder shows. Otherwise the small-size image
     * URL is used.
     */
    public void loadAvatar(String avatar, SimpleDraweeView view) {
        view.setHierarchy(hierarchyBuilder.build());
        view.setImageURI(TextUtils.isEmpty(avatar)?null:ImageUtil.getImageUrl(avatar, ImageUtil.ImageType.IAMGAE_SMALL));
    }

    public static interface OnItemClickListener {
        void onItemClick(int position);
    }

    public static interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    static class NormalNotificationViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_title)
        TextView mTVTitle;
        @BindView(R.id.tv_author)
        TextView mTVAuthor;
        @BindView(R.id.tv_at_me)
        TextView mTVAtMe;
        @BindView(R.id.tv_unread)
        TextView mTVUnRead;
        @BindView(R.id.tv_desc)
        TextView mTVDesc;
        @BindView(R.id.tv_time)
        TextView mTVTime;
        @BindView(R.id.avatar)
        SimpleDraweeView mImgAvatar;

        NormalNotificationViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    private static class LikeViewHolder extends RecyclerView.ViewHolder {

        LikeViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemCount() {
        return notifications == null ? 0 : notifications.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The value must match onCreateViewHolder, where 0 creates LikeViewHolder. The cast in
        // onBindViewHolder relies on non-praise rows being type 1.
        return NotificationUtils.isPraiseType(notifications.get(position)) ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NotificationData notificationData = notifications.get(position);
        // The tag is rewritten on every bind, so a recycled view reports its current position when
        // clicked.
        holder.itemView.setTag(position);

        if (NotificationUtils.isPraiseType(notificationData)) {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.color_f5f5f5));
        } else {
            NormalNotificationViewHolder viewHolder = (NormalNotificationViewHolder) holder;
            String avatar = notificationData.getLastSubjectAvatar();
            // 智能简报使用固定图标
            if((String.valueOf(111)).equals(notificationData.objectType)) {
                SimpleImageLoader loader = SimpleImageLoader.create();
                loader.setResourceId(R.drawable.icon_weimi_40x40);
                loader.into(viewHolder.mImgAvatar);
                loader.load();
            } else if(!TextUtils.isEmpty(avatar)) {
                loadAvatar(avatar, viewHolder.mImgAvatar);
            }

            NotificationData.LastSubject lastSubject = notificationData.lastSubjectMessage;
            // Without lastSubject, author, title, time and unread are left unbound for this row.
            if (lastSubject == null) {
                return;
            }
            if (lastSubject.createdByIdInfo != null) {
                viewHolder.mTVAuthor.setText(lastSubject.createdByIdInfo.fullname);
            }
            if (NotificationUtils.isAtMe(notificationData)) {
                viewHolder.mTVAtMe.setText(R.string.at_you);
                viewHolder.mTVAtMe.setVisibility(View.VISIBLE);
            } else if (NotificationUtils.isAtGroup(notificationData)) {
                viewHolder.mTVAtMe.setText(R.string.at_your_group);
                viewHolder.mTVAtMe.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mTVAtMe.setVisibility(View.GONE);
            }
            viewHolder.mTVTitle.setText(notificationData.title);
            // lastSubjectMessage is non-null here because of the return above.
            viewHolder.mTVTime.setText(DateUtils.formatTime(notificationData.lastSubjectMessage.createdAt));
            // An unread value of "0" or empty also hides the @ label chosen above. This step must
            // stay after that choice.
            if (TextUtils.equals("0", notificationData.unread) || TextUtils.isEmpty(notificationData.unread)) {
                viewHolder.mTVAtMe.setVisibility(View.GONE);
                viewHolder.mTVUnRead.setVisibility(View.GONE);
            } else {
                // Counts above 99 are capped: "150" shows "99+", while "42" shows as it is.
                if(StringUtils.toInt(notificationData.unread) > 99) {
                    viewHolder.mTVUnRead.setText("99+");
                } else {
                    viewHolder.mTVUnRead.setText(notificationData.unread);
                }
                viewHolder.mTVUnRead.setVisibility(View.VISIBLE);
            }

            // Type 111 rows hide author and time. Other rows set both visible again, which a
            // recycled view needs.
            if((String.valueOf(111)).equals(notificationData.objectType)) {
                viewHolder.mTVDesc.setText("智能简报");
                viewHolder.mTVAuthor.setVisibility(View.GONE);
                viewHolder.mTVTime.setVisibility(View.GONE);
            } else {
                viewHolder.mTVDesc.setText(NotificationUtils.getLastOperationText(notificationData));
                viewHolder.mTVAuthor.setVisibility(View.VISIBLE);
                viewHolder.mTVTime.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.notification_item_like, parent, false);
            LikeViewHolder holder = new LikeViewHolder(view);
            // Praise rows handle clicks only. Only normal rows get a long-click listener.
            view.setOnClickListener(this);
            return holder;
        } else {
            View view = inflater.inflate(R.layout.notification_item, parent, false);
            NormalNotificationViewHolder holder = new NormalNotificationViewHolder(view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            return holder;
        }
    }

    @Override
    public void onClick(View view) {
        if (itemClickListener != null) {
            // The position is the Integer tag set in onBindViewHolder.
            itemClickListener.onItemClick((Integer) view.getTag());
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (itemLongClickListener != null) {
            itemLongClickListener.onItemLongClick((Integer) view.getTag());
        }
        // Returns true even with no listener, so every long press is consumed.
        return true;
    }
}
