/*
 * Association type "task". It supplies the task icons and titles, and on click opens the task
 * picker with itself as the type that collects the choices.
 */
package com.pelvara.app.oa.associate.model;

import android.content.Context;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.TaskSelectActivity;

public class TaskAssociateType extends AssociateType {

    public TaskAssociateType() {
        super("task");
    }

    @Override
    public int getSelectResId() {
        return R.drawable.icon_associate_task;
    }

    @Override
    public int getDetailResId() {
        return R.drawable.icon_associate_task_detail;
    }

    @Override
    public String getSelectTitle() {
        return "关联任务";
    }

    @Override
    public String getDetailTitle() {
        // Each title gets a "、" after it. The trim below removes the final one, so a single item
        // "A" yields "关联任务 - A".
        StringBuilder builder = new StringBuilder("关联任务").append(" - ");
        for (AssociateData item : getData()) {
            builder.append(item.title).append("、");
        }
        // With empty data, this cuts the trailing space from " - " rather than a separator.
        return builder.substring(0, builder.length() - 1);
    }

    @Override
    public void onClick(Context context, AssociateType type, boolean from) {
        TaskSelectActivity.runActivity(context, this, from);
    }
}
