/*
 * Generic RecyclerView adapter base that holds the item list, an inflater from the given context
 * and click-listener fields. Subclasses supply the view holders and binding. The list is kept by
 * reference, so addItems and clearItems also change the caller's list.
 */
package com.pelvara.app.oa.networkdisk.client.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

/**
 * Base RecyclerAdapter
 */

public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected LayoutInflater inflater;
    protected List<T> items;
    protected Context context;
    protected OnItemClickListener itemClickListener;
    protected OnItemLongClickListener itemLongClickListener;

    public BaseRecyclerAdapter(Context context) {
        this(context, null);
    }

    public BaseRecyclerAdapter(Context context, List<T> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * With no list yet, the argument is adopted as is, even when null. Otherwise a null argument
     * returns early without a refresh, and a non-null one is appended.
     */
    public void addItems(List<T> items) {
        if (this.items == null) {
            this.items = items;
        } else {
            if (items == null) return;
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Clears in place and refreshes even when there is no list.
     */
    public void clearItems() {
        if (this.items != null) {
            this.items.clear();
        }
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Throws if items is null or position lies outside 0..size-1.
     */
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }
}
