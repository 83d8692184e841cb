/*
 * A RecyclerView adapter for WorkTaskEntity rows, each inflated from the summary day layout. A row
 * shows the task name after a coloured label, plus normal and overtime totals rounded to two
 * decimals. Clicks and long clicks on the detail container go to listeners set through the two
 * setters; with no listener, a click does nothing and a long click is still consumed. updateData
 * fills the list, clear and removeTask shrink it, and each of them then redraws every row.
 */
package com.pelvara.app.oa.workreport.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.workreport.Model.report.WorkTaskEntity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectTaskAdapter extends RecyclerView.Adapter {

    private List<WorkTaskEntity> tasks = new ArrayList<>();
    private BaseActivity activity;

    public SelectTaskAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * With isRefresh true the list is replaced; with false the new items are appended. A null list
     * only triggers the redraw.
     */
    public void updateData(List<WorkTaskEntity> list, boolean isRefresh) {
        if (isRefresh) {
            tasks.clear();
        }
        if (list != null)
            tasks.addAll(list);

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return (RecyclerView.ViewHolder) createItemViewHolder(parent, viewType);
    }

    /**
     * The field is set when the adapter is created, so this normally returns the adapter's live
     * list, not a copy.
     */
    public List<WorkTaskEntity> getTasks() {
        return tasks == null ? new ArrayList<WorkTaskEntity>() : tasks;
    }

    public void clear() {
        tasks.clear();
        notifyDataSetChanged();
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_summary_select_day_layout, parent, false);
        return new ViewHolder(view);
    }

    public void bindItem(final ViewHolder holder, final int position) {
        if (tasks != null) {
            final WorkTaskEntity task = tasks.get(position);

            // The label and the name are joined with two spaces. The colour span below covers
            // indices 0 to 4, which are the four label characters only.
            String name = "所属任务  " + task.getName();
            SpannableStringBuilder builder = new SpannableStringBuilder(name);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(activity.getResources().getColor(R.color.color_88A5D5));
            builder.setSpan(colorSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.titleView.setText(builder);
            holder.normalTotalView.setText(StringUtils.keepTwoDecimalPlaces(task.getNormalTotalDou()));
            holder.overTimeTotalView.setText(StringUtils.keepTwoDecimalPlaces(task.getOverTimeTotalDou()));
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.schedule_arrow_down, 0);
            // The listener receives the task and the position captured at this bind. Every data
            // change goes through notifyDataSetChanged, which rebinds the rows and keeps the two
            // in step.
            holder.detailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null)
                        clickListener.onItemClick(task, position);
                }
            });
            holder.detailView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returning true consumes the long press even without a listener, so no
                    // ordinary click follows it.
                    if (longClickListener != null)
                        longClickListener.onItemLongClick(task);
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return tasks == null ? 0 : tasks.size();
    }

    /**
     * List.remove(Object) drops only the first element that equals the task; if none matches, the
     * list stays the same but the rows are still redrawn.
     */
    public void removeTask(WorkTaskEntity task) {
        tasks.remove(task);
        notifyDataSetChanged();
    }

    /**
     * Optional and may stay null; bindItem checks for null before each call.
     */
    private SelectTaskAdapter.OnClickListener clickListener;

    public void setOnItemClickListener(SelectTaskAdapter.OnClickListener listener) {
        clickListener = listener;
    }

    public interface OnClickListener {
        void onItemClick(WorkTaskEntity task, int position);
    }

    private OnLongClickListener longClickListener;

    public void setOnItemLongClickListener(OnLongClickListener listener) {
        longClickListener = listener;
    }

    public interface OnLongClickListener {
        void onItemLongClick(WorkTaskEntity entity);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        TextView normalTotalView;
        TextView overTimeTotalView;

        TextView contentView;

        View detailView;

        public ViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            normalTotalView = itemView.findViewById(R.id.tv_normal);
            overTimeTotalView = itemView.findViewById(R.id.tv_over_time);
            contentView = itemView.findViewById(R.id.tv_content);
            detailView = itemView.findViewById(R.id.container_red_line_layout);
        }
    }
}
