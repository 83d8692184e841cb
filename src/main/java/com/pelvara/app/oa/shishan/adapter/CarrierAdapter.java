/*
 * Binds each CarrierModel of the given list to a row that shows its name, building area and total
 * tax as the server's raw text. The adapter keeps the list it was handed, so a caller that changes
 * or reorders that list must notify the adapter. On tap, the row's own model goes to
 * CarrierDetailActivity.toDetail.
 */
package com.pelvara.app.oa.shishan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.shishan.activity.CarrierDetailActivity;
import com.pelvara.app.oa.shishan.model.CarrierModel;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;

import java.util.List;

/**
 * Carrier list rows under the sortable columns name, building area and total tax. A tap opens the
 * carrier's detail.
 */
public class CarrierAdapter extends BaseRecyclerAdapter<CarrierAdapter.ViewHolder> {
    private Context context;
    private List<CarrierModel> carriers;

    public CarrierAdapter(Context context, List<CarrierModel> carriers) {
        this.context = context;
        this.carriers = carriers;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_carrier, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The model is captured as final so the click opens the carrier bound at this moment;
        // rebinding a reused row replaces the listener.
        final CarrierModel carrier = carriers.get(position);
        holder.tvName.setText(carrier.getName());
        holder.tvArea.setText(carrier.getBuildSpace());
        holder.tvTax.setText(carrier.getAllTax());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CarrierDetailActivity.toDetail(context, carrier);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the held list's size on each call, so the row count follows whatever that list
        // holds at the time.
        return carriers.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvArea;
        TextView tvTax;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvArea = itemView.findViewById(R.id.tvArea);
            tvTax = itemView.findViewById(R.id.tvTax);
        }
    }
}
