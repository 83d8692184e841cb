package com.pelvara.app.oa.associate.model;

import android.content.Context;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.ProjectAssociateSelectActivity;

public class ProjectAssociateType extends AssociateType {

    public ProjectAssociateType() {
        super("project");
    }

    /**
     * Titles A and B give "关联项目 - A、B"; with no data the trailing space is cut instead.
     */
    @Override
    public String getDetailTitle() {
        StringBuilder builder = new StringBuilder("关联项目 - ");
        for (AssociateData data : getData())
            builder.append(data.title).append(SPIT);
        return builder.substring(0, builder.length() - 1);
    }

    @Override
    public int getDetailResId() {
        return R.drawable.icon_associate_project_display;
    }

    @Override
    public String getSelectTitle() {
        return "关联项目";
    }

    @Override
    public int getSelectResId() {
        return R.drawable.icon_associate_project_select;
    }

    /**
     * Opens the project picker when editing, otherwise the linked projects.
     */
    @Override
    public void onClick(Context context, AssociateType type, boolean isEditState) {
        ProjectAssociateSelectActivity.runActivity(context, this, isEditState);
    }
}
