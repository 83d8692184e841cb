/*
 * Lists candidate places for a customer, showing an address title and an address detail for each,
 * and sends row taps with the row's position to an optional listener.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.outdoor.model.PoiData;

import java.util.List;

public class CustomerPoiAdapter extends RecyclerView.Adapter {

    private RecyclerViewOnItemClickListener itemClickListener;
    private List<PoiData> pois;
    private Context context;

    public CustomerPoiAdapter(Context context, List<PoiData> pois) {
        this.pois = pois;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return pois == null ? 0 : pois.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        // The position is captured at bind time, and the click handler reports this value.
        final int position = viewHolder.getAdapterPosition();
        final PoiData poiData = pois.get(position);
        MyViewHolder holder = (MyViewHolder) viewHolder;
        holder.a.setText(poiData.addressTitle);
        holder.b.setText(poiData.addressDetail);
        // A plain View.OnClickListener is used here, so each tap is passed on as it arrives.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_customer_poi, viewGroup, false);
        return new MyViewHolder(view);
    }

    /**
     * Holds the address title and address detail views, which are looked up once per inflated row.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView a;
        public TextView b;

        public MyViewHolder(View itemView) {
            super(itemView);
            a = itemView.findViewById(R.id.tv_address_title);
            b = itemView.findViewById(R.id.tv_address);
        }
    }

    /**
     * With no listener set, taps on rows are ignored.
     */
    public void setOnItemClickListener(RecyclerViewOnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

}
