/*
 * Renders history records in a RecyclerView, one row per entity in the list given at construction.
 * onCreateViewHolder inflates one row layout, and ButterKnife binds its views. onBindViewHolder
 * fills the name, model, operator and formatted date, then uses the record's type to choose which
 * of the batch and user lines show and which operation label appears. A tap on a row goes to the
 * onItemClickListener inherited from BaseRecyclerAdapter, with the holder's adapter position at
 * the time of the tap.
 */
package com.pelvara.app.oa.zcgl.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.zcgl.model.HistoryEntity;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.util.List;

public class ZCGLHistoryAdapter extends BaseRecyclerAdapter<ZCGLHistoryAdapter.HistoryViewHolder> {

    /**
     * Built once from the context and reused for every row inflation.
     */
    private final LayoutInflater inflater;
    private Context context;
    /**
     * The constructor stores the caller's list itself, not a copy, so the caller's later changes
     * appear once the adapter is notified.
     */
    private List<HistoryEntity> entities;

    public ZCGLHistoryAdapter(Context context, List<HistoryEntity> entities) {
        this.context = context;
        this.entities = entities;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public void onBindViewHolder(final HistoryViewHolder holder, int position) {
        final HistoryEntity entity = entities.get(holder.getAdapterPosition());
        // A null entry returns before any view is touched.
        if(entity == null){
            return;
        }

        holder.tvName.setText(entity.getItemInfoName());
        holder.tvModel.setText(entity.getModel());

        holder.tvOperator.setText("操作人 " + entity.getCreatedByInfo().fullname);
        holder.tvDate.setText(DateUtils.formatDate(entity.getCreatedAt()));
        // Both optional lines are hidden first so that a recycled holder does not keep the
        // visibility set for an earlier record. Each branch below turns on only the lines it
        // fills, so type 4 and unknown types leave both hidden.
        holder.tvBatch.setVisibility(View.GONE);
        holder.tvUser.setVisibility(View.GONE);

        int type = entity.getType();
        if(type == 1){
            holder.tvBatch.setVisibility(View.VISIBLE);
            // With an empty or null sn the line shows the quantity instead. For example, sn "" and
            // quantity 5 gives the quantity label followed by 5, while sn "A01" gives the sn label
            // followed by A01.
            holder.tvBatch.setText(TextUtils.isEmpty(entity.getSn()) ? "入库数量 " + entity.getQuantity() : "物品编号 " + entity.getSn());
            holder.tvOperation.setText("入库");
        }else if(type == 2){
            holder.tvBatch.setVisibility(View.VISIBLE);
            holder.tvUser.setVisibility(View.VISIBLE);
            holder.tvBatch.setText(TextUtils.isEmpty(entity.getSn()) ? "出库数量 " + entity.getQuantity() : "物品编号 " + entity.getSn());
            holder.tvUser.setText("领用人 " + entity.getBelongToInfo().fullname);
            holder.tvOperation.setText("出库");
        }else if(type == 3){
            holder.tvBatch.setVisibility(View.VISIBLE);
            holder.tvUser.setVisibility(View.VISIBLE);
            // Unlike types 1 and 2, type 3 has no quantity fallback and shows the sn label even
            // when sn is empty.
            holder.tvBatch.setText("物品编号 " + entity.getSn());
            holder.tvUser.setText("领用人 " + entity.getBelongToInfo().fullname);
            holder.tvOperation.setText("归还");
        }else if(type == 4){
            holder.tvOperation.setText("删除");
        }

        // A fresh listener is set on every bind. It reads the adapter position only when clicked,
        // so it reports the row's current place after inserts or removals.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchItemClick(holder, v);
            }
        });

    }


    private void dispatchItemClick(HistoryViewHolder holder, View v) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
        }
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HistoryViewHolder(inflater.inflate(R.layout.adapter_zcgl_history, parent, false));
    }


    /**
     * ButterKnife.bind fills these fields in the constructor, and each required id must exist in
     * adapter_zcgl_history or binding throws.
     */
    public static class HistoryViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.rLayout)
        public RelativeLayout rLayout;
        @BindView(R.id.tvName)
        public TextView tvName;
        @BindView(R.id.tvModel)
        public TextView tvModel;
        @BindView(R.id.tvDate)
        public TextView tvDate;
        @BindView(R.id.tvBatch)
        public TextView tvBatch;
        @BindView(R.id.tvUser)
        public TextView tvUser;
        @BindView(R.id.tvOperation)
        public TextView tvOperation;

        @BindView(R.id.tvOperator)
        public TextView tvOperator;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can exist before data is loaded.
        return entities == null ? 0 : entities.size();
    }
}
