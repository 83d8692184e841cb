/*
 * Lists schedule items as heading rows and content rows, where the content rows open the
 * schedule's detail screen when tapped. setSchedules supplies the list. getItemViewType maps each
 * item's type to a view type, and onCreateViewHolder turns that view type into a layout and
 * holder. onBindViewHolder then fills either the heading text or the time range, creator and
 * invitation status.
 */
package com.pelvara.app.oa.work.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.calendar.activity.ScheduleDetailActivity;
import com.pelvara.app.oa.calendar.model.ScheduleData;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.util.List;

public class ScheduleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    /**
     * The list is held as given, and a null list counts as empty in getItemCount.
     */
    private List<ScheduleData> schedules;

    public ScheduleAdapter(Activity act) {
        this.activity = act;
    }

    private void onItemClicked(ScheduleData data, View view) {
        ScheduleDetailActivity.navScheduleDetailActivity(activity, data);
    }

    public void setSchedules(List<ScheduleData> schedules) {
        this.schedules = schedules;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return schedules == null ? 0 : schedules.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Item type 0 is a content row and 2 is an empty-day row; every other type, for example 1
        // or 5, becomes a heading row with view type 1.
        if (schedules.get(position).getType() == 0) {
            return 0;
        } else if (2 == schedules.get(position).getType()) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder( @NonNull  RecyclerView.ViewHolder holder, int position) {
        final ScheduleData schedule = schedules.get(position);
        if (holder instanceof TitleHolder) {
            ((TitleHolder) holder).tvTitle.setText(schedule.getTitle());
        } else if (holder instanceof ContentHolder) {
            ContentHolder contentHolder = (ContentHolder)holder;
            contentHolder.tvTitle.setText(schedule.getTitle());
            // The time column joins the formatted start and end times with a hyphen.
            contentHolder.tvDate.setText(DateUtils.formatTime(schedule.getStartAt())
                    + "-" + DateUtils.formatTime(schedule.getEndAt()));
            // getCreatedByIdInfo must not return null here, because its fullname is read without a
            // check.
            contentHolder.tvUserName.setText(schedule.getCreatedByIdInfo().fullname);

            // For an invited schedule, inviteStatus 0 shows the not-accepted text in the status
            // color; otherwise, with 5 invitees of whom 2 accepted, it shows "2/5" in grey, or
            // empty text when there are no invitees.
            if (schedule.IsInvited()) {
                if (schedule.getInviteStatus() == 0) {
                    contentHolder.tvOther.setTextColor(this.activity.getResources().getColor(R.color.schedule_item_status_color));
                    contentHolder.tvOther.setText(R.string.have_not_accept);
                } else if (schedule.getInvitedSum() > 0) {
                    contentHolder.tvOther.setTextColor(this.activity.getResources().getColor(R.color.color_999999));
                    contentHolder.tvOther.setText(schedule.getInvitedAcceptSum() + "/" + schedule.getInvitedSum());
                } else {
                    contentHolder.tvOther.setText("");
                }
            } else {
                // Schedules that are not invitations always show the reminder label in grey.
                contentHolder.tvOther.setTextColor(this.activity.getResources().getColor(R.color.color_999999));
                contentHolder.tvOther.setText(R.string.schedule_notify);
            }
            // Only content rows get a click action; heading and empty rows are bound without one.
            contentHolder.itemView.setOnClickListener((view) -> {
                onItemClicked(schedule, view);
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new ContentHolder(LayoutInflater.from(activity).inflate(R.layout.adapter_schedule, parent, false));
        } else if (1 == viewType) {
            return new TitleHolder(LayoutInflater.from(activity).inflate(R.layout.adapter_schedule_title, parent, false));
        } else {
            // View type 2 reuses TitleHolder with the empty-day layout, so that row's title comes
            // from the schedule item as well.
            return new TitleHolder(LayoutInflater.from(activity).inflate(R.layout.adapter_schedule_empty, parent, false));
        }
    }

    class ContentHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tvTitle) TextView tvTitle;
        @BindView(R.id.tvUserName) TextView tvUserName;
        @BindView(R.id.tvDate) TextView tvDate;
        @BindView(R.id.tvOther) TextView tvOther;
        public ContentHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    class TitleHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tvTitle) TextView tvTitle;
        public TitleHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
