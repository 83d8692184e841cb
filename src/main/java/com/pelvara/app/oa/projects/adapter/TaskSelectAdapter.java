/*
 * Lists tasks with a checkbox each so the user can pick some of them. The adapter keeps no
 * selection of its own: each bind asks ItemCheckListener.isTaskChecked for the box state, and each
 * user toggle is reported through onItemChecked, so the listener owns the chosen set. Items with
 * isFromControl set are shown but cannot be toggled.
 */
package com.pelvara.app.oa.projects.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.model.TaskListItem;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;

import java.util.List;

public class TaskSelectAdapter extends BaseRecyclerAdapter<TaskSelectAdapter.ViewHolder> {

    /**
     * Held by reference, so the caller's edits reach binding and click handling once the adapter
     * is notified.
     */
    private List<TaskListItem> taskList;
    private ItemCheckListener itemCheckListener;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public CheckBox checkBox;
        public TextView projectNameText;

        public ViewHolder(View view) {
            super(view);
            checkBox = view.findViewById(R.id.check);
            titleText = view.findViewById(R.id.tv_title);
            projectNameText = view.findViewById(R.id.tv_project_name);
        }
    }

    public TaskSelectAdapter(List<TaskListItem> taskList) {
        this.taskList = taskList;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        TaskListItem item = taskList.get(position);
        holder.titleText.setText(item.title);
        if (item.project != null && !TextUtils.isEmpty(item.project.title)) {
            holder.projectNameText.setText(item.project.title);
            holder.projectNameText.setVisibility(View.VISIBLE);
        } else {
            holder.projectNameText.setVisibility(View.GONE);
        }
        // The old listener is removed first, so setting the box below on a recycled holder does
        // not report a toggle for the item that previously used this row.
        holder.checkBox.setOnCheckedChangeListener(null);
        // Without a listener every box starts unchecked.
        if (itemCheckListener != null && itemCheckListener.isTaskChecked(item)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        // A disabled itemView delivers no clicks, so a click listener left from an earlier bind of
        // this holder does nothing on isFromControl rows.
        holder.itemView.setEnabled(!item.isFromControl);

        if (!item.isFromControl) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row flips the box, which fires the checkbox listener set below
                    // and so reaches onItemChecked.
                    boolean check = !holder.checkBox.isChecked();
                    holder.checkBox.setChecked(check);
                }
            });
        }

        holder.checkBox.setEnabled(!item.isFromControl);

        if (!item.isFromControl) {
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The position is read when the toggle happens rather than captured at bind
                    // time. NO_POSITION, returned while the holder has no current adapter
                    // position, skips the callback.
                    int position = holder.getAdapterPosition();
                    if (itemCheckListener != null && position != RecyclerView.NO_POSITION) {
                        itemCheckListener.onItemChecked(taskList.get(position), isChecked);
                    }
                }
            });
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.associate_task_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return taskList.size();
    }

    public void setItemCheckListener(ItemCheckListener itemCheckListener) {
        this.itemCheckListener = itemCheckListener;
    }

    public interface ItemCheckListener {
        void onItemChecked(TaskListItem item, boolean isChecked);

        boolean isTaskChecked(TaskListItem item);
    }
}
