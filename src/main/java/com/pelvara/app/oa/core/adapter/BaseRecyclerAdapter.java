/*
 * Abstract RecyclerView adapter base that stores one click listener and one long-click listener
 * for subclasses to call with an item's view and adapter position. Each setter replaces any
 * listener set before.
 */
package com.pelvara.app.oa.core.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    protected OnItemClickListener clickListener;
    protected OnItemLongClickListener longClickListener;

    public void setOnItemClickListener(@NonNull OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnItemLongClickListener(@NonNull OnItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(View view, int position);
    }

}
