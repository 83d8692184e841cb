/*
 * Fills a ListView-style BaseAdapter with project cards, reusing recycled views through a holder
 * stored as the view tag. Each card shows a cover image, the title, the remaining days and a task
 * progress bar. Tapping a card opens the project detail. The card background takes the project's
 * own color when one is given, and otherwise is reset from the holder's saved copy of the layout's
 * original background.
 */
package com.pelvara.app.oa.projects.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.data.TaskListAdapterHelper;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.model.TaskStat;
import com.pelvara.app.oa.projects.utils.ProjectInvokeHelper;
import com.pelvara.app.oa.projects.view.ProjectProgressView;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class StarProjectAdapter extends BaseAdapter {
    /**
     * The adapter's own list; setData copies entries into it, so later changes to the caller's
     * list have no effect here.
     */
    private List<ProjectModel> mData;
    private Context mContext;

    public StarProjectAdapter(Context context) {
        mContext = context;
        mData = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StarProjectViewHodler holder;
        // A new view is inflated only when none is recycled; otherwise the holder saved in its tag
        // is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.project_home_header_item,
                    parent, false);
            holder = new StarProjectViewHodler(convertView);
            convertView.setTag(holder);
        } else {
            holder = (StarProjectViewHodler) convertView.getTag();
        }
        final ProjectModel project = (ProjectModel) getItem(position);
        if (project != null) {
            holder.titleView.setText(project.title);
            TaskListAdapterHelper.loadImage(holder.coverImage,
                    ImageUtil.getImageUrl(project.bgMiddleUrl, ImageUtil.ImageType.IMAGE_MID));
            // Color.parseColor throws IllegalArgumentException if clientColor is not a valid color
            // string.
            if (!TextUtils.isEmpty(project.clientColor)) {
                Drawable drawable = convertView.getBackground();
                if (drawable instanceof GradientDrawable) {
                    // mutate gives this card its own drawable state, so the color change does not
                    // spill onto other views that share the same background resource.
                    drawable = drawable.mutate();
                    ((GradientDrawable) drawable).setColor(Color.parseColor(project.clientColor));
                    ((GradientDrawable) drawable).setStroke(Utils.dp2px(1),
                            Color.parseColor("#08000000"));
                }
            } else if (holder.defaultBackground != null) {
                // Replaces the background with a fresh copy of the original, which undoes a color
                // left by a project this recycled view showed before.
                convertView.setBackgroundDrawable(holder.defaultBackground.newDrawable());
            }
            TaskListAdapterHelper.setRemainingDays(holder.dueDateView, project.dueDate, false);
            convertView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    ProjectInvokeHelper.openProjectDetail(String.valueOf(project.id));
                }
            });
            ProjectProgressView progressView = holder.progressView;
            long dueDate = project.dueDate;
            // As in the public list, a due date of 0 is never overdue; any other date before now
            // is overdue.
            boolean overdue = (dueDate != 0 && dueDate - System.currentTimeMillis() < 0);
            progressView.setProgressColor(Color.parseColor(overdue ? "#FF7979" : "#48C2A9"));
            TaskStat taskStat = project.taskStat;
            // Without task stats the bar stays visible, empty and labelled 0/0, instead of being
            // hidden.
            if (taskStat == null) {
                holder.progressView.setMaxProgress(0);
                holder.progressView.setProgress(0);
                holder.progressTextView.setText("0/0");
            } else {
                holder.progressView.setMaxProgress(taskStat.total);
                holder.progressView.setProgress(project.taskStat.done);
                holder.progressTextView.setText(project.taskStat.done + "/" + project.taskStat.total);
            }
            holder.progressView.invalidate();
        }
        return convertView;
    }

    /**
     * A null list is ignored and leaves the current cards in place; otherwise the contents are
     * fully replaced and redrawn.
     */
    public void setData(List<ProjectModel> data) {
        if (data != null) {
            mData.clear();
            mData.addAll(data);
            notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across data changes.
        return position;
    }

    static class StarProjectViewHodler {
        SimpleDraweeView coverImage;
        TextView titleView;
        TextView dueDateView;
        TextView progressTextView;
        ProjectProgressView progressView;
        /**
         * Saved when the holder is created from the background the layout first had, so it can be
         * restored later; null if the layout has no background.
         */
        Drawable.ConstantState defaultBackground;

        public StarProjectViewHodler(View view) {
            Drawable background = view.getBackground();
            defaultBackground = background != null ? background.getConstantState() : null;
            coverImage = view.findViewById(R.id.project_bg);
            titleView = view.findViewById(R.id.project_title);
            dueDateView = view.findViewById(R.id.project_due_date);
            progressTextView = view.findViewById(R.id.progress_text);
            progressView = view.findViewById(R.id.progress);
            // The progress bar's background color is set once per holder, not on every bind.
            progressView.setBackgroundColor(Color.parseColor("#3C000000"));
        }
    }
}
