/*
 * Lists the individual store records of one material, and each row combines shared material fields
 * with that record's sn, price and last updater. setMaterial must be called before rows bind,
 * because every bind reads the material's model, specific name and name. The returnMode flag, set
 * through setReturnMode, chooses between a single return button and a pair of delete and out
 * buttons on each row. These buttons report to an OperationItemClickListener with an operation
 * code, the current adapter position and the record, while taps elsewhere on the row go to the
 * inherited onItemClickListener.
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
import com.pelvara.app.oa.zcgl.model.MaterialEntity;
import com.pelvara.app.oa.zcgl.model.StoreEntity;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;

import java.util.List;

public class ZCGLList2Adapter extends BaseRecyclerAdapter<ZCGLList2Adapter.ZCGLViewHolder> {

    /**
     * Callback for the row action buttons. type is one of the codes noted above the dispatch
     * methods, and position is read from the holder when the button is clicked.
     */
    public interface OperationItemClickListener{
        void onOperationClick(int type, int position, StoreEntity storeEntity);
    }

    private OperationItemClickListener operationListener;

    private final LayoutInflater inflater;
    private Context context;
    private List<StoreEntity> entities;
    /**
     * One material shared by all rows; only the StoreEntity differs from row to row.
     */
    private MaterialEntity material;

    /**
     * Read on each bind, so after changing it the caller must notify the adapter for visible rows
     * to switch their buttons.
     */
    private boolean returnMode = false;


    public ZCGLList2Adapter(Context context, List<StoreEntity> entities) {
        this.context = context;
        this.entities = entities;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public void onBindViewHolder(final ZCGLViewHolder viewHolder, int position) {
        final StoreEntity entity = entities.get(viewHolder.getAdapterPosition());
        if (entity == null) {
            return;
        }

        // These three fields come from the shared material, not from the store record, so every
        // row shows the same values here.
        viewHolder.tvModel.setText(material.getModel());
        viewHolder.tvItemSpecificName.setText(material.getItemSpecificName());
        viewHolder.tvName.setText(material.getName());
        viewHolder.tvBatch.setText("物品编号 " + entity.getSn());

        // TextUtils.isEmpty treats null and "" alike, so a missing price shows the label followed
        // by 0, while "12.5" is shown as given.
        viewHolder.tvPrice.setText("单价 " + (TextUtils.isEmpty(entity.getPrice()) ? 0 : entity.getPrice()));
        viewHolder.tvOperator.setText("操作人 " + entity.getUpdatedByInfo().fullname);

        // Each branch sets the visibility of all three buttons, so a recycled holder shows only
        // the set for the current mode.
        if (returnMode) {
            viewHolder.tvReturn.setVisibility(View.VISIBLE);
            viewHolder.tvDelete.setVisibility(View.GONE);
            viewHolder.tvOut.setVisibility(View.GONE);
            // The listener captures this bind's entity, so the record passed on is the one bound
            // here, while the position is taken at click time.
            viewHolder.tvReturn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatchReturnClick(viewHolder, entity, v);
                }
            });

        } else {
            viewHolder.tvReturn.setVisibility(View.GONE);
            viewHolder.tvDelete.setVisibility(View.VISIBLE);
            viewHolder.tvOut.setVisibility(View.VISIBLE);
            viewHolder.tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatchDeleteClick(viewHolder, entity, v);
                }
            });

            viewHolder.tvOut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatchOutClick(viewHolder, entity, v);
                }
            });
        }

        // Clicks outside the action buttons fall through to the row itself and go to the inherited
        // item listener.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(viewHolder.itemView, viewHolder.getAdapterPosition());
                }
            }
        });
    }


    @Override
    public ZCGLViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.adapter_zcgl_list_item2, parent, false);
        return new ZCGLViewHolder(itemView);
    }


    /**
     * Only stores the reference and does not refresh any rows.
     */
    public void setMaterial(MaterialEntity material) {
        this.material = material;
    }

    public void setReturnMode(boolean isReturnMode) {
        this.returnMode = isReturnMode;
    }

    public void setOperationListener(OperationItemClickListener listener){
        this.operationListener = listener;
    }


    // operation types: 2 out, 3 return, 4 delete
    private void dispatchReturnClick(ZCGLViewHolder holder, StoreEntity entity, View v) {
        // When no listener has been set, the click is ignored; the same holds for the delete and
        // out dispatchers below.
        if (operationListener != null) {
            operationListener.onOperationClick(3, holder.getAdapterPosition(), entity);
        }
    }

    private void dispatchDeleteClick(ZCGLViewHolder holder, StoreEntity entity, View v) {
        if (operationListener != null) {
            operationListener.onOperationClick(4, holder.getAdapterPosition(), entity);
        }
    }

    private void dispatchOutClick(ZCGLViewHolder holder, StoreEntity entity, View v) {
        if (operationListener != null) {
            operationListener.onOperationClick(2, holder.getAdapterPosition(), entity);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return entities == null ? 0 : entities.size();
    }



    /**
     * Each required id must exist in adapter_zcgl_list_item2, or ButterKnife.bind throws while the
     * holder is created.
     */
    public static class ZCGLViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.rLayout)
        public RelativeLayout rLayout;
        @BindView(R.id.tvModel)
        public TextView tvModel;
        @BindView(R.id.tvItemSpecificName)
        public TextView tvItemSpecificName;
        @BindView(R.id.tvBatch)
        public TextView tvBatch;
        @BindView(R.id.tvName)
        public TextView tvName;
        @BindView(R.id.tvPrice)
        public TextView tvPrice;
        @BindView(R.id.tvOperator)
        public TextView tvOperator;

        @BindView(R.id.tvReturn)
        public TextView tvReturn;

        @BindView(R.id.tvOut)
        public TextView tvOut;
        @BindView(R.id.tvDelete)
        public TextView tvDelete;

        @BindView(R.id.tvRight)
        public TextView tvRight;


        public ZCGLViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
