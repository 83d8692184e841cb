/*
 * Binds history entries to rows showing the creator's avatar and name, an operation label, the
 * receiving person and the creation time. Row taps go to the item-click listener held by
 * BaseRecyclerAdapter. The constructor keeps a reference to the caller's list, and getItemCount
 * counts a null list as empty.
 */
package com.pelvara.app.oa.zcgl.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.zcgl.model.HistoryEntity;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;

import java.util.List;

/**
 * Desc:    出入库记录
 */
public class RecordAdapter extends BaseRecyclerAdapter<RecordAdapter.RecordViewHolder> {

    private Context context;
    private List<HistoryEntity> records;
    private final LayoutInflater inflater;


    public RecordAdapter(Context context, List<HistoryEntity> records) {
        this.context = context;
        this.records = records;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * The position is read from the holder when the click happens, not captured at bind time, so
     * it matches the row's place in the adapter at that moment.
     */
    private void dispatchItemClick(RecordViewHolder holder, View view) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
        }
    }

    @Override
    public void onBindViewHolder(RecordViewHolder holder, int position) {
        // The entry is looked up by the holder's adapter position rather than by the position
        // argument.
        final int pos = holder.getAdapterPosition();
        HistoryEntity entity = records.get(pos);
        // A null entry returns before any view is set.
        if (entity == null) {
            return;
        }
        // The avatar URL is built by ImageUtil at its small image size from the creator info's
        // avatar field.
        holder.imgUser.setImageURI(ImageUtil.getImageUrl(entity.getCreatedByInfo().avatar, ImageUtil.ImageType.IAMGAE_SMALL));
        holder.tvOperator.setText(entity.getCreatedByInfo().fullname);
        // Types 1 to 4 choose the stock-in, stock-out, return and delete labels. Any other type
        // leaves tvOut as it was.
        if (entity.getType() == 1) {
            holder.tvOut.setText("入库");
        } else if (entity.getType() == 2) {
            holder.tvOut.setText("出库");
        } else if (entity.getType() == 3) {
            holder.tvOut.setText("归还");
        } else if (entity.getType() == 4) {
            holder.tvOut.setText("删除");
        }
        // With no belongTo info, the row shows only the "领用人：" prefix with no name.
        if (entity.getBelongToInfo() != null) {
            holder.tvUser.setText("领用人：" + entity.getBelongToInfo().fullname);
        } else {
            holder.tvUser.setText("领用人：");
        }
        holder.tvDate.setText(DateUtils.formatDateTime(entity.getCreatedAt()));
        // Each bind sets a fresh listener, which replaces the one left on a recycled row.
        holder.itemView.setOnClickListener((View view) -> dispatchItemClick(holder, view));
    }

    @Override
    public RecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.adapter_zcgl_record, parent, false);
        return new RecordViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return records == null ? 0 : records.size();
    }

    public static class RecordViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.imgUser)
        public SimpleDraweeView imgUser;
        @BindView(R.id.tvOperator)
        public TextView tvOperator;
        @BindView(R.id.tvDate)
        public TextView tvDate;
        @BindView(R.id.tvUser)
        public TextView tvUser;
        @BindView(R.id.tvOut)
        public TextView tvOut;
        @BindView(R.id.rLayout)
        public RelativeLayout rLayout;

        public RecordViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
