/*
 * Shows a checkable list of batch entries, labelled by serial number or by batch depending on
 * showSn, and flips an entry's selection flag when its row is tapped. The selection lives in each
 * BatchSnEntity's own flag, so the caller reads the result from the list it passed in. After each
 * toggle the listener gets the row's position and the whole list is rebound.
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
import com.pelvara.app.oa.zcgl.model.BatchSnEntity;

import java.util.List;

/**
 * Desc:    选择批次编号及 物品编号
 */
public class SelectBatchSNAdapter extends RecyclerView.Adapter<SelectBatchSNAdapter.TypeHolder> {

    private Context context;
    private List<BatchSnEntity> items;
    /**
     * Fixed at construction. It picks getSn or getBatch as the label for every row.
     */
    private boolean showSn;
    private OnClickListener listener;

    public SelectBatchSNAdapter(Context context, List<BatchSnEntity> items, boolean showSn) {
        this.context = context;
        this.items = items;
        this.showSn = showSn;
    }

    /**
     * The flag is flipped before the listener runs, so the listener sees the new state.
     * notifyDataSetChanged then rebinds the rows, and each checkbox follows its flag.
     */
    private void onItemToggled(BatchSnEntity entity, TypeHolder holder, View view) {
        entity.setSelect(!entity.isSelect());
        if (listener != null) {
            listener.onItemClick(holder.getAdapterPosition());
        }
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(@NonNull TypeHolder holder, int position) {
        BatchSnEntity entity = items.get(position);
        holder.itemName.setText(showSn ? entity.getSn() : entity.getBatch());
        // The checkbox is set from the entity on every bind, so a recycled row never keeps the
        // previous row's check.
        holder.selectBtn.setChecked(entity.isSelect());
        holder.itemView.setOnClickListener(view -> onItemToggled(entity, holder, view));
    }

    @NonNull
    @Override
    public TypeHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new TypeHolder(LayoutInflater.from(context).inflate(R.layout.customer_select_list_item,
                viewGroup, false));
    }

    /**
     * 多选
     */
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
