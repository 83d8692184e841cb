/*
 * Shows a list of Filter entries in a RecyclerView using three view types: a row with a title and
 * optional description, a scene row with only a description, and an empty placeholder for hidden
 * filters. getItemViewType maps each filter to a type, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills the row by checking the holder's class. Taps on either
 * visible row kind report the bound position to the listener. Placeholders get no click handler.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.Filter;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.design.OnSingleClickListener;

import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter {
    
    private Context context;
    private List<Filter> filters;
    
    public FilterAdapter(Context context, List<Filter> filters) {
        this.context = context;
        this.filters = filters;
    }

    /**
     * Only the reference is replaced; no notify call is made here, so the RecyclerView keeps
     * showing old rows until it is refreshed.
     */
    public void setFilters(List<Filter> filters) {
        this.filters = filters;
    }

    @Override
    public int getItemCount() {
        return ArrayUtils.sizeOf(filters);
    }

    @Override
    public int getItemViewType(int position) {
        // hidden is checked first, so a hidden filter of type 1 still gets the placeholder type 2.
        Filter filter = filters.get(position);
        if(filter.hidden){
            return 2;
        } else if(filter.type == 1) {
            return 1;
        } else {
            return 0;
        }
    }

    private static class ItemHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView desc;
        
        public ItemHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_name);
            desc = itemView.findViewById(R.id.tv_desc);
        }
    }

    private static class SceneHolder extends RecyclerView.ViewHolder {
        public TextView desc;

        public SceneHolder(View itemView) {
            super(itemView);
            desc = itemView.findViewById(R.id.tv_desc);
        }
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Filter filter = filters.get(position);
        // Placeholder holders match neither branch, so hidden filters bind nothing.
        if(holder instanceof ItemHolder) {
            ItemHolder itemHolder = (ItemHolder) holder;
            itemHolder.title.setText(filter.title);
            // Visibility is set in both branches because a recycled holder may still be GONE from
            // an earlier filter with an empty description.
            if(TextUtils.isEmpty(filter.desc)) {
                itemHolder.desc.setVisibility(View.GONE);
            } else {
                itemHolder.desc.setVisibility(View.VISIBLE);
                itemHolder.desc.setText(filter.desc);
            }

            itemHolder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (itemClickListener != null) {
                        // position is the value passed to this bind, captured by the anonymous
                        // listener.
                        itemClickListener.onItemClick(v, position);
                    }

                }
            });
        } else if(holder instanceof SceneHolder){
            SceneHolder sceneHolder = (SceneHolder) holder;
            // Scene rows show the description unconditionally, even when it is empty.
            sceneHolder.desc.setText(filter.desc);

            sceneHolder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, position);
                    }

                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 2, and any other value, falls through to the bare View placeholder below.
        if(viewType == 0) {
            View customerView = LayoutInflater.from(context).inflate(R.layout.item_customer_search,
                    parent, false);
            return new ItemHolder(customerView);
        } else if(viewType == 1){
            View sceneView = LayoutInflater.from(context).inflate(R.layout.layout_scene,
                    parent, false);
            return new SceneHolder(sceneView);
        }
        // hidden filters get an empty placeholder view
        return new RecyclerView.ViewHolder(new View(context)) {
        };
    }

    private RecyclerViewOnItemClickListener itemClickListener;

    public void setOnItemClickListener(final RecyclerViewOnItemClickListener listener){
        this.itemClickListener = listener;
    }
}
