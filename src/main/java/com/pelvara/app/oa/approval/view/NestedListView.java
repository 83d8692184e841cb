/*
 * Lays out list items inside a LinearLayout so they can sit inside a ScrollView, adding one child
 * per adapter item instead of recycling views. notifyDataSetChanged reconciles the children with
 * the adapter count: it drops surplus children from the end, rebinds the ones that remain and
 * appends views for new positions. The adapter keeps one ViewHolder per position, created on first
 * use, so a position always maps to the same item view.
 */
package com.pelvara.app.oa.approval.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 嵌套在ScrollView的ListView
 */

public class NestedListView extends LinearLayout {
    private Adapter mAdapter;

    public NestedListView(Context context) {
        super(context);
    }

    public NestedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void notifyDataSetChanged(){
        if (mAdapter != null) {
            if (mAdapter.getCount() > 0) {
                // Surplus children are cut from the end. With 5 children and 3 items,
                // removeViews(3, 2) leaves positions 0 to 2.
                if (mAdapter.getCount() < getChildCount()) {
                    this.removeViews(mAdapter.getCount(), getChildCount() - mAdapter.getCount());
                }
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    if (i < getChildCount()) {
                        // 已有的子视图只重新绑定数据
                        mAdapter.getView(i);
                    } else {
                        addView(mAdapter.getView(i));
                    }
                }
            } else {
                // A count of zero, from an empty or null list, clears every child.
                this.removeAllViews();
            }
        } else {
            this.removeAllViews();
        }
    }

    public void setAdapter(Adapter adapter) {
        // A different adapter clears all children so none of the old adapter's views remain;
        // setting the same adapter again only refreshes.
        if (adapter != mAdapter) {
            this.removeAllViews();
        }
        mAdapter = adapter;
        notifyDataSetChanged();
    }

    public static abstract class Adapter<T, VH extends ViewHolder>{
        protected LayoutInflater inflater;
        protected Context context;
        protected List<T> items;
        /**
         * Keyed by position. Entries are never removed, so a holder created for a position
         * survives when the count shrinks and is reused if it grows again.
         */
        private Map<Integer, VH> viewHolders;

        public Adapter(Context context, List<T> items){
            this.context = context;
            this.items = items;
            this.inflater = LayoutInflater.from(context);
            this.viewHolders = new LinkedHashMap<>();
        }

        public void setItems(List<T> items){
            this.items = items;
        }

        /**
         * Private, but callable from NestedListView as the enclosing class. Creates the holder for
         * position i on first use and returns whatever bindView returns.
         */
        private View getView(int i){
            if(viewHolders.get(i) == null){
                VH vh = createViewHolder();
                viewHolders.put(i, vh);
            }
            return bindView(viewHolders.get(i), i);
        }

        public abstract VH createViewHolder();

        /**
         * Subclasses override this to fill the holder's views for item i; the default binds
         * nothing.
         */
        public View bindView(VH holder, int i){
            return holder.getItemView();
        }

        public int getCount(){
            return items == null ? 0 : items.size();
        }
    }

    public static abstract class ViewHolder{
        private View itemView;
        public ViewHolder(View view){
            this.itemView = view;
        }

        public View getItemView() {
            return itemView;
        }
    }
}
