/*
 * Plain holder of one department cell's views; the constructor ignores the adapter it is given and
 * stores nothing.
 */
package com.pelvara.oa.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one row of DepartmentAdapter.
 */
public class DepartmentViewHolder {

    public ImageView avatarView;
    public TextView nameView;
    public ImageView deleteView;
    public TextView managerView;

    public DepartmentViewHolder(DepartmentAdapter adapter) {
    }
}
