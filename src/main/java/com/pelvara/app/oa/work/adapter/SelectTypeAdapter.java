/*
 * Shows a single-choice list of types, where each entity carries its own selected flag that
 * decides the checkbox state. Tapping a row that is not selected passes its adapter position to
 * the OnClickListener. The adapter never changes the flags itself, so the selection shown changes
 * only after the entities are updated and rebound.
 */
package com.pelvara.app.oa.work.adapter;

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
import com.pelvara.app.oa.work.model.SelectTypeEntity;

import java.util.List;

public class SelectTypeAdapter extends RecyclerView.Adapter<SelectTypeAdapter.TypeHolder> {

    private Context context;
    private OnClickListener listener;
    private List<SelectTypeEntity> items;

    public SelectTypeAdapter(Context context, List<SelectTypeEntity> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * An entity that is already selected ignores taps, so only a change of selection reaches the
     * listener; the listener must be set before the first tap.
     */
    private void onItemClicked(SelectTypeEntity entity, TypeHolder holder, View view) {
        if (!entity.isSelect()) {
            listener.onItemSelected(holder.getAdapterPosition());
        }
    }

    @Override
    public void onBindViewHolder(@NonNull TypeHolder holder, final int position) {
        final SelectTypeEntity entity = items.get(position);
        holder.itemName.setText(entity.getName());
        // The checkbox is set from the entity's own flag on each bind, so more than one row can
        // appear checked if more than one entity is flagged.
        holder.selectBtn.setChecked(entity.isSelect());
        // The click action captures this bind's entity but reads the position from the holder at
        // tap time.
        holder.itemView.setOnClickListener((View view) -> {
            onItemClicked(entity, holder, view);
        });
    }

    @NonNull
    @Override
    public TypeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TypeHolder(LayoutInflater.from(context).inflate(R.layout.customer_select_list_item, parent, false));
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
       return items == null ? 0 : items.size();
    }

    public interface OnClickListener {
        public void onItemSelected(int position);
    }

    class TypeHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.customer_select_checkbox)
        CheckBox selectBtn;
        @BindView(R.id.customer_select_itemName)
        TextView itemName;

        public TypeHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
