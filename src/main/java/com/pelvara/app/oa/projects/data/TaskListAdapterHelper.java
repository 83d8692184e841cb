/*
 * Static helpers that fill one task row of a list. bindTask takes a ViewHolder whose views were
 * looked up once and writes the title, due date, priority marker, project label, attachment count
 * and child progress from a TaskDetail. Each view that bindTask can hide also has a branch that
 * shows it again, so a reused holder never keeps a view hidden from the row it showed before.
 * setRemainingDays and loadImage are not called by bindTask and style other views with their own
 * rules.
 */
package com.pelvara.app.oa.projects.data;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.lib.sdk.utils.DateUtils;

public class TaskListAdapterHelper {

    /**
     * A null task leaves the holder untouched, so the row keeps whatever the previous bind wrote.
     */
    public static void bindTask(Context context, ViewHolder viewHolder, TaskDetail task) {
        if (task == null) {
            return;
        }
        setTaskTitle(context, viewHolder.nameView, task.title, task.status);
        setDueTime(context, viewHolder.dueTimeView, task.dueDate);
        setPriority(viewHolder.priorityView, task.priority);
        // A nonzero projectId marks a project task; when no project object is loaded, the label
        // falls back to the fixed text 项目任务.
        if (task.projectId != 0) {
            viewHolder.projectTaskView.setVisibility(View.VISIBLE);
            viewHolder.projectTaskView.setText(task.project == null ? "项目任务" : task.project.title);
        } else {
            viewHolder.projectTaskView.setVisibility(View.GONE);
        }
        if (task.fileAmount > 0) {
            viewHolder.fileCountView.setText(String.valueOf(task.fileAmount));
            viewHolder.fileCountView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.fileCountView.setVisibility(View.GONE);
        }
        // Child progress reads completed/total, so 2 of 5 children done shows 2/5; zero children
        // hides the view.
        if (task.childTask > 0) {
            viewHolder.childCountView.setText(task.completedChildTask + "/" + task.childTask);
            viewHolder.childCountView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.childCountView.setVisibility(View.GONE);
        }
    }

    public static void setDueTime(Context context, TextView textView, String dueTime) {
        // dueTime must be an epoch-millisecond string, because a non-numeric value makes
        // Long.valueOf throw NumberFormatException.
        if (TextUtils.isEmpty(dueTime)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            // Compared against the exact current time rather than the day start, so a task due
            // earlier today already switches to the past-due colour.
            if (System.currentTimeMillis() > Long.valueOf(dueTime)) {
                textView.setTextColor(Color.parseColor("#FA4F4F"));
            } else {
                textView.setTextColor(context.getResources().getColor(R.color.color_999999));
            }
            textView.setText(DateUtils.formatDate(Long.valueOf(dueTime)) + "截止");
        }
    }

    public static void setPriority(View priority, long mPriority) {
        priority.setVisibility(View.VISIBLE);

        // Only 1 and 2 get a colour bar, and 0 or any other value hides the view. The view is made
        // visible first so a reused view can switch back.
        if (mPriority == 1) {
            priority.setBackgroundResource(R.color.task_list_priority_mid);
        } else if (mPriority == 2) {
            priority.setBackgroundResource(R.color.task_list_priority_high);
        } else {
            priority.setVisibility(View.GONE);
        }
    }

    public static void setRemainingDays(TextView textView, long dueTime, boolean isDone) {
        if (textView == null) {
            return;
        }
        // A due time of 0 marks a long-term project
        if (dueTime == 0) {
            textView.setText("长期项目");
            textView.setSelected(false);
            return;
        }

        // Both times are moved to the start of their day before subtracting, so dividing by one
        // day's milliseconds counts calendar days: a deadline at any hour two days from now gives
        // 2 and shows 还剩2天.
        long todayTime = DateUtils.getDayStart(System.currentTimeMillis());
        long deadLineTime = DateUtils.getDayStart(dueTime);
        int remainingDays = (int) ((deadLineTime - todayTime) / 86400000L);
        if (remainingDays >= 0) {
            textView.setText("还剩" + Math.abs(remainingDays) + "天");
            // For a finished task with days still remaining, the selected state is left as the
            // view already had it.
            if (isDone) {
                return;
            }
            // Selected marks urgency, meaning five or fewer days left: 5 selects and 6 does not.
            textView.setSelected(remainingDays <= 5);
        } else {
            // Overdue case: yesterday gives -1, shown as 逾期1天, and the view is selected only while
            // the task is not done.
            textView.setText("逾期" + Math.abs(remainingDays) + "天");
            textView.setSelected(!isDone);
        }
    }

    public static void loadImage(SimpleDraweeView draweeView, String url) {
        // A missing view or empty url leaves the current image in place.
        if (draweeView == null || TextUtils.isEmpty(url)) {
            return;
        }
        draweeView.setImageURI(Uri.parse(url));
    }

    public static void setTaskTitle(Context context, TextView nameView, String title, String status) {
        if (nameView == null) {
            return;
        }
        // An empty title clears the text but leaves the previous colour.
        if (TextUtils.isEmpty(title)) {
            nameView.setText("");
            return;
        }
        // Status "0" shows the plain title in black. Any other status, including null, draws it
        // grey with a strikethrough over the whole title.
        if (TextUtils.equals(status, "0")) {
            nameView.setText(title);
            nameView.setTextColor(context.getResources().getColor(R.color.project_black));
            return;
        }
        SpannableString string = new SpannableString(title);
        nameView.setTextColor(context.getResources().getColor(R.color.color_999999));
        string.setSpan(new StrikethroughSpan(), 0, string.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        nameView.setText(string);
        nameView.setTextColor(context.getResources().getColor(R.color.color_999999));
    }

    /**
     * Caches the row's child views from findViewById once so bindTask can write to them directly;
     * layout and taskLineView are filled here but not used by this class.
     */
    public static class ViewHolder {
        public View layout;
        public View priorityView;
        public TextView nameView;
        public TextView dueTimeView;
        public TextView projectTaskView;
        public TextView fileCountView;
        public TextView childCountView;
        public View taskLineView;

        public ViewHolder(View view) {
            layout = view.findViewById(R.id.layout);
            priorityView = view.findViewById(R.id.view_priority);
            nameView = view.findViewById(R.id.tv_name);
            dueTimeView = view.findViewById(R.id.tv_task_due_time);
            projectTaskView = view.findViewById(R.id.tv_project_task);
            fileCountView = view.findViewById(R.id.file_count);
            childCountView = view.findViewById(R.id.child_count);
            taskLineView = view.findViewById(R.id.task_line);
        }
    }
}
