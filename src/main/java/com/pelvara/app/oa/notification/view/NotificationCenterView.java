package com.pelvara.app.oa.notification.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.notification.NotificationLikeActivity;
import com.pelvara.app.oa.notification.NotificationTypeListActivity;
import com.pelvara.app.oa.notification.NotificationUtils;
import com.pelvara.app.oa.notification.model.NotificationData;
import com.pelvara.app.oa.work.utils.WorkPreferences;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.Callback;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.statistic.PelvaraAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical list of notification type rows; the like row, when present, is always inserted at index
 * 0.
 */
public class NotificationCenterView extends LinearLayout {

    private Activity context;

    private List<NotificationTypeModel> modelList = new ArrayList<>();

    public NotificationCenterView(Context context) {
        this(context, null);
    }

    public NotificationCenterView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotificationCenterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public NotificationCenterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // An Activity is required because the rows start activities from this stored reference.
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("NotificationCenterView needs an Activity context object");
        }
        this.context = (Activity) context;

        setOrientation(VERTICAL);
    }

    /**
     * Replaces every row and copies the caller's list, so later changes to that list do not affect
     * this view.
     */
    public void initNotificationData(List<NotificationTypeModel> modelList){
        removeAllViews();
        this.modelList.clear();
        this.modelList.addAll(modelList);
        NotificationTypeModel likeModel = null;
        for (NotificationTypeModel model : this.modelList
                ) {
            if(model.isLike){
                likeModel = model;
            }
            addItemView(model);
        }
        // A like row is built from stored preferences only when the count is positive and the
        // given list has no like model. A stored time of 0 falls back to the current time.
        int likeUnreadCount = WorkPreferences.getLikeUnreadCount();
        if(likeUnreadCount > 0 && likeModel == null) {
            NotificationTypeModel model = new NotificationTypeModel();
            model.isLike = true;
            model.iconRes = R.drawable.ic_like_with_padding;
            model.unreadCount = likeUnreadCount;
            model.title = getContext().getString(R.string.like_notification_tip);
            model.time = WorkPreferences.getLikeTime() == 0 ? System.currentTimeMillis() : WorkPreferences.getLikeTime();
            addLikeView(model);
        }
    }

    private void addItemView(NotificationTypeModel model){
        // Errors are logged per row, so one failing model does not stop the remaining rows from
        // being added.
        try{
            if(model != null && model.isLike){
                addLikeView(model);
            }else {
                addNotiView(model);
            }
        }catch (Exception e){
            PelvaraLog.logException(e);
        }
    }


    private void addLikeView(NotificationTypeModel model){
        if(model == null){
            return;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.notification_type_like_layout,null);
        LikeViewHolder holder = new LikeViewHolder(view);
        view.setTag(holder);
        updateLikeView(holder,model);
        addView(view,0);
    }

    private void addNotiView(NotificationTypeModel model){
        if(model == null){
            return;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.notification_type_item_layout,null);
        NotificationItemViewHolder holder = new NotificationItemViewHolder(view);
        holder.icon.setImageResource(model.iconRes);
        view.setTag(holder);
        updateNotiView(holder,model);
        addView(view);
    }

    private void updateLikeView(LikeViewHolder holder, final NotificationTypeModel model){
        holder.icon.setImageResource(model.iconRes);
        // The title is used as a format string that receives the unread count.
        holder.title.setText(String.format(model.title,model.unreadCount));
        holder.time.setText(DateUtils.formatTime(String.valueOf(model.time)));
        holder.itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, NotificationLikeActivity.class);
                context.startActivity(intent);
                // The like screen is opened before the server confirms; the stored count and time
                // are reset only in that callback.
                changeLikeToRead();
                PelvaraAgent.trackEvent("M10519");
            }
        });
    }

    private void updateNotiView(NotificationItemViewHolder holder,final NotificationTypeModel model){
        String unreadTip = model.unreadCount + "";
        // Counts above 99 are capped, so 150 shows "99+" while 99 shows "99".
        if(model.unreadCount > 99){
            unreadTip = "99+";
        }
        holder.unreadTip.setText(unreadTip);
        holder.title.setText(model.title);
        holder.desc.setText(model.desc);
        holder.time.setText(DateUtils.formatTime(String.valueOf(model.time)));
        holder.itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTypeAction(model);
            }
        });
    }


    private void changeLikeToRead(){
        NotificationUtils.markAllLiked(new Callback<Void>() {
            @Override
            public void call(Void v) {
                WorkPreferences.setLikeUnreadCount(0);
                WorkPreferences.setLikeTime(0);
            }
        });
    }


    private void clickTypeAction(final NotificationTypeModel model){
        switch (model.type){
            case -7: PelvaraAgent.trackEvent("");break;
            case -6: PelvaraAgent.trackEvent("M10076");break;
            case -5: PelvaraAgent.trackEvent("M10518");break;
            case -4: PelvaraAgent.trackEvent("M10060");break;
            case -3: PelvaraAgent.trackEvent("M10065");break;
            case -2: PelvaraAgent.trackEvent("M10517");break;
            case -1: PelvaraAgent.trackEvent("M10071");break;
        }
        if(model.clickable){
            if(model.notification == null || "0".equals(model.notification.unread) || TextUtils.isEmpty(model.notification.unread)){
                return;
            }
            NotificationUtils.markChatLiked(model.notification.id, new Callback<Void>() {
                @Override
                public void call(Void v) {
                    model.notification.unread = "0";
                }
            });
            NotificationUtils.openNotificationDetail(context, model.notification);
        }else {
            Intent intent = new Intent(context, NotificationTypeListActivity.class);
            intent.putExtra("type", model.type);
            intent.putExtra("title", model.title);
            // Only type -11 sends false here; every other type sends true.
            intent.putExtra("showMeRelated",model.type != -11);
            context.startActivity(intent);
        }
    }

    public static class  NotificationTypeModel{
        public boolean isLike;
        public int iconRes;
        public int unreadCount;
        public String title;
        public String desc;
        public long time;
        public boolean clickable = true;
        public int type;
        public NotificationData notification;
    }

    private class NotificationItemViewHolder{
        View itemView;
        public ImageView icon;
        public TextView title;
        public TextView desc;
        public TextView time;
        public TextView unreadTip;

        public NotificationItemViewHolder(View itemView){
            this.itemView = itemView;
            icon = itemView.findViewById(R.id.type_icon);
            title = (TextView) itemView.findViewById(R.id.textview_notification_title);
            desc = (TextView) itemView.findViewById(R.id.textview_notification_desc);
            time = (TextView) itemView.findViewById(R.id.textview_time);
            unreadTip = (TextView) itemView.findViewById(R.id.textview_unread_tip);
        }
    }

    private class LikeViewHolder{
        View itemView;
        public ImageView icon;
        public TextView title;
        public TextView time;

        public LikeViewHolder(View itemView){
            this.itemView = itemView;
            icon = itemView.findViewById(R.id.type_icon);
            title = (TextView) itemView.findViewById(R.id.textview_notification_title);
            time = (TextView) itemView.findViewById(R.id.textview_time);
        }
    }
}
