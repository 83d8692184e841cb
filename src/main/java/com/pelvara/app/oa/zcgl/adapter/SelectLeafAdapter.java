/*
 * Lists leaf entries by name, each row with a checkbox, and forwards row taps to a listener as
 * adapter positions. The adapter keeps no selection state. Every bind sets the checkbox to
 * unchecked, and each tap calls notifyDataSetChanged, so any checked mark is cleared at the next
 * rebind.
 */
package com.pelvara.app.oa.zcgl.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.zcgl.model.LeafEntity;

import java.util.List;

public class SelectLeafAdapter extends RecyclerView.Adapter<SelectLeafAdapter.TypeHolder> {

    private Context context;
    private List<LeafEntity> items;
    private OnClickListener listener;

    public SelectLeafAdapter(Context context, List<LeafEntity> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * The listener runs first. The full rebind that follows resets every checkbox to unchecked.
     */
    private void onItemToggled(TypeHolder holder, View view) {
        if (listener != null) {
            listener.onItemClick(holder.getAdapterPosition());
        }
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(@NonNull TypeHolder holder, int position) {
        LeafEntity entity = items.get(position);
        holder.itemName.setText(entity.getName());
        // This is always false: checked state is not tracked per entry here.
        holder.selectBtn.setChecked(false);
        holder.itemView.setOnClickListener(view -> onItemToggled(holder, view));
    }

    @NonNull
    @Override
    public TypeHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new TypeHolder(LayoutInflater.from(context).inflate(R.layout.customer_select_list_item,
                viewGroup, false));
    }

    public void setItemClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    class TypeHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.customer_select_itemName)
        TextView itemName;
        @BindView(R.id.customer_select_checkbox)
        CheckBox selectBtn;


        public TypeHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public interface OnClickListener {
        void onItemClick(int position);
    }
}
