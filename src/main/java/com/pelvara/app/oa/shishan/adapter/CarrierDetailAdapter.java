/*
 * Shows a list of KeyValue pairs, one row each, with the key in one text view and the value in the
 * other. It keeps the list it was given and reads it by position, so changes to that list show
 * once the adapter is notified. Rows share one view type and have no click handling.
 */
package com.pelvara.app.oa.shishan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.shishan.model.KeyValue;

import java.util.List;

/**
 * Label/value rows of one carrier.
 */
public class CarrierDetailAdapter extends RecyclerView.Adapter<CarrierDetailAdapter.ViewHolder> {
    private Context context;
    private List<KeyValue> rows;

    public CarrierDetailAdapter(Context context, List<KeyValue> rows) {
        this.context = context;
        this.rows = rows;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_carrier_detail, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        KeyValue row = rows.get(position);
        holder.tvKey.setText(row.getKey());
        // A null value shows as an empty field, since TextView treats null text as empty.
        holder.tvValue.setText(row.getValue());
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvKey;
        TextView tvValue;

        ViewHolder(View itemView) {
            super(itemView);
            tvKey = itemView.findViewById(R.id.tvKey);
            tvValue = itemView.findViewById(R.id.tvValue);
        }
    }
}
