/*
 * Binds batch parameters to rows showing name, model, either a batch label or the joined item
 * numbers, and quantity. Row taps go with their adapter positions to the item-click listener held
 * by BaseRecyclerAdapter. The list is the caller's own reference, and a null list counts as empty.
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
import com.pelvara.app.oa.zcgl.model.BatchParamEntity;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;

import java.util.List;

/**
 * Desc:    资产 批次列表
 */
public class ZCGLBatchAdapter extends BaseRecyclerAdapter<ZCGLBatchAdapter.BatchViewHolder> {

    private Context context;
    private List<BatchParamEntity> batches;
    private final LayoutInflater inflater;


    public ZCGLBatchAdapter(Context context, List<BatchParamEntity> batches) {
        this.context = context;
        this.batches = batches;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * The position is read from the holder when the click happens, so it reflects the row's place
     * in the adapter at that moment.
     */
    private void dispatchItemClick(BatchViewHolder holder, View view) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
        }
    }

    @Override
    public void onBindViewHolder(BatchViewHolder holder, int position) {
        // The entry is looked up by the holder's adapter position, not by the position argument.
        final int pos = holder.getAdapterPosition();
        BatchParamEntity entity = batches.get(pos);
        // A null entry returns before any view is set.
        if (entity == null) {
            return;
        }
        holder.tvName.setText(entity.getName());
        // Java string concatenation turns a null model into the text "null".
        holder.tvModel.setText("规格型号 " + entity.getModel());
        // TextUtils.isEmpty treats null and "" alike, so either one leads to the item-number text.
        String batch = entity.getBatch();
        String txt;
        // With no batch, the item numbers are joined with ";". For example, {"A1","A2"} becomes
        // "A1;A2". An empty snSet leaves the number part empty.
        if (TextUtils.isEmpty(batch)) {
            txt = "物品编号" + TextUtils.join(";", entity.getSnSet());
        } else {
            txt = "物品批次 " + batch;
        }
        holder.tvBathSn.setText(txt);
        // Appending "" turns the quantity into a String. An int passed straight to setText would
        // be looked up as a string resource id.
        holder.tvUseCount.setText(entity.getQuantity() + "");
        holder.itemView.setOnClickListener((View view) -> dispatchItemClick(holder, view));
    }

    @Override
    public BatchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.adapter_zcgl_list_batch, parent, false);
        return new BatchViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return batches == null ? 0 : batches.size();
    }

    public static class BatchViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tvName)
        public TextView tvName;
        @BindView(R.id.tvUseCount)
        public TextView tvUseCount;
        @BindView(R.id.tvModel)
        public TextView tvModel;
        @BindView(R.id.tvBathSn)
        public TextView tvBathSn;
        @BindView(R.id.rLayout)
        public RelativeLayout rLayout;

        public BatchViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public interface OperationItemClickListener {
    }
}
