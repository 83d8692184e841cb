/*
 * Lists CustomFieldsBean filter fields in a RecyclerView with a single row type that shows the
 * field name and, when present, its description. A tap on a row is forwarded with that row's
 * position to the listener given through setOnItemClickListener.
 */
package com.pelvara.app.oa.projects.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.projects.contract.model.CustomFieldsBean;
import com.pelvara.design.OnSingleClickListener;

import java.util.List;

public class ContractFilterAdapter extends RecyclerView.Adapter {
    private List<CustomFieldsBean> items;
    private Context context;

    public ContractFilterAdapter(Context context, List<CustomFieldsBean> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Swaps the backing list without calling notifyDataSetChanged, so the caller has to trigger
     * the refresh itself.
     */
    public void setItems(List<CustomFieldsBean> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return ArrayUtils.sizeOf(items);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        CustomFieldsBean fieldsBean = items.get(position);
        ItemHolder viewHolder = (ItemHolder) holder;
        viewHolder.nameView.setText(fieldsBean.getName());
        // Visibility is set in both branches because a recycled holder may still show the previous
        // field's description. An empty or null desc hides the view entirely.
        if (TextUtils.isEmpty(fieldsBean.desc)) {
            viewHolder.descView.setVisibility(View.GONE);
        } else {
            viewHolder.descView.setVisibility(View.VISIBLE);
            viewHolder.descView.setText(fieldsBean.desc);
        }
        // A new listener is attached on every bind, capturing the position as it was at bind time.
        // itemClickListener is read when the tap happens, so setOnItemClickListener may be called
        // after rows are bound.
        holder.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(v, position);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_customer_search, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses one view type, so any holder can be recycled for any position. That is
        // why onBindViewHolder resets all row state.
        return 0;
    }

    private RecyclerViewOnItemClickListener itemClickListener;

    public void setOnItemClickListener(RecyclerViewOnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Looks up the name and description views once per inflated row, so binding does no
     * findViewById.
     */
    private static class ItemHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView descView;

        public ItemHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            descView = itemView.findViewById(R.id.tv_desc);
        }
    }
}
