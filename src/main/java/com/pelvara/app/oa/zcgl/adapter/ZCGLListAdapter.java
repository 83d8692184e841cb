/*
 * Shows a mixed list of material entities in two row kinds, chosen per entity. An entity without
 * item info becomes a stock row with available, total and amount values and in and out buttons. An
 * entity with item info becomes a row showing its store's batch, operator and user, with a return
 * button. getItemViewType picks the kind, onCreateViewHolder inflates the matching layout and
 * holder class, and onBindViewHolder routes by holder class to bindStockItem or bindReturnItem.
 * Button taps reach operationListener with an operation code, position and entity, and taps on the
 * rest of a row go to the inherited onItemClickListener.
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

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.zcgl.api.OperationItemClickListener;
import com.pelvara.app.oa.zcgl.model.MaterialEntity;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.List;

public class ZCGLListAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder> {


    private final LayoutInflater inflater;
    private Context context;
    private List<MaterialEntity> entities;

    /**
     * Public and also set through setOperationListener; both write this one field. It is read at
     * click time, so replacing it affects rows that are already bound.
     */
    public OperationItemClickListener operationListener;


    public ZCGLListAdapter(Context context, List<MaterialEntity> entities) {
        this.context = context;
        this.entities = entities;
        inflater = LayoutInflater.from(context);
    }


    /**
     * Model and name come from the entity's item info, the specific name comes from the entity
     * itself, and batch, operator and user all come from its store.
     */
    private void bindReturnItem(final ZCGLReturnViewHolder holder, int position) {
        final MaterialEntity entity = entities.get(holder.getAdapterPosition());
        if (entity == null) {
            return;
        }

        holder.tvModel.setText(entity.getItemInfo().getModel());
        holder.tvItemSpecificName.setText(entity.getItemSpecificName());
        holder.tvName.setText(entity.getItemInfo().getName());
        // The text after the label is the store's batch value.
        holder.tvBatch.setText("物品编号 " + entity.getStore().getBatch());
        holder.tvOperator.setText("操作人 " + entity.getStore().getUpdatedByInfo().fullname);
        holder.tvUser.setText("领用人 " + entity.getStore().getBelongToInfo().fullname);

        // The return listener captures this bind's entity and reports operation code 3 through
        // dispatchReturnClick.
        holder.tvReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchReturnClick(holder, entity, v);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchReturnItemClick(holder, v);
            }
        });
    }

    private void dispatchReturnItemClick(ZCGLReturnViewHolder holder, View v) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
        }
    }

    /**
     * Name, specific name and model are read from the entity itself, and the count and amount
     * lines from its store.
     */
    private void bindStockItem(final ZCGLViewHolder holder, int position) {
        final MaterialEntity entity = entities.get(holder.getAdapterPosition());
        if (entity == null) {
            return;
        }

        holder.tvName.setText(entity.getName());
        holder.tvItemSpecificName.setText(entity.getItemSpecificName());
        holder.tvModel.setText(entity.getModel());
        holder.tvAvailable.setText("库存 " + entity.getStore().getAvailable());

        holder.tvTotal.setText("总数 " + entity.getStore().getTotal());
        // The store amount passes through StringUtils.formatMoney before the label is added.
        holder.tvAmount.setText("金额 " + StringUtils.formatMoney(entity.getStore().getAmount()));

        // The out button is disabled and drawn in the lighter blue when getAvailableDou is 0 or
        // below. For example, 0 or -1 disables it and 0.5 enables it. Both branches set the
        // enabled state and the colour, so a recycled holder never keeps the previous row's state.
        // A disabled view does not deliver clicks, so the listener below fires only when stock is
        // available.
        if (entity.getStore().getAvailableDou() <= 0) {
            holder.tvOut.setTextColor(context.getResources().getColor(R.color.blue_normal_66));
            holder.tvOut.setEnabled(false);
        } else {
            holder.tvOut.setEnabled(true);
            holder.tvOut.setTextColor(context.getResources().getColor(R.color.blue_normal));
        }

        holder.tvOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchOutClick(holder, entity, v);
            }
        });

        // The in button is never disabled, whatever the stock level.
        holder.tvIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchInClick(holder, entity, v);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchItemClick(holder, v);
            }
        });
    }

    // operation types: 1 in, 2 out, 3 return
    private void dispatchOutClick(ZCGLViewHolder holder, MaterialEntity entity, View v) {
        if (operationListener != null) {
            operationListener.onOperationItemClick(2, holder.getAdapterPosition(), entity);
        }
    }

    private void dispatchInClick(ZCGLViewHolder holder, MaterialEntity entity, View v) {
        if (operationListener != null) {
            operationListener.onOperationItemClick(1, holder.getAdapterPosition(), entity);
        }
    }

    private void dispatchReturnClick(ZCGLReturnViewHolder holder, MaterialEntity entity, View v) {
        if (operationListener != null) {
            operationListener.onOperationItemClick(3, holder.getAdapterPosition(), entity);
        }
    }

    private void dispatchItemClick(ZCGLViewHolder holder, View v) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
        }
    }


    // 1: stock row, 2: row with item info
    @Override
    public int getItemViewType(int position) {
        // Only whether getItemInfo is null matters, and the result is the viewType that
        // onCreateViewHolder receives.
        return (entities.get(position).getItemInfo() == null) ? 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any viewType other than 1 gets the item-info layout and holder.
        if (viewType == 1) {
            return new ZCGLViewHolder(inflater.inflate(R.layout.adapter_zcgl_list_item, parent, false));
        } else {
            return new ZCGLReturnViewHolder(inflater.inflate(R.layout.adapter_zcgl_list_item3, parent, false));
        }
    }


    public void setOperationListener(OperationItemClickListener listener) {
        this.operationListener = listener;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any holder that is not a ZCGLViewHolder is cast to ZCGLReturnViewHolder.
        if (holder instanceof ZCGLViewHolder) {
            // Routing goes by holder class rather than view type. The cast in the else branch
            // holds because onCreateViewHolder creates only these two holder classes.
            bindStockItem((ZCGLViewHolder) holder, position);
        } else {
            bindReturnItem((ZCGLReturnViewHolder) holder, position);
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return entities == null ? 0 : entities.size();
    }



    /**
     * Holder for stock rows, bound from adapter_zcgl_list_item.
     */
    public static class ZCGLViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.rLayout)
        public RelativeLayout rLayout;
        @BindView(R.id.tvModel)
        public TextView tvModel;
        @BindView(R.id.tvItemSpecificName)
        public TextView tvItemSpecificName;
        @BindView(R.id.tvName)
        public TextView tvName;
        @BindView(R.id.tvAvailable)
        public TextView tvAvailable;

        @BindView(R.id.tvTotal)
        public TextView tvTotal;
        @BindView(R.id.tvAmount)
        public TextView tvAmount;
        @BindView(R.id.tvOut)
        public TextView tvOut;
        @BindView(R.id.tvIn)
        public TextView tvIn;

        @BindView(R.id.tvRight)
        public TextView tvRight;


        public ZCGLViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Holder for rows whose entity has item info, bound from adapter_zcgl_list_item3.
     */
    public static class ZCGLReturnViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.rLayout)
        public RelativeLayout rLayout;
        @BindView(R.id.tvModel)
        public TextView tvModel;
        @BindView(R.id.tvItemSpecificName)
        public TextView tvItemSpecificName;
        @BindView(R.id.tvName)
        public TextView tvName;
        @BindView(R.id.tvOperator)
        public TextView tvOperator;
        @BindView(R.id.tvUser)
        public TextView tvUser;

        @BindView(R.id.tvBatch)
        public TextView tvBatch;
        @BindView(R.id.tvReturn)
        public TextView tvReturn;

        @BindView(R.id.tvRight)
        public TextView tvRight;


        public ZCGLReturnViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
