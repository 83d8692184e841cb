/*
 * Binds TaskListItem rows for a RecyclerView. Each row shows the due time, a title styled by
 * status, a priority mark, the project title, a file count and a completed-subtask count, and
 * hides the parts that have no value. The caller's list is kept by reference. Tapping a row opens
 * that task's detail by its id.
 */
package com.pelvara.app.oa.projects.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.data.TaskListAdapterHelper;
import com.pelvara.app.oa.projects.model.TaskListItem;
import com.pelvara.app.oa.projects.utils.ProjectInvokeHelper;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;

import java.util.List;

public class TaskAdapter extends BaseRecyclerAdapter<TaskAdapter.ViewHolder> {
    private Context context;
    /**
     * The caller's list, kept by reference; null makes the adapter report no rows.
     */
    private List<TaskListItem> items;

    public TaskAdapter(Context ctx, List<TaskListItem> data) {
        context = ctx;
        items = data;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The item is read through the holder's adapter position rather than the position
        // parameter.
        final TaskListItem task = items.get(holder.getAdapterPosition());
        // A non-positive due date is not passed on as a timestamp.
        TaskListAdapterHelper.setDueTime(context, holder.dueTimeView,
                task.dueDate > 0 ? String.valueOf(task.dueDate) : "");
        // The status is passed as its string form.
        TaskListAdapterHelper.setTaskTitle(context, holder.nameView, task.title, task.status + "");
        TaskListAdapterHelper.setPriority(holder.priorityView, task.priority);
        if (task.project == null || TextUtils.isEmpty(task.project.title)) {
            holder.projectView.setVisibility(View.GONE);
        } else {
            holder.projectView.setVisibility(View.VISIBLE);
            holder.projectView.setText(task.project.title);
        }
        // The file count shows only when it is above zero.
        if (task.fileAmount > 0) {
            holder.fileCountView.setText(String.valueOf(task.fileAmount));
            holder.fileCountView.setVisibility(View.VISIBLE);
        } else {
            holder.fileCountView.setVisibility(View.GONE);
        }
        // Shows completed over total subtasks, so 2 done of 5 reads 2/5; the count is hidden when
        // there are no subtasks.
        if (task.childTask > 0) {
            holder.childCountView.setText(task.completedChildTask + "/" + task.childTask);
            holder.childCountView.setVisibility(View.VISIBLE);
        } else {
            holder.childCountView.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProjectInvokeHelper.openTaskDetail(context, String.valueOf(task.id));
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Gets the inflater from the stored context rather than from the parent view.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.task_report_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView dueTimeView;
        TextView nameView;
        TextView projectView;
        View priorityView;
        TextView fileCountView;
        TextView childCountView;

        public ViewHolder(View itemView) {
            super(itemView);
            priorityView = itemView.findViewById(R.id.view_priority);
            nameView = itemView.findViewById(R.id.tv_name);
            dueTimeView = itemView.findViewById(R.id.tv_task_due_time);
            projectView = itemView.findViewById(R.id.tv_project_task);
            fileCountView = itemView.findViewById(R.id.file_count);
            childCountView = itemView.findViewById(R.id.child_count);
        }
    }
}
