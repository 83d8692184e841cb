/*
 * Shows a list of TaskDetail items as plain title rows or as task rows with a status dot, title,
 * due time and project name. setTasks replaces the list and redraws it. getItemViewType maps each
 * item's isEmpty flag to a view type, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder picks its branch by holder class. Tapping a task row opens the task detail
 * route through Router with the task id, then records a statistics event.
 */
package com.pelvara.app.oa.work.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.module.Router;

import java.util.List;

public class TaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null until setTasks runs; getItemCount then returns zero, so no row is bound.
     */
    private List<TaskDetail> tasks;
    private Activity activity;

    public TaskAdapter(Activity activity) {
        this.activity = activity;
    }

    private void openTaskDetail(String id, View view) {
        Router.Builder builder = new Router.Builder();
        builder.setContext(activity);
        builder.setUrl("wbg://task/detail");
        builder.setId(id);
        builder.open();
        PelvaraAgent.trackEvent("M00098");
    }

    public void setTasks(List<TaskDetail> tasks) {
        this.tasks = tasks;
        // The list is kept by reference, and every row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return tasks == null ? 0 : tasks.size();
    }

    @Override
    public int getItemViewType(int position) {
        // isEmpty items get type 1, the title layout, and all others get type 0, the task layout,
        // matching onCreateViewHolder.
        return tasks.get(position).isEmpty ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final TaskDetail task = tasks.get(position);
        if (holder instanceof TitleHolder) {
            final TitleHolder titleHolder = (TitleHolder) holder;
            titleHolder.tvTitle.setText(task.title);
        } else {
            final ContentHolder contentHolder = (ContentHolder) holder;
            // Only adapter position 0 gets the blue dot; any later task row gets the grey one.
            if (position == 0) {
                contentHolder.img.setImageDrawable(activity.getResources().getDrawable(R.drawable.shape_circle_437dff));
            } else {
                contentHolder.img.setImageDrawable(activity.getResources().getDrawable(R.drawable.shape_circle_9b9b9b));
            }
            contentHolder.tvTitle.setText(task.title);
            String time = task.dueDate;
            // Resets to the colors saved at creation, because a recycled holder may still be red
            // from an overdue item.
            contentHolder.tvOther.setTextColor(contentHolder.otherColors);
            if (TextUtils.isEmpty(time)) {
                contentHolder.tvOther.setText("无截止时间");
            } else {
                // dueDate holds milliseconds as a string and is compared with
                // System.currentTimeMillis(); text that is not a number throws
                // NumberFormatException here.
                long dueTime = Long.parseLong(time);
                contentHolder.tvOther.setText(DateUtils.formatDate(dueTime));
                if (dueTime < System.currentTimeMillis()) {
                    contentHolder.tvOther.setTextColor(activity.getResources().getColor(R.color.red_text));
                }
            }
            if (task.project != null) {
                String name = task.project.title;
                contentHolder.tvUserName.setText(name);
            } else {
                contentHolder.tvUserName.setText("无项目");
            }
            // Task rows never show the date field.
            contentHolder.tvDate.setVisibility(View.GONE);
            String id = task.id;
            // Each bind replaces the listener, so a recycled row opens the task it now shows.
            holder.itemView.setOnClickListener(view -> openTaskDetail(id, view));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new ContentHolder(LayoutInflater.from(activity).inflate(R.layout.adapter_schedule, parent, false));
        } else {
            return new TitleHolder(LayoutInflater.from(activity).inflate(R.layout.adapter_schedule_empty, parent, false));
        }
    }

    class ContentHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tvTitle)
        TextView tvTitle;
        @BindView(R.id.img)
        ImageView img;
        @BindView(R.id.tvDate)
        TextView tvDate;
        @BindView(R.id.tvUserName)
        TextView tvUserName;
        @BindView(R.id.tvOther)
        TextView tvOther;
        ColorStateList otherColors;

        public ContentHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Saved so that onBindViewHolder can undo the overdue red.
            otherColors = tvOther.getTextColors();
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
