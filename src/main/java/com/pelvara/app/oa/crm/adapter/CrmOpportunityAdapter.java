/*
 * Binds a RecyclerView of sales opportunities, one row per OpportunityModel, showing the name,
 * customer, owner and a stage progress bar. The stage name and percentage come from the shared
 * OpportunityDictsManager, looked up by stage id. Click and long-click are forwarded to optional
 * listeners with the row's current adapter position.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.db.OpportunityDictsManager;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemLongClickListener;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.app.oa.crm.model.OpportunityModel;
import com.pelvara.app.oa.crm.view.CrmProgressView;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.List;

public class CrmOpportunityAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference; a null list gives zero rows.
     */
    private List<OpportunityModel> opportunities;
    private Context context;

    private RecyclerViewOnItemClickListener itemClickListener;
    private RecyclerViewOnItemLongClickListener itemLongClickListener;

    public CrmOpportunityAdapter(Context context, List<OpportunityModel> opportunities) {
        this.opportunities = opportunities;
        this.context = context;
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemLongClickListener(RecyclerViewOnItemLongClickListener itemClickListener) {
        this.itemLongClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return opportunities == null ? 0 : opportunities.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Reads the model by the holder's adapter position rather than by the bind argument.
        final OpportunityModel model = opportunities.get(holder.getAdapterPosition());
        // Only the first row gets a 5 dp top margin. Other rows reset it to 0 because recycled
        // views may still carry the first row's margin. The cast requires the row's layout params
        // to be MarginLayoutParams.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        if (position == 0) {
            layoutParams.topMargin = Utils.dp2px(5.0F);
        } else {
            layoutParams.topMargin = 0;
        }

        MyViewHolder viewHolder = (MyViewHolder) holder;
        viewHolder.nameView.setText(model.getName());
        viewHolder.customerNameView.setText(model.getCustomerName());
        // The customer's owner takes precedence over the opportunity's owner. If neither is
        // present, the owner text is cleared in this bind.
        if (model.getCustomerOwnerIdInfo() != null) { // 负责人信息
            viewHolder.ownerNameView.setText(model.getCustomerOwnerIdInfo().fullname);
        } else if (model.getOwnerInfo() != null) {
            viewHolder.ownerNameView.setText(model.getOwnerInfo().fullname);
        } else {
            viewHolder.ownerNameView.setText("");
        }
        // 根据stageId拿到相应的stageName与percentage
        DictItem dictItem = OpportunityDictsManager.getInstance().getStage(model.getStageId());
        // The lookup result is used directly, so the model's stage id must resolve in the manager.
        // The percentage is drawn on a 0 to 100 scale, so a value of 40 fills 40 of 100.
        viewHolder.progressTextView.setText(dictItem.getName());
        viewHolder.progressView.setMaxCount(100.0F);
        viewHolder.progressView.setCurrentCount(dictItem.getPercentage());

        // Listeners are re-created on each bind and read the position at click time, so a row that
        // moved after binding still reports its current index.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Without a long-click listener this returns false, which leaves the event
                // unconsumed.
                return itemLongClickListener != null && itemLongClickListener.onItemLongClick(view, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.crm_opportunity_item_list, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * Looks up the row's five views once per inflated layout.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView, customerNameView, ownerNameView, progressTextView;
        public CrmProgressView progressView;

        public MyViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_opportunity_name);
            customerNameView = itemView.findViewById(R.id.tv_customer_name);
            ownerNameView = itemView.findViewById(R.id.tv_owner_name);
            progressTextView = itemView.findViewById(R.id.tv_chanceProgress);
            progressView = itemView.findViewById(R.id.opportunityProgressView);
        }
    }
}
