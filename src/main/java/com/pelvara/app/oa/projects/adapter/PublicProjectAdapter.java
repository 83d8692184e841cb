/*
 * Binds ProjectModel entries into project list rows whose layout depends on an int type fixed at
 * construction. Each row shows the title, either the team name or the remaining days, an archive
 * mark, a star, a recover button and a task progress bar. Tapping a row opens the project detail.
 * Tapping recover first checks the unarchive permission and then asks for confirmation in a
 * MaterialDialog. Only on confirm is the project passed to the restore callback supplied by the
 * caller.
 */
package com.pelvara.app.oa.projects.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.data.TaskListAdapterHelper;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.utils.ProjectInvokeHelper;
import com.pelvara.app.oa.projects.utils.ProjectUtils;
import com.pelvara.app.oa.projects.view.ProjectProgressView;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.Callback;

import java.util.List;

public class PublicProjectAdapter extends RecyclerView.Adapter<PublicProjectAdapter.MyViewHolder> {
    /**
     * Kept by reference from the caller and never copied; getItemCount calls size on it, so it
     * must not be null.
     */
    private List<ProjectModel> projects;
    private LayoutInflater inflater;
    /**
     * Only the values 2 and 0 are tested: 2 shows the team name instead of the date, hides the
     * star and allows recovery, and 0 marks archived projects.
     */
    private int type;
    private Context context;
    /**
     * Receives the project after the user confirms the restore; when null, confirming does
     * nothing.
     */
    private Callback<ProjectModel> restoreCallback;

    public PublicProjectAdapter(Context context, List<ProjectModel> data, int type,
                                Callback<ProjectModel> callback) {
        inflater = LayoutInflater.from(context);
        projects = data;
        this.context = context;
        this.type = type;
        this.restoreCallback = callback;
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView dateView;
        TextView recoverView;
        TextView teamNameView;
        ImageView starView;
        ProjectProgressView progressView;
        TextView progressText;
        View archiveView;

        public MyViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_name);
            dateView = itemView.findViewById(R.id.date);
            recoverView = itemView.findViewById(R.id.project_recover);
            teamNameView = itemView.findViewById(R.id.teamName);
            starView = itemView.findViewById(R.id.project_star);
            progressView = itemView.findViewById(R.id.progress);
            progressText = itemView.findViewById(R.id.progress_text);
            archiveView = itemView.findViewById(R.id.archive);
        }
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final ProjectModel project = projects.get(position);
        // A null entry binds nothing, so a recycled row keeps the previous project's contents.
        if (project != null) {
            holder.titleView.setText(project.title);
            if (type == 2) {
                holder.teamNameView.setVisibility(View.VISIBLE);
                holder.dateView.setVisibility(View.GONE);
                holder.teamNameView.setText(project.ownerTitle);
            } else {
                holder.teamNameView.setVisibility(View.GONE);
                holder.dateView.setVisibility(View.VISIBLE);
                TaskListAdapterHelper.setRemainingDays(holder.dateView, project.dueDate,
                        type == 2);
            }
            // The archive mark shows only when type is 0 and the project is archived.
            if (type == 0 && project.isArchived()) {
                holder.archiveView.setVisibility(View.VISIBLE);
            } else {
                holder.archiveView.setVisibility(View.GONE);
            }
            // The star shows only for projects with attention set, and never when type is 2.
            holder.starView.setVisibility(type == 2
                    || !project.attention ? View.GONE : View.VISIBLE);
            // Recover shows only when type is 2 and the project's permission allows unarchiving.
            holder.recoverView.setVisibility(type == 2
                    && ProjectUtils.canUnarchiveProject(project.userPermission)
                    ? View.VISIBLE : View.GONE);
            holder.recoverView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // The permission is checked again on tap, before the confirmation dialog is
                    // built.
                    if (ProjectUtils.canUnarchiveProject(project.userPermission)) {
                        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
                        builder.content(
                                context.getString(R.string.restore_archive_toast));
                        builder.positiveText(context.getString(R.string.restore));
                        builder.negativeText(context.getString(R.string.cancel));
                        // Only the positive button reaches the callback; the cancel button has
                        // none.
                        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog,
                                                @NonNull DialogAction which) {
                                if (restoreCallback != null) {
                                    restoreCallback.call(project);
                                }
                            }
                        });
                        builder.build().show();
                    }
                }
            });

            holder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // The numeric project id is passed on as a string.
                    ProjectInvokeHelper.openProjectDetail(String.valueOf(project.id));
                }
            });

            ProjectProgressView progressView = holder.progressView;
            long dueDate = project.dueDate;
            // A due date of 0 is never overdue; any other value counts as overdue once it is
            // earlier than the current time in milliseconds, so a date 1000 ms in the past gives
            // -1000 < 0.
            boolean overdue = (dueDate != 0 && dueDate - System.currentTimeMillis() < 0);
            progressView.setProgressColor(Color.parseColor(overdue ? "#FF7979" : "#48C2A9"));
            // Without task stats both the bar and its text are hidden.
            if (project.taskStat == null) {
                holder.progressText.setVisibility(View.GONE);
                holder.progressView.setVisibility(View.GONE);
            } else {
                holder.progressText.setVisibility(View.VISIBLE);
                holder.progressView.setVisibility(View.VISIBLE);
                // Max is set before progress, so total 8 and done 3 fill three eighths of the bar
                // and show 3/8.
                holder.progressView.setMaxProgress(project.taskStat.total);
                holder.progressView.setProgress(project.taskStat.done);
                holder.progressText.setText(project.taskStat.done + "/" + project.taskStat.total);
            }
            // Forces the progress view to redraw with the new color and values.
            holder.progressView.invalidate();
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(inflater.inflate(R.layout.item_project_list, parent, false));
    }

    @Override
    public int getItemCount() {
        return projects.size();
    }

}
