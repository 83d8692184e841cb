/*
 * Feeds an ExpandableListView with project groups and the projects under each one. groups gives
 * the group keys in display order, and childrenMap maps each key to its ProjectModel list, so
 * every key needs a map entry for getChild and getChildrenCount. A group key may carry a type
 * after a backtick. getGroupView splits it off, shows the name with an icon, and on tap opens the
 * all-projects or team-projects list in ProjectListActivity. Child rows show the title, remaining
 * days, archive and attention markers, and a done/total progress bar coloured by whether the due
 * date has passed. Tapping a child row opens the project detail.
 */
package com.pelvara.app.oa.projects.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.ProjectListActivity;
import com.pelvara.app.oa.projects.data.TaskListAdapterHelper;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.model.TaskStat;
import com.pelvara.app.oa.projects.utils.ProjectInvokeHelper;
import com.pelvara.app.oa.projects.view.ProjectProgressView;
import com.pelvara.design.OnSingleClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectListAdapter extends BaseExpandableListAdapter {
    private LayoutInflater inflater;
    private ArrayList<String> groups;
    /**
     * The wildcard lets callers pass a map whose values are any List subtype of ProjectModel.
     */
    private Map<String, ? extends List<ProjectModel>> childrenMap;

    private Context context;

    public ProjectListAdapter(Context context, ArrayList<String> groups,
                              Map<String, ? extends List<ProjectModel>> childrenMap) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.groups = groups;
        this.childrenMap = childrenMap;
    }

    @Override
    public ProjectModel getChild(int groupPosition, int childPosition) {
        // Two lookups: the group key by position, then the child by index in that key's list.
        return childrenMap.get(groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is the sum of the two positions, so group 1 child 2 gives 3.
        return groupPosition + childPosition;
    }

    /**
     * One holder type serves both row kinds. Group rows fill star, title and arrow; child rows
     * fill every field except arrow.
     */
    private static class ViewHolder {
        ImageView star;
        View archive;
        TextView title;
        TextView date;
        ProjectProgressView progressView;
        TextView progressText;
        View arrow;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_project_list, parent, false);
            viewHolder.star = convertView.findViewById(R.id.project_star);
            viewHolder.title = convertView.findViewById(R.id.tv_name);
            viewHolder.date = convertView.findViewById(R.id.date);
            viewHolder.progressView = convertView.findViewById(R.id.progress);
            viewHolder.progressText = convertView.findViewById(R.id.progress_text);
            viewHolder.archive = convertView.findViewById(R.id.archive);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final ProjectModel model = getChild(groupPosition, childPosition);
        viewHolder.title.setText(model.title);
        TaskListAdapterHelper.setRemainingDays(viewHolder.date, model.dueDate, false);
        viewHolder.archive.setVisibility(model.isArchived() ? View.VISIBLE : View.GONE);
        viewHolder.star.setVisibility(model.attention ? View.VISIBLE : View.GONE);
        // On click the child is fetched again from the captured positions, and its id is passed on
        // as a string.
        convertView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ProjectInvokeHelper.openProjectDetail(String.valueOf(getChild(groupPosition, childPosition).id));
            }
        });

        final ProjectProgressView finalProgressView = viewHolder.progressView;
        long dueDate = model.dueDate;
        long diff = dueDate - System.currentTimeMillis();
        // A dueDate of 0 means no due date and never counts as overdue. A due date 1000 ms in the
        // past gives a diff of -1000 and picks the overdue colour.
        boolean isOverTime = dueDate != 0 && diff < 0L;
        finalProgressView.setProgressColor(Color.parseColor(isOverTime ? "#FF7979" : "#48C2A9"));
        TaskStat taskStat = model.taskStat;
        // Without task stats the bar is empty and the text reads "0/0".
        if (taskStat == null) {
            viewHolder.progressView.setMaxProgress(0);
            viewHolder.progressView.setProgress(0);
            viewHolder.progressText.setText(0 + "/" + 0);
        } else {
            // For example, with done 3 and total 5, the bar is set to 3 of 5 and the text reads
            // "3/5".
            viewHolder.progressView.setMaxProgress(taskStat.total);
            viewHolder.progressView.setProgress(model.taskStat.done);
            viewHolder.progressText.setText(model.taskStat.done + "/" + model.taskStat.total);
        }
        // Forces the progress view to redraw with the values just set.
        viewHolder.progressView.invalidate();
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childrenMap.get(groups.get(groupPosition)).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.project_list_group_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.star = convertView.findViewById(R.id.group_img);
            viewHolder.title = convertView.findViewById(R.id.group_title);
            viewHolder.arrow = convertView.findViewById(R.id.group_arrow);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Splitting on the backtick turns a key like "Team`abc" into name "Team" and type "abc"; a
        // key with no backtick leaves the type null.
        final String[] group = getGroup(groupPosition).split("`");
        final String projectName;
        final String projectType;
        if (group.length > 1) {
            projectName = group[0];
            projectType = group[1];
        } else {
            projectName = group[0];
            projectType = null;
        }
        // This fixed heading gets no arrow and no click action. The listener is cleared because a
        // recycled view may still carry one from another group.
        if ("项目".equals(projectName)) {
            viewHolder.arrow.setVisibility(View.GONE);
            convertView.setOnClickListener(null);
        } else {
            viewHolder.arrow.setVisibility(View.VISIBLE);
            convertView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Names are compared against string resources. A name matching neither the all
                    // nor the team resource does nothing on tap.
                    if (context.getString(R.string.project_all).equals(projectName)) {
                        ProjectListActivity.allProjects(context);
                    } else if (context.getString(R.string.project_team).equals(projectName)) {
                        ProjectListActivity.teamProjects(context, projectType);
                    }
                }
            });
        }
        // Only the all-projects group gets its own icon; every other group gets the team icon.
        int resId = context.getString(R.string.project_all).equals(projectName) ? R.drawable.project_all_icon : R.drawable.project_team_icon;
        viewHolder.star.setImageResource(resId);
        // Visibility is set explicitly because the same holder field is hidden in child rows
        // without attention.
        viewHolder.star.setVisibility(View.VISIBLE);
        viewHolder.title.setText(projectName);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are derived from positions, so they are not reported as stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
