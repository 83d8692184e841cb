/*
 * Gives CenterListAdapter the column names updatedAt and updatedById for the task centre rows.
 */
package com.pelvara.oa.fragment;

import android.content.Context;

/**
 * Rows of the tasks centre.
 */
public class TaskCenterAdapter extends CenterListAdapter {

    public TaskCenterAdapter(TaskCenterListFragment fragment, Context context) {
        super(context, "updatedAt", "updatedById");
    }
}
