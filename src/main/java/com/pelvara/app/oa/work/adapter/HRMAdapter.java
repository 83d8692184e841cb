/*
 * Shows HR reminders as two kinds of rows. Items flagged isEmpty become a title-only placeholder
 * row, and all others become a content row with an avatar, a time and a message built from the
 * reminder's receiveType and remindType. getItemViewType picks the kind, onCreateViewHolder maps 0
 * to content and 1 to placeholder, and onBindViewHolder casts by holder class. Tapping a content
 * row either opens the regularization screen, or saves the reminder id and loads approval options
 * for a type name taken from a string array read once in the constructor.
 */
package com.pelvara.app.oa.work.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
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
import com.pelvara.app.oa.approval.util.DataPreprocessUtil;
import com.pelvara.app.oa.hrm.HrmRegularizationActivity;
import com.pelvara.app.oa.hrm.model.RemindItem;
import com.pelvara.app.oa.hrm.utils.HrmDataUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;

import java.util.List;

public class HRMAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    private List<RemindItem> items;
    private String[] approvalTypes; //审批字段

    public HRMAdapter(Activity activity){
        this.activity = activity;
        // handleItemClick reads indexes 3 and 4 of this array, so the resource array must have at
        // least five entries.
        approvalTypes = activity.getResources().getStringArray(R.array.hrm_approval_type);
    }

    /**
     * Item 点击事件
     */
    private void handleItemClick(RemindItem item, View view){
        if(item == null){
            return;
        }

        // receiveType 2 opens HrmRegularizationActivity whatever the remindType. Otherwise only
        // remindType 1 or 2 does anything, choosing array entry 3 or 4 respectively, and any other
        // value returns without action.
        if(2 == item.receiveType){
            HrmRegularizationActivity.navHrmRegularizationActivity(activity, item);
        }else{
            if(1 == item.remindType){
                //员工转正
                HrmDataUtils.saveRemindId(item.id);
                DataPreprocessUtil.loadApprovalOptions(activity, approvalTypes[3], HrmDataUtils.buildRemindUserParams(item));
            }else if(2 == item.remindType){
                //合同到期
                HrmDataUtils.saveRemindId(item.id);
                DataPreprocessUtil.loadApprovalOptions(activity, approvalTypes[4], HrmDataUtils.buildRemindUserParams(item));
            }
        }
    }

    public void setData(List<RemindItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // isEmpty true gives type 1 (placeholder) and false gives 0 (content). onCreateViewHolder
        // relies on the same mapping.
        return items.get(position).isEmpty ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final RemindItem item = items.get(position);
        // Only two holder classes are created, so anything that is not a TitleHolder is cast to
        // ContentHolder.
        if (holder instanceof TitleHolder) {
            ((TitleHolder) holder).tvTitle.setText(item.title);
        } else {
            ContentHolder contentHolder = (ContentHolder) holder;
            contentHolder.avatar.setImageURI(ImageUtil.getImageUrl(item.wmAvatar, ImageUtil.ImageType.IAMGAE_SMALL));
            // The first row gets its own dot drawable and text colors. The else branch sets all
            // three back so that a recycled holder that last showed row 0 does not keep them.
            if (position == 0) {
                contentHolder.img.setImageDrawable(activity.getResources().getDrawable(R.drawable.shape_circle_f86a55));
                contentHolder.tvTitle.setTextColor(activity.getResources().getColor(R.color.color_F86A55));
                contentHolder.tvContent.setTextColor(activity.getResources().getColor(R.color.color_333333));

            } else {
                contentHolder.img.setImageDrawable(activity.getResources().getDrawable(R.drawable.shape_circle_9b9b9b));
                contentHolder.tvTitle.setTextColor(activity.getResources().getColor(R.color.color_333333));
                contentHolder.tvContent.setTextColor(activity.getResources().getColor(R.color.color_999999));
            }

            long updateTime = item.updateTime;
            // With updateTime 0 the time shown is the clock at bind time, rather than the 1970
            // epoch that formatting 0 would give.
            if (updateTime == 0){
                //为了展示日期用
                updateTime = System.currentTimeMillis();
            }
            contentHolder.tvTitle.setText(DateUtils.formatTime(updateTime));

            // receiveType 2 builds messages that name the reminded user, and other receiveType
            // values address the reader directly for remindType 1. A remindType other than 1 or 2
            // leaves tvContent holding whatever text it had before.
            if(2 == item.receiveType){
                if(1 == item.remindType){
                    //员工转正
                    contentHolder.tvContent.setText(String.format("%s员工转正日期为%s，请及时处理", item.remindUserName, DateUtils.format(item.remindUserRegularDate, "MM月dd日")));
                }else if(2 == item.remindType){
                    //合同即将到期提醒
                    contentHolder.tvContent.setText(String.format("%s人事合同到期提醒", item.remindUserName));
                }
            }else{
                if(1 == item.remindType){
                    //员工转正
                    contentHolder.tvContent.setText(String.format("你的转正日期为%s，请及时处理", DateUtils.format(item.remindUserRegularDate, "MM月dd日")));
                }else if(2 == item.remindType){
                    //合同到期
                    contentHolder.tvContent.setText(String.format("%s人事合同到期提醒", item.remindUserName));
                }
            }

            // The lambda captures this bind's item and is replaced on every bind, so a recycled
            // holder always acts on the item it currently shows.
            contentHolder.itemView.setOnClickListener(view -> handleItemClick(item, view));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType 0 gets the content layout. Any other value gets the placeholder layout,
        // adapter_schedule_empty.
        if (viewType == 0) {
            return new ContentHolder(LayoutInflater.from(activity).inflate(R.layout.adapter_hrm, parent, false));
        }
        return new TitleHolder(LayoutInflater.from(activity).inflate(R.layout.adapter_schedule_empty, parent, false));
    }

    class ContentHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.avatar)
        SimpleDraweeView avatar;
        @BindView(R.id.tvTitle)
        TextView tvTitle;
        @BindView(R.id.img)
        ImageView img;
        @BindView(R.id.tvContent)
        TextView tvContent;

        public ContentHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    class TitleHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tvTitle)
        TextView tvTitle;

        public TitleHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
