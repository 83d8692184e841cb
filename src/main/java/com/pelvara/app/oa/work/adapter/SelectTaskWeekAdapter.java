/*
 * Shows a single-choice list of weekly task periods, in which the row at selectedPosition is drawn
 * with a checked box. Tapping any other row passes that row's adapter position to the
 * OnClickListener. The adapter never changes selectedPosition itself.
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
import com.pelvara.app.oa.work.model.MyTaskWeekEntity;

import java.util.List;

public class SelectTaskWeekAdapter extends RecyclerView.Adapter<SelectTaskWeekAdapter.TypeHolder> {

    private Context context;
    private OnClickListener listener;
    private List<MyTaskWeekEntity> items;
    /**
     * Set only in the constructor; onBindViewHolder compares it with each position to decide which
     * box is checked.
     */
    private int selectedPosition;

    public SelectTaskWeekAdapter(Context context, List<MyTaskWeekEntity> items, int selectPosition) {
        this.context = context;
        this.items = items;
        this.selectedPosition = selectPosition;
    }

    private void onItemClicked(int position, TypeHolder holder, View view) {
        // Tapping the row that is already selected does nothing; for any other row, the current
        // adapter position is handed to the listener, which must have been set through setListener
        // beforehand.
        if (selectedPosition != position) {
            listener.onItemSelected(holder.getAdapterPosition());
        }
    }

    @Override
    public void onBindViewHolder(@NonNull TypeHolder holder, final int position) {
        final MyTaskWeekEntity item = items.get(position);
        holder.itemName.setText(item.getTime());
        // The checked state is set on every bind because holders are reused; without it, a
        // recycled row could keep another row's tick.
        holder.selectBtn.setChecked(selectedPosition == position);
        holder.itemView.setOnClickListener((View view) -> {
            onItemClicked(position, holder, view);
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
