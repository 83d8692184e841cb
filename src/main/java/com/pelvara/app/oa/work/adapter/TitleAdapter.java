/*
 * Shows a row of KV keys as selectable tabs, with one tab highlighted. onBindViewHolder resets
 * each row to the plain style and then restyles the selected position. A tap notifies the
 * listener, stores the new selection and rebinds all rows, so the old highlight is cleared.
 */
package com.pelvara.app.oa.work.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.work.model.KV;

import java.util.List;

public class TitleAdapter extends RecyclerView.Adapter<TitleAdapter.ViewHolder> {

    private Context context;
    private List<KV> items;
    /**
     * Starts at 0, so the first tab is highlighted before any tap.
     */
    private int selectedPosition = 0;

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tvTitle.setText(items.get(position).getKey());
        // Resetting first is needed because a recycled holder may be the one that was selected
        // before.
        holder.tvTitle.setTextColor(context.getResources().getColor(R.color.color_333333));
        holder.tvTitle.setBackground(null);
        if (position == this.selectedPosition) {
            holder.tvTitle.setTextColor(context.getResources().getColor(R.color.color_white));
            holder.tvTitle.setBackgroundResource(R.drawable.shape_00a2e9_r12);
        }
        holder.itemView.setOnClickListener(view -> selectItem(position, view));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_title, parent, false));
    }


    private void selectItem(int position, View view) {
        // The listener is called before selectedPosition changes, and it must be set before any
        // row is tapped.
        this.listener.onItemClick(position);

        selectedPosition = position;
        // A full refresh repaints both the old and the new selected row.
        notifyDataSetChanged();
    }

    private ItemOnClickListener listener;
    public void setItemClickListener(ItemOnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public interface ItemOnClickListener {
        void onItemClick(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tvTitle)
        TextView tvTitle;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public TitleAdapter(Context context, List<KV> items) {
        this.context = context;
        this.items = items;
    }
}
