/*
 * Displays key/value pairs as rows, and a value of exactly "-1" turns a row grey with a smaller
 * key and an empty value. Each holder records its key's text size from the inflated layout, so
 * every bind can restore that size before the "-1" check may shrink it. Taps go to the inherited
 * onItemClickListener with the current adapter position.
 */
package com.pelvara.app.oa.zcgl.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.zcgl.model.KeyValue;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;

import java.util.List;

public class ZCGLOutOrInAdapter extends BaseRecyclerAdapter<ZCGLOutOrInAdapter.DetailViewHolder> {


    private final LayoutInflater inflater;
    private Context context;
    private List<KeyValue> entities;

    public ZCGLOutOrInAdapter(Context context, List<KeyValue> entities) {
        this.context = context;
        this.entities = entities;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public void onBindViewHolder(final DetailViewHolder holder, int position) {
        final KeyValue entity = entities.get(holder.getAdapterPosition());
        if(entity == null){
            return;
        }

        // The background and key size are reset on every bind so that a holder recycled from a
        // "-1" row returns to the normal look.
        holder.lLayout.setBackgroundResource(R.color.color_white);
        holder.tvKey.setText(entity.getKey());
        // Uses the pixel unit because getTextSize returns pixels; restoring the value as sp would
        // scale it a second time.
        holder.tvKey.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.keyTextSize);
        holder.tvValue.setText(entity.getValue());

        // a value of "-1" is shown as a grey row with only the key
        if("-1".equals(entity.getValue())){
            holder.lLayout.setBackgroundResource(R.color.color_f5f5f5);
            // This one-argument form takes sp, so the key becomes 12sp until a later bind restores
            // keyTextSize.
            holder.tvKey.setTextSize(12);
            holder.tvValue.setText("");
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchItemClick(holder, v);
            }
        });

    }

    private void dispatchItemClick(DetailViewHolder holder, View v) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
        }
    }

    @Override
    public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DetailViewHolder(inflater.inflate(R.layout.adapter_zcgl_out_in, parent, false));
    }


    public static class DetailViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.lLayout)
        public LinearLayout lLayout;
        @BindView(R.id.tvKey)
        public TextView tvKey;
        @BindView(R.id.tvValue)
        public TextView tvValue;
        /**
         * Taken in pixels right after binding, from the key size defined in adapter_zcgl_out_in.
         */
        private final float keyTextSize;

        public DetailViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            keyTextSize = tvKey.getTextSize();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return entities == null ? 0 : entities.size();
    }
}
